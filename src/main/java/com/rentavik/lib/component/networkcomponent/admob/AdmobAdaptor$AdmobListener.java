/*
 * Receives AdMob load results for an AdmobAdaptor and turns them into didLoad or failedToLoad
 * calls on that adaptor's listener. On failure it clears both the interstitial and the banner
 * references. On success, an interstitial is either shown or cached by the adaptor before it is
 * reported. Both handlers optionally stop AdMob auto-refresh, and both do nothing once the adaptor
 * has been garbage collected.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

import java.lang.ref.WeakReference;

class AdmobAdaptor$AdmobListener implements AdListener {

    /**
     * Held weakly so that a listener registered with the AdMob SDK does not keep the adaptor and
     * its Activity context alive.
     */
    private final WeakReference mAdaptor;

    AdmobAdaptor$AdmobListener(final AdmobAdaptor adapter) {
        mAdaptor = new WeakReference(adapter);
    }

    @Override
    public void onDismissScreen(final Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(final Ad ad, final AdRequest$ErrorCode reason) {
        final AdmobAdaptor adapter = (AdmobAdaptor) mAdaptor.get();
        if (adapter != null) {
            AdmobAdaptor.LOG.logInfo(adapter.mTag, "Failed to recieve AdMob"
                    + "... Restarting...");
            // Refresh is stopped before the failure is reported, so the view is not reloaded by
            // AdMob after the adaptor has already moved on.
            if (adapter.mConfigurator.isSuppressAdmobAutorefresh()) {
                AdmobAdaptor.stopAutoRefresh(ad);
            }
            // The interstitial flag is true only when the failing ad is the adaptor's current
            // interstitial. A null ad or a banner gives false.
            adapter.getAdaptorListener().failedToLoad(
                    "admob",
                    ad != null && ad == adapter.mInterstitialAd,
                    reason != null ? reason.toString() : "Loading timeout.");
            // Both references are cleared after a failed result, so stop() and destroy() no longer
            // act on a finished request.
            adapter.mInterstitialAd = null;
            adapter.mAdView = null;
        }
    }

    @Override
    public void onLeaveApplication(final Ad ad) {
    }

    @Override
    public void onPresentScreen(final Ad ad) {
    }

    @Override
    public void onReceiveAd(final Ad ad) {
        final AdmobAdaptor adapter = (AdmobAdaptor) mAdaptor.get();
        if (adapter != null) {
            AdmobAdaptor.LOG.logInfo(adapter.mTag, "AdMob ad recieved...");
            // Must be computed before handleInterstitialSuccess runs and before the interstitial
            // field is cleared below.
            final boolean isInterstisial = ad == adapter.mInterstitialAd;
            if (isInterstisial) {
                adapter.handleInterstitialSuccess();
            }
            // This runs for banners and interstitials alike whenever the configurator asks for
            // auto-refresh to be suppressed.
            if (adapter.mConfigurator.isSuppressAdmobAutorefresh()) {
                AdmobAdaptor.stopAutoRefresh(ad);
            }
            adapter.getAdaptorListener()
                    .didLoad("admob", isInterstisial);
            if (isInterstisial) {
                adapter.mInterstitialAd = null;
            }
        }

    }
}
