/*
 * Key strings for the TargetingParameter$Admob group, each a camel-case name.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Admob$Keys {

    /**
     * Same string as TargetingParameter$Key.GENDER, so one map entry answers to both constants.
     */
    public static final String GENDER = "gender";

    public static final String IS_INTERSTITIAL = "isInterstitial";

    public static final String SUPRESS_AUTOREFRESH = "supressAutorefresh";

    public static final String TEST_DEVICE_ID = "testDeviceId";

    public static final String BIRTHDAY = "birthday";

    /**
     * Same string as TargetingParameter$Key.KEY_WORDS.
     */
    public static final String KEY_WORDS = "keyWords";

    public static final String PUB_ID = "pubID";

    public static final String AD_SIZE = "adSize";

}
