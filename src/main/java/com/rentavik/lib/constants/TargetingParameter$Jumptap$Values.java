/*
 * Single-letter gender codes, unlike the full words in TargetingParameter$Value.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Jumptap$Values {


    public static final String GENDER_MALE = "m";

    public static final String GENDER_FEMALE = "f";

}
