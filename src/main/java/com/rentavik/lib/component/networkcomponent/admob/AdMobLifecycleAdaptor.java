/*
 * Sits between an AdMob view and the adaptor's own AdListener. Receive and fail events are passed
 * to the base class's success and fail methods. The abstract invokeSuccessImpl and invokeFailImpl
 * hooks cast the ad back to Ad and deliver the outcome to the wrapped listener. Dismiss, present
 * and leave-application events are forwarded only while the base class does not report the
 * lifecycle as cancelled.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest$ErrorCode;

final class AdMobLifecycleAdaptor extends AbstractLifecycleAdaptor implements
        AdListener {

    private final AdListener mListener;

    AdMobLifecycleAdaptor(AdListener adapter, String string) {
        // The tag is built from the caller's id plus a fixed suffix, for example "view1
        // AdMobLifecycleAdaptor".
        super(string + " AdMobLifecycleAdaptor");
        mListener = adapter;
    }

    @Override
    protected final void invokeFailImpl(final Object ad, final Object[] args) {
        invokeFailImpl((Ad) ad, args);
    }

    @Override
    protected final void invokeSuccessImpl(final Object ad, final Object[] args) {
        invokeSuccessImpl((Ad) ad, args);
    }

    /**
     * Only args[0] is read, as an AdRequest$ErrorCode, and a different type there throws
     * ClassCastException. With no args the listener receives a null reason, which AdmobListener
     * reports as "Loading timeout.".
     */
    protected final void invokeFailImpl(final Ad ad, final Object... args) {
        if (args != null && args.length > 0) {
            mListener.onFailedToReceiveAd(ad, (AdRequest$ErrorCode) args[0]);
        } else {
            mListener.onFailedToReceiveAd(ad, null);
        }
    }

    protected final void invokeSuccessImpl(final Ad ad, final Object... args) {
        mListener.onReceiveAd(ad);
    }

    // ---------------Admob listener methods----------------------------

    @Override
    public final void onDismissScreen(final Ad ad) {
        // Events that arrive after cancellation are dropped silently instead of reaching the
        // adaptor.
        if (!isCancelled()) {
            mListener.onDismissScreen(ad);
        }
    }

    @Override
    public final void onFailedToReceiveAd(final Ad ad,
            final AdRequest$ErrorCode reason) {
        fail(ad, reason);
    }

    @Override
    public final void onLeaveApplication(final Ad ad) {
        if (!isCancelled()) {
            mListener.onLeaveApplication(ad);
        }
    }

    @Override
    public final void onPresentScreen(final Ad ad) {
        if (!isCancelled()) {
            mListener.onPresentScreen(ad);
        }
    }

    @Override
    public final void onReceiveAd(final Ad ad) {
        success(ad);
    }
}
