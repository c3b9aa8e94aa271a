/*
 * Bridges InMobi interstitial callbacks to the base lifecycle adaptor. A load or failure callback
 * is passed to success or fail with the interstitial and any error code. The Object overrides cast
 * and delegate to typed methods, which forward to the wrapped listener. Show, dismiss and
 * leave-application callbacks are ignored.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

final class InmobiInterstitialLifecycleAdaptor extends AbstractLifecycleAdaptor implements
        IMAdInterstitialListener {

    private final IMAdInterstitialListener mListener;

    InmobiInterstitialLifecycleAdaptor(IMAdInterstitialListener listener, String id) {
        // The id is added to the name passed to the base class.
        super(id + " InmobiInterstitialLifecycleAdaptor");
        mListener = listener;
    }

    @Override
    protected void invokeFailImpl(Object interstitial, Object[] params) {
        invokeFailImpl((IMAdInterstitial) interstitial, params);
    }

    @Override
    protected void invokeSuccessImpl(Object interstitial, Object[] params) {
        invokeSuccessImpl((IMAdInterstitial) interstitial, params);
    }

    @Override
    public void onAdRequestLoaded(IMAdInterstitial imAdInterstitial) {
        success(imAdInterstitial);
    }

    @Override
    public void onAdRequestFailed(IMAdInterstitial imAdInterstitial, IMAdRequest.ErrorCode errorCode) {
        // The error code travels as the first extra param, which invokeFailImpl reads back at
        // index 0.
        fail(imAdInterstitial, errorCode);
    }
    @Override
    public void onDismissAdScreen(IMAdInterstitial imAdInterstitial) {
    }
    @Override
    public void onShowAdScreen(IMAdInterstitial imAdInterstitial) {
    }
    protected void invokeSuccessImpl(IMAdInterstitial interstitial, Object... params) {
        mListener.onAdRequestLoaded(interstitial);
    }
    protected void invokeFailImpl(IMAdInterstitial interstitial, Object... params) {
        // Without params, the listener still gets a failure, with a null error code.
        if (null != params && params.length > 0) {
            mListener.onAdRequestFailed(interstitial, (IMAdRequest.ErrorCode) params[0]);
        } else {
            mListener.onAdRequestFailed(interstitial, null);
        }
    }
    @Override
    public void onLeaveApplication(IMAdInterstitial imAdInterstitial) {
    }
}
