/*
 * Key strings for the TargetingParameter$Jumptap group. Gender, postalCode, country and
 * adultContent equal the strings in TargetingParameter$Key.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Jumptap$Keys {


    public static final String GENDER = "gender";

    public static final String AGE = "age";

    public static final String POSTAL_CODE = "postalCode";

    public static final String HHI = "hhi";

    public static final String COUNTRY = "country";

    public static final String LANGUAGE = "language";

    public static final String ADULT_CONTENT = "adultContent";

}
