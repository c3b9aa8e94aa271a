/*
 * Adapts Jumptap's JtAdViewListener callbacks to the AbstractLifecycleAdaptor fail and success
 * path and on to a wrapped JtAdViewListener. Ad errors and no-ad results go to the base fail
 * method and new ads go to success. invokeFailImpl and invokeSuccessImpl rebuild the original
 * callbacks from the packed args, while focus and dismissal callbacks skip the base and go
 * straight to the wrapped listener.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;

final class JumptapLifecycleAdaptor extends AbstractLifecycleAdaptor implements JtAdViewListener {

    private final JtAdViewListener mListener;

    JumptapLifecycleAdaptor(JtAdViewListener listener, String adapterTag) {
        // The log tag joins the adapter tag and the class name with a space.
        super(adapterTag + " " + JumptapLifecycleAdaptor.class.getSimpleName());
        mListener = listener;
    }

    @Override
    protected final void invokeFailImpl(Object view, Object[] args) {
        invokeFailImpl((JtAdView) view, args);
    }

    @Override
    protected final void invokeSuccessImpl(Object view, Object[] args) {
        invokeSuccessImpl((JtAdView) view, args);
    }

    protected final void invokeFailImpl(JtAdView view, Object... args) {
        int errorCode = 0;
        int errorType = 0;

        // Expects two Integers, the code and then the type. A single Integer is the onNoAdFound
        // reason and goes to the wrapped onNoAdFound; with no args both stay 0.
        if (args != null && args.length == 1) {
            mListener.onNoAdFound(view, (Integer) args[0]);
            return;
        }
        if (args != null && args.length > 1) {
            errorCode = (Integer) args[0];

            errorType = (Integer) args[1];
        }

        mListener.onAdError(view, errorCode, errorType);
    }

    protected final void invokeSuccessImpl(JtAdView view, Object... args) {
        int errorCode = 0;
        String reason = "";

        // Expects the view id and reason in the order onNewAd below passes them; fewer than two
        // args send 0 and an empty reason.
        if (args != null && args.length > 1) {
            errorCode = (Integer) args[0];
            reason = (String) args[1];
        }

        mListener.onNewAd(view, errorCode, reason);
    }

    @Override
    public final void onAdError(JtAdView view, int code, int type) {
        fail(view, code, type);
    }

    @Override
    public final void onFocusChange(JtAdView view, int code, boolean focus) {
        mListener.onFocusChange(view, code, focus);
    }

    @Override
    public final void onInterstitialDismissed(JtAdView view, int reason) {
        mListener.onInterstitialDismissed(view, reason);
    }

    @Override
    public final void onNewAd(JtAdView view, int viewId, String reason) {
        success(view, viewId, reason);
    }

    @Override
    public final void onNoAdFound(JtAdView view, int reason) {
        fail(view, reason);
    }
}
