package com.rentavik.lib.ui;

/**
 * Callback we get when Rentavik requests for ads and so on
 *
 */
public interface IRentavikAdListener extends IRentavikRichMedia {

    /**
     * Have provided a requested Ad which can be displayed to customer.
     * 
     * @param placementId
     *            The placementId of the fallthrough ad network
     * @param fromCache
     *            <code>true</code> if the ad is displayed from cache,
     *            <code>false</code> if file was downloaded with current request.
     */
    void didLoad(String placementId, boolean fromCache);

    /**
     * Failed to load provided Ad for specific Ad Network Network.
     * 
     * @param placementId
     *            The placementId of the fallthrough ad network
     */
    void failedToLoad(String placementId);

    /**
     * Informs about start of requesting process.
     */
    void startRequestToServer();

    /**
     * Informs about end of requesting process.
     */
    void finishRequestToServer();
    
    /**
     * Notifies the listener that a network precached a ad but did not display it immediately. 
     * 
     * @param placementId
     *            The placementId of the fallthrough ad network
     */
    void didPrecacheAd(String placementId);

    /**
     * Trying to load provided Ad for specific Ad Network.
     * 
     * @param placementId
     *            The placementId of the fallthrough ad network
     */
    void attemptingToLoad(String placementId);

    /**
     * Informing when new ad must be available for showing.
     * 
     * @param timeout
     *            The timeout, when new ad will be shown to the customer.
     *            Measured in seconds.
     */
    void requestThrottled(int timeout);

    /**
     * Fire when it is informed from the Rentavik server about no ads available.
     */
    void failedToDisplayAds();

    /**
     * The ad has been clicked.
     * 
     * @param networkName
     *            The network name chosen by client.
     */
    void adNetworkWasClicked(String networkName);

    /**
     * Fired when the ad network has presented fullscreen. 
     * 
     * @param networkName
     *            The network name chosen by client.
     */
    void adNetworkPresentFullScreen(String networkName);

    /**
     * Fired when the ad network has dismissed fullscreen. 
     * 
     * @param networkName
     *            The network name chosen by client.
     */
    void adNetworkDismissFullScreen(String networkName);
}
