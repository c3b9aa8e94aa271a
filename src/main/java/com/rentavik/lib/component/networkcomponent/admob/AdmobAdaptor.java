/*
 * Loads AdMob ads for one view id as either a banner or an interstitial, depending on the
 * configurator filled in by checkParameters. The banner path creates a guarded AdView, attaches a
 * lifecycle adaptor wrapped around AdmobAdaptor$AdmobListener, starts the load, and returns the
 * view inside a ClickAwareWrapper. The interstitial path loads an InterstitialAd and returns
 * nothing. When the load succeeds, handleInterstitialSuccess either shows the ad at once or caches
 * it for showPrecachedInterstitialAd, depending on the prefetch flag. The fields mInterstitialAd
 * and mAdView are package-visible because the listener reads and clears them.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.Map;

final class AdmobAdaptor extends AbstractAdaptor {

    private static final String NETWORK_NAME = "admob";

    /**
     * Filled in by checkParameters. getAdType, getNewAd and every request depend on it, so
     * parameters must be checked before ads are requested.
     */
    final AdmobConfigurator mConfigurator;

    /**
     * The interstitial whose load is in progress. The listener matches callbacks against it, so a
     * newer request replaces it and makes results from the older one count as banner results.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Set only when a prefetched interstitial loads. It is cleared after being shown, so each
     * cached ad is shown at most once.
     */
    private InterstitialAd mCachedInterstitialAd;

    AdmobAdaptor$RentavikAdViewWrapper mAdView;

    AdmobAdaptor(final Context context, final String id) {
        super(context, id);
        mTag = id + " AdMobAdaptor";
        mConfigurator = new AdmobConfigurator();
    }

    @Override
    public final void precacheInterstitialAd() {
        // The prefetch flag set here makes a later success cache the ad instead of showing it.
        mConfigurator.setPrefetchInterstitial(true);
        handleInterstitial();
    }

    @Override
    public final View getNewAd() {
        // Clearing the flag makes an interstitial loaded through this path show immediately on
        // success.
        mConfigurator.setPrefetchInterstitial(false);
        if (!mConfigurator.isInterstitial()) {
            return executeRequest();
        }
        handleInterstitial();
        // For interstitials there is no view to return. The outcome is reported only through the
        // listener callbacks.
        return null;
    }

    @Override
    public final View precacheAd() {
        return executeRequest();
    }

    private View executeRequest() {
        // Each request replaces mAdView with a new view, and the previous view is not destroyed
        // here.
        mAdView = createImpl();
        LOG.logInfo(mTag, "pubID for admob: {0}", mConfigurator.getAdPubId());
        final AdMobLifecycleAdaptor lifeCycleAdapter = new AdMobLifecycleAdaptor(
                new AdmobAdaptor$AdmobListener(this), getViewId());
        // The same lifecycle adaptor is registered with the base class and set on the view, so
        // cancellation through the base class also silences forwarded screen events.
        setBannerLifecycle(lifeCycleAdapter);
        mAdView.setAdListener(lifeCycleAdapter);
        final AdRequest request = new AdRequest();
        configureAdRequest(request);
        mAdView.loadAd(request);
        return wrapView(mAdView);
    }

    private void configureAdRequest(final AdRequest request) {
        mConfigurator.configure(request);
    }

    private AdmobAdaptor$RentavikAdViewWrapper createImpl() {
        final AdmobAdaptor$RentavikAdViewWrapper adView = new AdmobAdaptor$RentavikAdViewWrapper(
                (Activity) getContext(), mConfigurator.getAdSize(),
                mConfigurator.getAdPubId());
        adView.setGravity(Gravity.CENTER);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        return adView;
    }

    /**
     * Uses reflection to read the declared field named "a" of AdView, or of the object's own class
     * when it is not an AdView, and then calls the no-argument method "a" on that field's value.
     * Any failure, including a null argument or a missing member, is caught and logged, and
     * AdMob's own refresh stays in effect.
     */
    static void stopAutoRefresh(final Object adView) {
        try {
            final Field field = (adView instanceof AdView ? AdView.class : adView.getClass()).getDeclaredField("a");
            field.setAccessible(true);
            field.getType().getDeclaredMethod("a").invoke(field.get(adView));
        } catch (final Exception ex) {
            LOG.logWarning("AdmobAdaptor",
                    "Could not disable autorefresh."
                            + " Autorefresh will be controlled from Admob server.");
        }
    }

    /**
     * The ClickAwareWrapper gets the adaptor listener, view id and network name so that clicks on
     * the ad can be attributed to AdMob.
     */
    private FrameLayout wrapView(final AdView adView) {
        final FrameLayout wrapper = new ClickAwareWrapper(getContext(),
                getAdaptorListener(), getViewId(), NETWORK_NAME);
        wrapper.addView(adView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        return wrapper;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    protected final void checkParameters(final Map parameters) {
        mConfigurator.initConfigurator(parameters);
    }

    @Override
    public final boolean supports(final String paramName) {
        // Every parameter name is accepted, and validation is left to
        // AdmobConfigurator.initConfigurator.
        return true;
    }

    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        // The type is read from the current configuration, so it can change when checkParameters
        // is called again.
        return mConfigurator.isInterstitial() ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    private void handleInterstitial() {
        mInterstitialAd = new InterstitialAd((Activity) getContext(),
                mConfigurator.getAdPubId());
        final AdMobLifecycleAdaptor lifeCylceAdapter = new AdMobLifecycleAdaptor(
                new AdmobAdaptor$AdmobListener(this), getViewId());
        setInterstitialLifecycle(lifeCylceAdapter);
        mInterstitialAd.setAdListener(lifeCylceAdapter);
        final AdRequest request = new AdRequest();
        configureAdRequest(request);
        mInterstitialAd.loadAd(request);
    }

    @Override
    public final void showPrecachedInterstitialAd() {
        // Does nothing when no prefetched ad is ready. This covers a prefetch that is still
        // loading or has failed, since neither fills the cache.
        if (mCachedInterstitialAd != null) {
            mCachedInterstitialAd.show();
            // Loading is stopped right after showing, and didLoad is reported here because the
            // load success itself was only cached.
            mCachedInterstitialAd.stopLoading();
            getAdaptorListener().didLoad(NETWORK_NAME, true);
            mCachedInterstitialAd = null;
        }
    }

    final void handleInterstitialSuccess() {
        // Must only be called after mInterstitialAd has loaded. AdmobListener calls it before
        // clearing that field.
        if (!mConfigurator.isPrefetchInterstitial()) {
            mInterstitialAd.show();
            mInterstitialAd.stopLoading();
        } else {
            mCachedInterstitialAd = mInterstitialAd;
        }
    }

    @Override
    public final void stop() {
        super.stop();
        // Both references can already be null after a failure or a successful interstitial, hence
        // the checks.
        if (mInterstitialAd != null) {
            mInterstitialAd.stopLoading();
        }
        if (mAdView != null) {
            mAdView.stopLoading();
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Only the banner view is destroyed and released. Interstitial references are not touched
        // here.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }
}
