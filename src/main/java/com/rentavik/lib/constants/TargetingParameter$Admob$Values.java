/*
 * The one gender value here, "male", equals TargetingParameter$Value.GENDER_MALE.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Admob$Values {

    public static final String MALE_GENDER = "male";
}
