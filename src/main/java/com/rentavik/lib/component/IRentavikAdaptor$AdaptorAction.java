package com.rentavik.lib.component;

/**
 * Optional actions an adaptor may support; {@link IRentavikAdaptor#supports(String)} is asked with
 * the code.
 */
public enum IRentavikAdaptor$AdaptorAction {
    PRECACHE_INTERSTITIAL("precacheInterstitial");

    private final String mCode;

    IRentavikAdaptor$AdaptorAction(final String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }
}
