/*
 * Key strings for the TargetingParameter$Inmobi group, covering location, demographic, identifier
 * and search fields. Seven of them match TargetingParameter$Key exactly: country, postalCode,
 * areaCode, income, ethnicityType, educationType and dateOfBirth. So an entry stored under one of
 * those generic keys is also found under these.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Inmobi$Keys {


    public static final String COUNTRY = "country";

    public static final String POSTAL_CODE = "postalCode";

    public static final String AREA_CODE = "areaCode";

    public static final String CITY = "city";

    public static final String STATE = "state";

    public static final String AGE = "age";

    public static final String INCOME_KEY = "income";

    /**
     * Unlike the generic "gender" key this is "genderType", so a generic gender entry is not found
     * under it.
     */
    public static final String GENDER_TYPE = "genderType";

    public static final String ETHNICITY_TYPE = "ethnicityType";

    public static final String EDUCATION_TYPE = "educationType";

    public static final String ID_TYPE = "idType";

    public static final String ID_TYPE_VALUE = "idTypeValue";

    public static final String DATE_OF_BIRTH = "dateOfBirth";

    public static final String INTERESTS_KEY = "interests";

    /**
     * Lowercase "keywords", whereas the generic key is "keyWords"; string lookups are
     * case-sensitive.
     */
    public static final String KEYWORDS_KEY = "keywords";

    public static final String DEVICE_ID_MASK = "deviceIdMask";

    public static final String SEARCH_STRING = "searchString";

}
