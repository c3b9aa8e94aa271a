/*
 * Key strings for the TargetingParameter$Millennial group. Several differ from the generic keys,
 * e.g. zip versus postalCode and education versus educationType, so an entry stored under a
 * generic key is not found under these.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Millennial$Keys {


    public static final String ZIP = "zip";

    public static final String LATITUDE = "latitude";

    public static final String LONGITUDE = "longitude";

    public static final String AGE = "age";

    public static final String GENDER = "gender";

    public static final String MARTIAL = "martial";

    public static final String INCOME = "income";

    public static final String EDUCATION = "education";

    public static final String ETHNICITY = "ethnicity";

    public static final String POLITICS = "politics";

    public static final String ORIENTATION = "orientation";

    public static final String CHILDREN = "children";

    /**
     * All lowercase, unlike the generic "keyWords"; lookups are case-sensitive.
     */
    public static final String KEYWORDS = "keywords";

}
