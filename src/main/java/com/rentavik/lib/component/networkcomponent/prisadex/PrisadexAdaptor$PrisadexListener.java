/*
 * Receives Prisadex AdView events and reports a visible ad or no fill to the owning
 * PrisadexAdaptor's listener. The adaptor is held weakly so the listener does not keep it alive,
 * and once it is collected each event only logs.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import com.prisadex.advertising.AdView;

import java.lang.ref.WeakReference;

class PrisadexAdaptor$PrisadexListener implements AdView.AdListener {

    private final WeakReference mAdaptor;
    private static final String LOG_TAG = "PrisadexListener";

    PrisadexAdaptor$PrisadexListener(PrisadexAdaptor adaptor) {
        mAdaptor = new WeakReference(adaptor);
    }

    public void onAdVisible(AdView adView) {
        PrisadexAdaptor adaptor = (PrisadexAdaptor) mAdaptor.get();
        if (adaptor == null) {
            PrisadexAdaptor.LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
        } else {
            // Marks the banner as shown so PrisadexAdaptor.stop dismisses it; a banner that never
            // became visible is left in place.
            adaptor.mShouldBeDestroyed = true;
            adaptor.getAdaptorListener().didLoad("prisadex", false);
        }
    }

    public void onFinishedLoadingView(AdView adView) {
        PrisadexAdaptor.LOG.logDebug(LOG_TAG, "onFinishedLoadingView");
    }

    public void onInterstitialDismissed(AdView adView) {
        PrisadexAdaptor.LOG.logDebug(LOG_TAG, "onInterstitialDismissed");
    }

    public void onNoAdsAvailable(AdView adView) {
        PrisadexAdaptor adaptor = (PrisadexAdaptor) mAdaptor.get();
        if (adaptor == null) {
            PrisadexAdaptor.LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
        } else {
            adaptor.getAdaptorListener().failedToLoad("prisadex", false, "No ads available");
        }
    }
}
