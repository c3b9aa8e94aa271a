/*
 * Adapts a Millennial listener so that load results pass through the AbstractLifecycleAdaptor
 * success/fail calls, while click, overlay and caching-start events go straight to the wrapped
 * listener. The overridden invoke hooks then report results to that listener. mCachedView is the
 * shared state that tells the success hook whether a success came from MMAdCachingCompleted or
 * from MMAdReturned. A failure is told apart by the Boolean extra param instead.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.millennialmedia.android.MMAdView;

/**
 * Special lifecycle adaptor for original Millenial View Listener.
 */
final class MillenialLifecycleAdaptor extends AbstractLifecycleAdaptor implements MMAdView.MMAdListener {
    /**
     * Wrapped listener that receives every event in the end, either directly or through the invoke
     * hooks.
     */
    private final MMAdView.MMAdListener mListener;
    /**
     * Set only by a successful MMAdCachingCompleted and cleared when the success hook consumes it.
     */
    private MMAdView mCachedView;

    @Override
    public final void MMAdClickedToNewBrowser(final MMAdView pAdView) {
        mListener.MMAdClickedToNewBrowser(pAdView);
    }

    @Override
    public final void MMAdClickedToOverlay(final MMAdView pAdView) {
        mListener.MMAdClickedToOverlay(pAdView);
    }

    @Override
    public final void MMAdFailed(final MMAdView pAdView) {
        fail(pAdView);
    }

    @Override
    public final void MMAdOverlayLaunched(final MMAdView pAdView) {
        mListener.MMAdOverlayLaunched(pAdView);
    }

    @Override
    public final void MMAdReturned(final MMAdView pAdView) {
        success(pAdView);
    }

    /**
     * Default Constructor.
     * 
     * @param listener Original adapter listener
     * @param tag Tag for logging purposes
     */
    MillenialLifecycleAdaptor(final MMAdView.MMAdListener listener, final String tag) {
        // With tag "v1" the base tag becomes "v1 MillenialLifecycleAdaptor".
        super(tag + " MillenialLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(final Object pTarget, final Object[] pParam) {
        // Base-class hook; the cast throws ClassCastException for any target that is not an
        // MMAdView.
        invokeFailImpl((MMAdView) pTarget, pParam);
    }

    /**
     * Null or empty params, or a first param that is not a Boolean, are reported as MMAdFailed.
     */
    protected final void invokeFailImpl(final MMAdView pTarget, final Object... pParam) {
        // A Boolean param means this failure came from MMAdCachingCompleted.
        if (pParam != null && pParam.length > 0 && pParam[0] instanceof Boolean) {
            mListener.MMAdCachingCompleted(pTarget, false);
        } else {
            mListener.MMAdFailed(pTarget);
        }
    }

    @Override
    public final void MMAdRequestIsCaching(final MMAdView pAdView) {
        mListener.MMAdRequestIsCaching(pAdView);
    }

    @Override
    public final void MMAdCachingCompleted(final MMAdView pAdView, final boolean pSuccess) {
        // pSuccess is passed on as an extra param; only the fail Impl method uses it.
        mCachedView = pSuccess ? pAdView : null;
        // Setting mCachedView first lets invokeSuccessImpl report this success as
        // MMAdCachingCompleted rather than MMAdReturned.
        if (pSuccess) {
            success(pAdView, pSuccess);
        } else {
            mCachedView = null;
            fail(pAdView, pSuccess);
        }
    }

    @Override
    protected final void invokeSuccessImpl(final Object pTarget, final Object[] pParam) {
        invokeSuccessImpl((MMAdView) pTarget, pParam);
    }

    protected final void invokeSuccessImpl(final MMAdView pTarget, final Object... pParam) {
        // With no cached view, the success came from MMAdReturned and is forwarded as such.
        if (mCachedView == null) {
            mListener.MMAdReturned(pTarget);
        } else {
            final MMAdView cachedView = mCachedView;
            // Cleared before the listener call, so a later plain success is not mistaken for a
            // caching result.
            mCachedView = null;
            mListener.MMAdCachingCompleted(cachedView, true);
        }
    }
}
