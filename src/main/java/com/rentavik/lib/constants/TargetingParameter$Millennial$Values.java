/*
 * Group-specific values that differ from the generic TargetingParameter$Value strings. They use
 * masters and phd for master and doctor, and single lowercase words for ethnicities that are
 * camel-case generically.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Millennial$Values {


    public static final String EDUCATION_MASTER = "masters";

    public static final String EDUCATION_DOCTOR = "phd";

    public static final String EDUCATION_UNKNOWN = "unknown";

    /**
     * Differs from the generic ETHNICITY_BLACK string "black".
     */
    public static final String ETHNICITY_BLACK = "afroamerican";

    public static final String ETHNICITY_NATIVE_AMERICAN = "nativeamerican";

    public static final String ETHNICITY_MIDDLE_EASTERN = "middleeastern";

    public static final String ETHNICITY_PACIFIC_ISLANDER = "pacificislander";

}
