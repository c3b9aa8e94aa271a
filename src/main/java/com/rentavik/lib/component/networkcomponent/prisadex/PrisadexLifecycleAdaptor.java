/*
 * Routes Prisadex AdView callbacks: onAdVisible and onNoAdsAvailable pass through the base
 * success/fail calls. The overridden invoke hooks then report them to the wrapped listener under
 * the same callback names. Loading-finished and interstitial-dismissed events are forwarded
 * directly. Extra params are ignored.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.prisadex.advertising.AdView;

/**
 * Component Lifecycle listener for Prisadex.
 */
final class PrisadexLifecycleAdaptor extends AbstractLifecycleAdaptor implements AdView.AdListener {
    /**
     * Wrapped listener that receives every callback in the end.
     */
    private final AdView.AdListener mListener;
        
    public final void onAdVisible(final AdView pAdView) {
        success(pAdView);
    }

    public final void onFinishedLoadingView(final AdView pAdView) {
        mListener.onFinishedLoadingView(pAdView);
    }

    public final void onInterstitialDismissed(final AdView pAdView) {
        mListener.onInterstitialDismissed(pAdView);
    }

    public final void onNoAdsAvailable(final AdView pAdView) {
        fail(pAdView);
    }

    /**
     * Default Constructor.
     * 
     * @param listener Original adapter listener
     * @param tag Tag for logging purposes
     */
    PrisadexLifecycleAdaptor(final AdView.AdListener listener, final String tag) {
        // With tag "v1" the base tag becomes "v1 PrisadexLifecycleAdaptor".
        super(tag + " PrisadexLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(final Object pTarget, final Object[] pParam) {
        // The cast throws ClassCastException for a target that is not an AdView.
        invokeFailImpl((AdView) pTarget, pParam);

    }

    protected final void invokeFailImpl(final AdView pTarget, final Object... pParam) {
        // Any extra params are ignored; every failure is reported as onNoAdsAvailable.
        mListener.onNoAdsAvailable(pTarget);
    }

    @Override
    protected final void invokeSuccessImpl(final Object pTarget, final Object[] pParam) {
        invokeSuccessImpl((AdView) pTarget, pParam);

    }

    protected final void invokeSuccessImpl(final AdView pTarget, final Object... pParam) {
        // Every success is reported as onAdVisible, whatever the params.
        mListener.onAdVisible(pTarget);
    }

}
