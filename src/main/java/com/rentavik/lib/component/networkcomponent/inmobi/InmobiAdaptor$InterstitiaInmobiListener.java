/*
 * Receives interstitial load results from the Inmobi SDK and turns them into didLoad or
 * failedToLoad reports on the owning adaptor's listener, always flagged as interstitial. A
 * precache request only reports success and leaves display to a later call on the adaptor, while a
 * direct request shows the ad itself once it is READY. Screen and leave-application events are
 * ignored.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitial$State;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

/**
 * Listener for the interstitial response from Inmobi network
 *
 */
class InmobiAdaptor$InterstitiaInmobiListener extends InmobiAdaptor$AbstractInmobiListener
        implements IMAdInterstitialListener {
		
		/**
		 * True when the load was started by precacheInterstitialAd, so a finished load alone
		 * counts as success.
		 */
		private final boolean mIsPrecacheRequest;
		
		InmobiAdaptor$InterstitiaInmobiListener(InmobiAdaptor adaptor, boolean isPrecacheRequest) {
			super(adaptor, true);
			this.mIsPrecacheRequest = isPrecacheRequest;
		}
		

		/**
		 * @see IMAdInterstitialListener#onAdRequestLoaded(IMAdInterstitial)
		 */
		@Override
		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			if (!mIsPrecacheRequest) {
				// A loaded ad that is not READY is reported as a failure and the method returns,
				// so show() and the success report are both skipped.
				if (!IMAdInterstitial$State.READY.equals(adInterstitial.getState())) {
					handleFailureCallback("Inmobi interstitial ad is not in READY state.");
					return;
				}
				adInterstitial.show();
			}
			handleSuccessCallback();
		}

		/**
		 * @see IMAdInterstitialListener#onAdRequestFailed(IMAdInterstitial, IMAdRequest.ErrorCode)
		 */
		@Override
		public void onAdRequestFailed(IMAdInterstitial adInterstitial, IMAdRequest.ErrorCode errorCode) {
			handleFailureCallback(errorCode);
		}

		/**
		 * @see IMAdInterstitialListener#onDismissAdScreen(IMAdInterstitial) 
		 */
		@Override
		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
		}

		/**
		 * @see IMAdInterstitialListener#onLeaveApplication(IMAdInterstitial)
		 */
		@Override
		public void onLeaveApplication(IMAdInterstitial adInterstitial) {
		}


		/**
		 * @see IMAdInterstitialListener#onShowAdScreen(IMAdInterstitial) 
		 */
		@Override
		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
		}
		
}
