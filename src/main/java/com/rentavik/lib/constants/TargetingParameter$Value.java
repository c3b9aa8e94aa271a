/*
 * Value strings grouped by prefix (GENDER_, EDUCATION_, ETHNICITY_, MARTIAL_, ADULT_CONTENT_),
 * each meant for the same-named key in TargetingParameter$Key.
 */
package com.rentavik.lib.constants;

/**
 * Contain possible values for the generic targeting
 *
 */
public class TargetingParameter$Value {


    /**
     * Gender values are full lowercase words; TargetingParameter$Jumptap$Values uses one-letter
     * codes instead.
     */
    public static final String GENDER_MALE = "male";

    public static final String GENDER_FEMALE = "female";

    public static final String GENDER_UNKNOWN = "unknown";

    /**
     * Multi-word education values are camel-case, such as inCollege and someCollege.
     */
    public static final String EDUCATION_IN_COLLEGE = "inCollege";

    public static final String EDUCATION_HIGHSCHOOL = "highschool";

    public static final String EDUCATION_SOME_COLLEGE = "someCollege";

    public static final String EDUCATION_ASSOCIATE = "associate";

    public static final String EDUCATION_BACHELOR = "bachelor";

    public static final String EDUCATION_MASTER = "master";

    public static final String EDUCATION_DOCTOR = "doctor";

    public static final String EDUCATION_PROFESSIONAL = "professional";

    /**
     * EDUCATION_NONE and ETHNICITY_NONE share "none", and the two OTHER constants share "other".
     * So only the key tells which category a value belongs to.
     */
    public static final String EDUCATION_NONE = "none";

    public static final String EDUCATION_OTHER = "other";

    public static final String ETHNICITY_WHITE = "white";

    public static final String ETHNICITY_BLACK = "black";

    public static final String ETHNICITY_HISPANIC = "hispanic";

    public static final String ETHNICITY_ASIAN = "asian";

    /**
     * Multi-word ethnicities are camel-case here, whereas TargetingParameter$Millennial$Values
     * spells them as single lowercase words.
     */
    public static final String ETHNICITY_PACIFIC_ISLANDER = "pacificIslander";

    public static final String ETHNICITY_NATIVE_AMERICAN = "nativeAmerican";

    public static final String ETHNICITY_MIDDLE_EASTERN = "middleEastern";

    public static final String ETHNICITY_INDIAN = "indian";

    public static final String ETHNICITY_MIXED = "mixed";

    public static final String ETHNICITY_NONE = "none";

    public static final String ETHNICITY_OTHER = "other";

    /**
     * MARTIAL_ values pair with TargetingParameter$Key.MARTIAL; unlike education and ethnicity,
     * this set has no none or other entry.
     */
    public static final String MARTIAL_RELATIONSHIP = "relationship";

    public static final String MARTIAL_ENGAGED = "engaged";

    public static final String MARTIAL_SWINGER = "swinger";

    public static final String MARTIAL_SINGLE = "single";

    public static final String MARTIAL_DIVORCED = "divorced";

    /**
     * Three adult-content levels, running from only through allowed to notAllowed.
     */
    public static final String ADULT_CONTENT_ONLY = "only";

    public static final String ADULT_CONTENT_ALLOWED = "allowed";

    public static final String ADULT_CONTENT_NOT_ALLOWED = "notAllowed";

}
