/*
 * Generic targeting key strings, not tied to any one group.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Key {


    public static final String KEY_WORDS = "keyWords";

    public static final String COUNTRY = "country";

    public static final String AREA_CODE = "areaCode";

    public static final String POSTAL_CODE = "postalCode";

    public static final String INCOME = "income";

    public static final String GENDER = "gender";

    public static final String ETHNICITY_TYPE = "ethnicityType";

    public static final String DATE_OF_BIRTH = "dateOfBirth";

    public static final String EDUCATION_TYPE = "educationType";

    /**
     * Its values are the MARTIAL_ strings in TargetingParameter$Value, e.g. single or divorced.
     */
    public static final String MARTIAL = "martial";

    /**
     * Pairs with the ADULT_CONTENT_ values in TargetingParameter$Value: only, allowed and
     * notAllowed.
     */
    public static final String ADULT_CNTENT = "adultContent";

}
