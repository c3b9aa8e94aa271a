/*
 * Builds and manages Millennial ad views for one view id. getNewAd discards the current view and
 * any pending interstitial, then creates a ClickSafeMillennial from the configurator values that
 * checkParameters loaded, and may start conversion tracking. It attaches a fresh
 * MillenialLifecycleAdaptor wrapping a MillennialListener, requests an ad and returns the view
 * inside a FocusAwareLayout. precacheInterstitialAd builds a second view the same way but only
 * fetches it, and showPrecachedInterstitialAd later displays it once. destroy discards both views
 * and clears the configurator's ad type.
 */
package com.rentavik.lib.component.networkcomponent.millennial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.networkcomponent.FocusAwareLayout;
import com.millennialmedia.android.MMAdView;

import java.util.Map;
import java.util.Random;

/**
 * Adapter for Millennial Network
 */
final class MillennialAdaptor extends AbstractAdaptor {
    /**
     * Shared by all instances and used only to pick view ids.
     */
    private static final Random RANDOM = new Random();

    /**
     * Filled by checkParameters; createComponent and configure read it for every view.
     */
    final MillennialConfigurator mConfigurator;

    static final String NETWORK_NAME = "millennial";

    /**
     * View returned by the latest getNewAd; replaced on each call.
     */
    private ClickSafeMillennial mView;
    /**
     * Fetched interstitial waiting to be shown; null once displayed, replaced or discarded.
     */
    private ClickSafeMillennial mInterstitialCachedView;

    MillennialAdaptor(Context context, String aViewId) {
        super(context, aViewId);
        // With view id "v1" the tag is "v1 MillennialAdaptor"; it is shared with the configurator
        // and each listener.
        mTag = aViewId + " MillennialAdaptor";
        mConfigurator = new MillennialConfigurator(mTag);
    }

    @Override
    protected final void checkParameters(final Map pParams) {
        mConfigurator.initConfigurator(pParams);
    }

    private ClickSafeMillennial createComponent() {
        // getContext() must be an Activity or this cast throws ClassCastException.
        final ClickSafeMillennial view = new ClickSafeMillennial((Activity) getContext(), mConfigurator.getAppId(), mConfigurator.getAdTypeCode(), -1);
        view.setIgnoresDensityScaling(mConfigurator.isIgnoreDensity());
        return view;
    }

    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        return mConfigurator.isInterstitial() ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    public final View getNewAd() {
        // Both old views are released before the new one is built, so a pending interstitial does
        // not outlive a fresh request.
        discardView(mView);
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = null;

        mView = createComponent();
        mConfigurator.configure(mView);

        final String goalId = mConfigurator.getGoalId();
        if (goalId != null) {
            // Conversion tracking starts only when the configurator has a goal id.
            mView.startConversionTrackerWithGoalId(goalId);
        }

        // nextInt(1000) yields 0 to 999, so separate views can end up with the same id.
        mView.setId(RANDOM.nextInt(1000));

        // A new listener per request keeps the cached-view state of earlier requests from mixing
        // with this one.
        MillenialLifecycleAdaptor listener = new MillenialLifecycleAdaptor(new MillennialListener(this, mTag), getViewId());

        if (mConfigurator.isInterstitial()) {
            setInterstitialLifecycle(listener);
        } else {
            setBannerLifecycle(listener);
        }
        // The listener is set before callForAd so the callbacks of this request reach it.
        mView.setListener(listener);
        mView.callForAd();
        return wrap(mView);
    }

    private static void discardView(ClickSafeMillennial pView) {
        if (pView != null) {
            pView.discard();
        }
    }

    private View wrap(final View pView) {
        final ViewGroup.LayoutParams params = getLayoutParamsResolver().resolveParameters();
        // Width comes from the resolved slot parameters, while height always wraps the ad content.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        pView.setLayoutParams(params);

        return new FocusAwareLayout(getContext(), pView);
    }

    /**
     * There is no separate precache step for banners; this loads and returns a new ad at once.
     */
    public final View precacheAd() {
        return getNewAd();
    }

    @Override
    public final void precacheInterstitialAd() {
        // Only the previous interstitial is released; mView stays as it is.
        discardView(mInterstitialCachedView);

        mInterstitialCachedView = createComponent();
        mConfigurator.configure(mInterstitialCachedView);

        final String goalId = mConfigurator.getGoalId();
        if (goalId != null) {
            mInterstitialCachedView.startConversionTrackerWithGoalId(goalId);
        }

        mInterstitialCachedView.setId(RANDOM.nextInt(1000));

        MillenialLifecycleAdaptor listener = new MillenialLifecycleAdaptor(new MillennialListener(this, mTag), getViewId());

        if (mConfigurator.isInterstitial()) {
            setInterstitialLifecycle(listener);
        } else {
            setBannerLifecycle(listener);
        }

        mInterstitialCachedView.setListener(listener);
        // fetch loads the ad without showing it, and showPrecachedInterstitialAd displays it
        // later.
        mInterstitialCachedView.fetch();
    }

    @Override
    public final void showPrecachedInterstitialAd() {
        // Does nothing if nothing is cached. Clearing the reference makes a second call a no-op,
        // and the view is not discarded.
        if (mInterstitialCachedView != null) {
            mInterstitialCachedView.display();
            mInterstitialCachedView = null;
        }
    }

    @Override
    public final boolean supports(final String pAdType) {
        // Accepts every ad type string, null included.
        return true;
    }

    @Override
    public final void destroy() {
        // After the base cleanup, both views are released and the ad type is reset to null.
        super.destroy();
        discardView(mView);
        mView = null;
        discardView(mInterstitialCachedView);
        mInterstitialCachedView = null;
        mConfigurator.setAdType(null);
    }

    /**
     * Special override to prevent problems with invalidating view. Also, this class
     * is required to intercept all events that happened with view.
     */
    static class ClickSafeMillennial extends MMAdView {
        private static final String TAG = "ClickSafeMillennial";

        ClickSafeMillennial(Activity activity, String apid, String pAdType, int refreshInterval) {
            super(activity, apid, pAdType, refreshInterval);
        }

        /**
         * Each input handler here wraps the MMAdView call in a try/catch and logs any exception's
         * stack trace as a warning. The boolean handlers then return true, reporting the event as
         * handled.
         */
        @Override
        public boolean onTouchEvent(MotionEvent pEvent) {
            try {
                return super.onTouchEvent(pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public void onClick(View pV) {
            try {
                super.onClick(pV);
            } catch (Exception e) {
                // onClick returns nothing, so the exception is only logged.
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public boolean onTrackballEvent(MotionEvent pEvent) {
            try {
                return super.onTrackballEvent(pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent pEvent) {
            try {
                return super.onInterceptTouchEvent(pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
            try {
                return super.onKeyDown(pKeyCode, pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyMultiple(int pKeyCode, int pRepeatCount, KeyEvent pEvent) {
            try {
                return super.onKeyMultiple(pKeyCode, pRepeatCount, pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyPreIme(int pKeyCode, KeyEvent pEvent) {
            try {
                return super.onKeyPreIme(pKeyCode, pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyUp(int pKeyCode, KeyEvent pEvent) {
            try {
                return super.onKeyUp(pKeyCode, pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        @Override
        public boolean onKeyShortcut(int pKeyCode, KeyEvent pEvent) {
            try {
                return super.onKeyShortcut(pKeyCode, pEvent);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
                return true;
            }
        }

        void discard() {
            // A view that is still attached to a window is left alone, since the framework calls
            // onDetachedFromWindow when it detaches the view.
            if (getWindowToken() == null) {
                onDetachedFromWindow();
            }
        }
    }
}
