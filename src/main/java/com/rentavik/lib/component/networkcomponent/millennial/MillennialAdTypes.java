package com.rentavik.lib.component.networkcomponent.millennial;

/**
 * Millennial convertor between a Rentavik code and a adapter code.
 */
enum MillennialAdTypes {
    /**
     * The first value is the Rentavik code matched by getAdType. The second is the ad type string
     * given to MMAdView.
     */
    MMBannerAdTop("1", "MMBannerAdTop"), 
    MMBannerAdBottom("2", "MMBannerAdBottom"), 
    MMBannerAdRectangle("3", "MMBannerAdRectangle"), 
    MMFullScreenAdLaunch("4", "MMFullScreenAdLaunch"), 
    MMFullScreenAdTransition("5", "MMFullScreenAdTransition");

    /**
     * Returns Rentavik stringed value.
     * 
     * @return String Rentavik representation
     */
    final String getValue() {
        return mValue;
    }

    /**
     * Returns Millennial Ads parameter code.
     * 
     * @return String Millennial Ads representation
     */
    final String getMMAdCode() {
        return mMMAdCode;
    }

    /**
     * Returns a MillennialAdType instance that corresponds to the specified ad
     * type string, or returns {@link #MMBannerAdTop} if the
     * ad type string is {@code null} or invalid.
     * 
     * @param value
     *            The stringed Ad type
     * @return The ad type instance
     */
    static MillennialAdTypes getAdType(final String value) {
        // Null or unmatched values give MMBannerAdTop, e.g. "3" gives MMBannerAdRectangle and "9"
        // gives MMBannerAdTop.
        MillennialAdTypes keyResult = MMBannerAdTop;
        if (value != null) {
            final MillennialAdTypes[] values = MillennialAdTypes.values();
            for (final MillennialAdTypes key : values) {
                if (key.getValue().equalsIgnoreCase(value)) {
                    return key;
                }
            }
        }
        return keyResult;
    }

    /**
     * Default constructor.
     * 
     * @param pValue
     *            Rentavik value
     * @param pCode
     *            Adapter value
     */
    private MillennialAdTypes(final String pValue, final String pCode) {
        mValue = pValue;
        mMMAdCode = pCode;
    }

    private final String mValue;
    private final String mMMAdCode;
}
