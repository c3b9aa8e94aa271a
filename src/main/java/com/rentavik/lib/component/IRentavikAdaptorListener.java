package com.rentavik.lib.component;

/**
 * Listener for ad events reported by adaptors.
 */
public interface IRentavikAdaptorListener {

    /**
     * @param rentavikViewId RentavikView id
     * @param immediately flag showing that ad is creating at this moment.
     * It means that ad was requested by Rentavik
     */
    void didLoad(String rentavikViewId, boolean immediately);

    /**
     * @param rentavikViewId RentavikView id
     * @param immediately flag showing that ad is creating at this moment.
     * It means that ad was requested by Rentavik
     * @param error message which describes reason for failing request
     */
    void failedToLoad(String rentavikViewId, boolean immediately, String error);

    /**
     * This method is called when ad is shown but isn't in expanded mode.
     *
     * @param rentavikViewId RentavikView id
     */
    void onShow(String rentavikViewId);

    /**
     * @param rentavikViewId RentavikView id
     * @param fullscreen flag showing that an expanded ad is loaded full screen.
     */
    void onExpand(String rentavikViewId, boolean fullscreen);

    /**
     * @param rentavikViewId RentavikView id
     */
    void onCollapse(String rentavikViewId);

    /**
     * @param rentavikViewId RentavikView id
     */
    void onHide(String rentavikViewId);

    /**
     * @param rentavikViewId RentavikView id
     * @param fullscreen flag showing that an expanded ad is loaded full screen.
     */
    void adWasClicked(String rentavikViewId, boolean fullscreen);
}
