/*
 * Receives banner load results from the Inmobi SDK and forwards them to the owning adaptor's
 * listener through the base-class handlers, which drop the report if the adaptor has already been
 * garbage-collected. Only the completed and failed callbacks do anything; the show, dismiss and
 * leave-application events are ignored.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
 * Listener for the banner responses from Inmobi network
 *
 */
class InmobiAdaptor$BannerInmobiListener extends InmobiAdaptor$AbstractInmobiListener implements IMAdListener {
		
		InmobiAdaptor$BannerInmobiListener(InmobiAdaptor adaptor) {
			// Passing false makes every success or failure from this listener report a
			// non-interstitial load.
			super(adaptor, false);
		}

		/**
		 * @see IMAdListener#onAdRequestCompleted(IMAdView)
		 */
		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			handleSuccessCallback();
		}

		/**
		 * @see IMAdListener#onAdRequestFailed(IMAdView, IMAdRequest.ErrorCode)
		 */
		@Override
		public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
			handleFailureCallback(errorCode);
		}

		/**
		 * @see IMAdListener#onDismissAdScreen(IMAdView) 
		 */
		@Override
		public void onDismissAdScreen(IMAdView adView) {
		}

		/**
		 * @see IMAdListener#onLeaveApplication(IMAdView)
		 */
		@Override
		public void onLeaveApplication(IMAdView adView) {
		}

		/**
		 * @see IMAdListener#onShowAdScreen(IMAdView)
		 */
		@Override
		public void onShowAdScreen(IMAdView adView) {
		}
		
}
