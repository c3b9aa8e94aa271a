package com.rentavik.lib.util;

import android.util.DisplayMetrics;

/**
 * Provides density dpi string depending on the current display configuration.
 * 
 */
public final class DensityDpiProvider {

    /**
     * Low density value.
     */
    public static final String LOW = "Low";

    /**
     * Medium density value.
     */
    public static final String MEDIUM = "Medium";

    /**
     * High density value.
     */
    public static final String HIGH = "High";
    
    /**
     * Extra High density value.
     */
    public static final String XHIGH = "XHigh";

    /**
     * Default density value.
     */
    private static String sDefaultDensityValue = LOW;

    /**
     * Setup default density dpi value. To set some particular density dpi use one of the following values:
     * {@link #LOW}, {@link #MEDIUM}, {@link #HIGH} or {@link #XHIGH}
     * @param value - default density value. Will be set only if provided parameter is one of
     * {@link #LOW}, {@link #MEDIUM}, {@link #HIGH} or {@link #XHIGH}
     */
    public static void setDefaultDensityValue(String value) {
        if(value.equals(LOW) || value.equals(MEDIUM) || value.equals(HIGH) || value.equals(XHIGH)) {
            sDefaultDensityValue = value;
        }
    }

    /**
     * Do not allow instantiation.
     */
    private DensityDpiProvider() {
        // do nothing
    }

    /**
     * Method returns string with proper density dpi.
     * 
     * @param displayMetrics
     *            The current display metrics
     * @return Density dpi string
     */
    public static String getDisplayDensity(DisplayMetrics displayMetrics) {
        String dpiStr = null;
        switch (displayMetrics.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            dpiStr = LOW;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            dpiStr = MEDIUM;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            dpiStr = HIGH;
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            dpiStr = XHIGH;
            break;
        default:
            dpiStr = sDefaultDensityValue;
            break;
        }
        return dpiStr;
    }
}
