package com.prirevik.bob;

import com.badlogic.gdx.Gdx;
import com.rentavik.lib.ui.AdSize;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.prirevik.bob.auth.AdClickMessage;
import com.prirevik.bob.auth.Platform;

import java.util.Date;

/**
 * Listener for ad view callbacks. Only ad clicks are acted on; every other callback does nothing.
 */
public final class RentavikAdListener implements IRentavikAdListener {

	private GameActivity activity;
	private RentavikView adView;
	
	/**
	 * The activity supplies the device id and the network client used to report clicks.
	 */
	public RentavikAdListener(GameActivity activity, RentavikView adView)
	{
		this.activity = activity;
		this.adView = adView;
	}
	
	/**
	 * Called before a request to Rentavik server is issued.
	 */
	public final void startRequestToServer() {
		
	}
	
	/**
	 * Called after a request to Rentavik server is finished.
	 */
	public final void finishRequestToServer() {
	
	}
	
	/**
	 * Called when Rentavik was not able to load any ad because all current ad networks were throttled.
	 *
	 * @param timeLeft
	 *            Time before the next request can be made (in seconds).
	 */
	public final void requestThrottled(final int timeLeft) {
		
	}
	
	/**
	 * Called immediately before the view is set to hidden state.
	 */
	public final void onHide() {
		
	}

	/**
	 * Called after the view is set to visible and initialised.
	 */
	public final void onShow() {
		
	}

	/**
	 * This method is called when Ad view is about to collapse.
	 */
	public final void onCollapse() {
		
	}

	/**
	 * This method is called when Ad view expands.
	 * 
	 * @param aPrecached
	 *            true if ad expands because of precached ad.
	 */
	public final void onExpand(final boolean aPrecached) {
		
	}

	/**
	 * Called when ad view changes its size.
	 * 
	 * @param aOldSize
	 *            View's previous size.
	 * @param aNewSize
	 *            View's new size.
	 */
	public final void viewDidChangeSize(final AdSize aOldSize, final AdSize aNewSize) {
		
	}

	/**
	 * Callback from ad network that the ad was clicked
	 * 
	 * @param aAdNetwork
	 *            Info about the ad network managing the ad
	 */
	public final void adNetworkWasClicked(final String aAdNetwork) {
		Gdx.app.log("Banner Ad", "Clicked");
		
		// Each click sends one AdClickMessage with the platform, device id, click time and ad
		// network.
		AdClickMessage adClickMessage = new AdClickMessage();
    	adClickMessage.platform = Platform.ANDROID;
    	// The device id comes from the activity's getDeviceId3.
    	adClickMessage.deviceId = activity.getDeviceId3();
    	adClickMessage.date = new Date();
    	// A null network name is sent as an empty string, so the field is never null.
    	adClickMessage.network = aAdNetwork != null ? aAdNetwork : "";
        // The message goes out through the activity's Grunt client; no reply is handled here.
        activity.getGruntClient().sendMessage(adClickMessage);
	}

	/**
	 * Callback from ad network that the ad that this request is going to get is
	 * being loaded
	 * 
	 * @param aAdNetwork
	 *            Info about the ad network managing the ad
	 */
	public final void attemptingToLoad(final String aAdNetwork) {
		
	}

	/**
	 * Callback from ad network that the ad that was precached is now about to
	 * be displayed
	 * 
	 * @param aAdNetwork
	 *            Info about the ad network managing the ad
	 */
	public final void didPrecacheAd(final String aAdNetwork) {
	}

	/**
	 * Callback from ad network that it finished loading the ad that will be
	 * displayed next
	 * 
	 * @param aAdNetwork
	 *            Info about the ad network managing the ad
	 * @param aIsFullScreen
	 *            If the ad is full screen
	 */
	public final void didLoad(final String aAdNetwork, final boolean aIsFullScreen) {
		
	}

	/**
	 * Callback from ad network that no ad was ready to be displayed.
	 * 
	 * @param aAdNetwork
	 *            Info about the ad network managing the ad
	 */
	public final void failedToLoad(final String aAdNetwork) {
		
	}

	/**
	 * This callback will notify you if displaying the ad is failed.
	 */
	public final void failedToDisplayAds() {
		
	}

	/**
	 * This method is called when an ad network will open a full screen ad on
	 * top of RentavikView.
	 * 
	 * @param adPlatform
	 *            adNetwork platform which will present full screen ad.
	 */
	public final void adNetworkPresentFullScreen(final String adPlatform) {
		
	}

	/**
	 * This method is called when a full screen ad opened by an ad network
	 * is closed.
	 * 
	 * @param adPlatform
	 *            adNetwork platform which presented the full screen ad.
	 */
	public final void adNetworkDismissFullScreen(final String adPlatform) {
		
	}

}
