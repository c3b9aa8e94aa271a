package com.rentavik.lib.component;

/**
 * Kind of ad an adaptor shows.
 */
public enum IRentavikAdaptor$RentavikAdType {
    BANNER_AD_TYPE, INTERSTITIAL_AD_TYPE, UNKNOWN_AD_TYPE
}
