/*
 * Receives Millennial SDK callbacks for an ad view and forwards clicks, loads and failures to the
 * owning adaptor's listener, tagging each with "millennial" and the configurator's current
 * interstitial flag. The adaptor is held only weakly, so callbacks arriving after it has been
 * collected do nothing. An overlay launch switches the shared flag to interstitial, which changes
 * how later callbacks report.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.util.LoggerExt;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMAdView.MMAdListener;

import java.lang.ref.WeakReference;

final class MillennialListener implements MMAdListener {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /**
     * Lets the adaptor be garbage collected; get() then returns null and every callback becomes a
     * no-op.
     */
    private final WeakReference mAdaptor;
    private final String mLogTag;
    
    MillennialListener(final MillennialAdaptor adaptor, final String logTag) {
        mAdaptor = new WeakReference(adaptor);
        mLogTag  = logTag;
    }
    
    @Override
    public final void MMAdClickedToNewBrowser(final MMAdView adView) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if(adaptor != null) {
            adaptor.getAdaptorListener().adWasClicked("millennial", adaptor.mConfigurator.isInterstitial());
            LOG.logDebug(mLogTag, "MMAdClickedToNewBrowser");
        }
    }

    @Override
    public final void MMAdClickedToOverlay(final MMAdView adView) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if(adaptor != null) {
            adaptor.getAdaptorListener().adWasClicked("millennial", adaptor.mConfigurator.isInterstitial());  
            LOG.logDebug(mLogTag, "MMAdClickedToOverlay");
        }
    }

    @Override
    public final void MMAdFailed(final MMAdView adView) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if (adaptor != null) {
            LOG.logInfo(mLogTag, "Failed to recieve Millenial... Restarting...");
            // Failure is reported with an empty message, since the SDK callback gives no reason.
            adaptor.getAdaptorListener().failedToLoad("millennial", 
                                         adaptor.mConfigurator.isInterstitial(),
                                         "");
        }
    }

    @Override
    public final void MMAdOverlayLaunched(final MMAdView adView) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if(adaptor != null) {
            // Sets the flag for good until initConfigurator recomputes it from the ad type.
            adaptor.mConfigurator.setIsInterstitial(true);
        }
    }

    @Override
    public final void MMAdReturned(final MMAdView adView) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if(adaptor != null) {
            adaptor.getAdaptorListener().didLoad("millennial", adaptor.mConfigurator.isInterstitial());
        }
    }

    @Override
    public final void MMAdRequestIsCaching(final MMAdView adView) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if(adaptor != null) {
            LOG.logInfo(mLogTag, "Caching Millenial... ");
        }
    }

    @Override
    public final void MMAdCachingCompleted(final MMAdView adView, final boolean success) {
        final MillennialAdaptor adaptor = (MillennialAdaptor)mAdaptor.get();
        if(adaptor != null) {
            final boolean interstitial = adaptor.mConfigurator.isInterstitial();
            // All three must hold for a load to be reported; a non-interstitial view that finishes
            // caching successfully is still reported as failed.
            if (interstitial && success && adView.check()) {
                LOG.logInfo(mLogTag, "Caching Millenial is completed. ");
                adaptor.getAdaptorListener().didLoad("millennial", interstitial);
            } else {
                adaptor.getAdaptorListener().failedToLoad("millennial", interstitial,  "");
            }
        }
    }
}
