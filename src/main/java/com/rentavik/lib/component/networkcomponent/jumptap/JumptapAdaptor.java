/*
 * Adapts the Jumptap SDK to the Rentavik adaptor contract: checkParameters fills a
 * JumptapConfigurator, whose interstitial flag then decides whether getNewAd builds a banner or an
 * interstitial. A banner is built as a RentavikJtAdWrapper, hooked to a lifecycle listener, made
 * to load through reflection and returned inside a ClickAwareWrapper. An interstitial is kept in
 * mInterstitialView; when the SDK reports a new ad, JumptapListener either launches
 * JumptapActivity at once or, when precaching, leaves it for showPrecachedInterstitialAd.
 * beforeLaunch passes this adaptor to the activity through the static sJumptapAdaptor, and
 * JumptapActivity.sIsShowingNow blocks another launch until the activity is destroyed or not
 * found.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.request.RequestManager;
import com.jumptap.adtag.JtAdInterstitial;
import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;
import com.jumptap.adtag.JtAdWidgetSettings;
import com.jumptap.adtag.JtAdWidgetSettingsFactory;
import com.jumptap.adtag.utils.JtException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Fits the Jumptap SDK into the Rentavik adaptor contract: banners are returned as wrapped views,
 * while interstitials are shown inside JumptapActivity through the activity launcher.
 */
final class JumptapAdaptor extends AbstractAdaptor implements IActivityLauncherSource {

    /**
     * Passed as the network name to every listener callback and to the activity launcher.
     */
    private static final String NETWORK_NAME = "jumptap";
    /* package */ final JumptapConfigurator mConfigurator;
    /* package */ static JumptapAdaptor sJumptapAdaptor;

    /**
     * Built with this adaptor as its IActivityLauncherSource, so the launcher calls back
     * beforeLaunch, getIntent, isAllowedToLaunch and the launch result methods below.
     */
    private ActivtyLauncher mMLauncher;
    /* package */ JtAdInterstitial mInterstitialView;

    JumptapAdaptor(Context pContext, String pViewId) {
        super(pContext, pViewId);
        mTag = pViewId + " JumptapAdaptor";
        mConfigurator = new JumptapConfigurator();
        mMLauncher = new ActivtyLauncher(this, getContext()).setNetworkName(NETWORK_NAME);
    }

    @Override
    protected final void checkParameters(Map pParameters) {
        // The configurator parses the parameters; its interstitial and precache flags drive every
        // later branch in this class.
        mConfigurator.initConfigurator(pParameters);
    }

    /**
     * Starts a load by calling the SDK view's private no-argument method loadUrlIfVisible through
     * reflection. A failure here is only logged, so no failedToLoad is reported from this method.
     */
    private void getAd(final JtAdView pView) {
        try {
            final Method clientMethod = JtAdView.class.getDeclaredMethod("loadUrlIfVisible");
            clientMethod.setAccessible(true);
            clientMethod.invoke(pView);
        } catch (Exception e) {
            LOG.logError(mTag, "Can not invoke or find 'loadUrlIfVisible' in JtAdView class. Will fail by timeout.");
        }
    }

    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        return (mConfigurator.isInterstitial()) ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE : IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    /**
     * Clears the precache flag first, so an interstitial loaded through this path is launched as
     * soon as onNewAd arrives. Any exception during setup, including a reflection failure rethrown
     * by fixWindowVisibility, is reported once through failedToLoad and the method returns null.
     */
    @Override
    public final View getNewAd() {
        mConfigurator.setPrecacheInterstitial(false);
        try {
            if(!mConfigurator.isInterstitial()) {
                final JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();
                mConfigurator.configure(settings);
                final JtAdView view = new RentavikJtAdWrapper(getContext(), settings);
                JumptapLifecycleAdaptor adaptor = new JumptapLifecycleAdaptor(new JumptapListener(this), getViewId());
                setBannerLifecycle(adaptor);
                view.setAdViewListener(adaptor);
                // Runs before getAd so the forced field value is already in place when the load
                // method is invoked.
                fixWindowVisibility(view);
                getAd(view);
                // The banner goes back inside a ClickAwareWrapper that carries the adaptor
                // listener, view id and network name.
                return wrapView(view);
            } else {
                handleInterstitial();
                // Interstitials return no view; the outcome arrives later through JumptapListener.
                return null;
            }

        } catch (Exception e) {
            getAdaptorListener()
                    .failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), Log.getStackTraceString(e));
            return null;
        }
    }

    private View wrapView(View view) {
        ClickAwareWrapper wrapped = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
        wrapped.addView(view);
        return wrapped;
    }

    /* package */ final void showActivity() {
        // Called from JumptapListener.onNewAd for an interstitial that is not being precached.
        mMLauncher.launchActivity();
    }

    /**
     * Sets the SDK view's private isWindowVisible field to true through reflection. Unlike getAd,
     * a failure here is logged and rethrown, so the caller drops the view and reports
     * failedToLoad.
     */
    private void fixWindowVisibility(JtAdView view) throws IllegalAccessException, NoSuchFieldException {
        try {
            final Field field = JtAdView.class.getDeclaredField("isWindowVisible");
            field.setAccessible(true);
            field.set(view, Boolean.TRUE);
        } catch (Exception e) {
            LOG.logError(mTag, "Could not change visibility of JtAdView.isWindowVisible field. Can not proceed this view. Fail.");
            throw e;
        }
    }

    /**
     * Stores the view in mInterstitialView before the load starts, so both the launch from onNewAd
     * and showPrecachedInterstitialAd find it. The listener gets the interstitial flag so every
     * callback reports the result as an interstitial.
     */
    private void handleInterstitial() throws JtException, IllegalAccessException, NoSuchFieldException {
        final JtAdWidgetSettings settings = JtAdWidgetSettingsFactory.createWidgetSettings();
        mConfigurator.configure(settings);
        // Applied after configure, so this value replaces any show time the configurator set.
        settings.setInterstitialshowTime(20);
        JtAdInterstitial interstitial = new RentavikInterstitialJtAdWrapper(getContext(), settings);
        fixWindowVisibility(interstitial);
        mInterstitialView = interstitial;
        final JumptapLifecycleAdaptor adaptor = new JumptapLifecycleAdaptor(new JumptapListener(this, true), getViewId());
        setInterstitialLifecycle(adaptor);
        interstitial.setAdViewListener(adaptor);
        getAd(interstitial);
    }

    @Override
    public final void precacheInterstitialAd() {
        // Set before the load so onNewAd skips the automatic launch.
        mConfigurator.setPrecacheInterstitial(true);
        try {
            handleInterstitial();
        } catch (Exception e) {
            final String reason = Log.getStackTraceString(e);
            getAdaptorListener().failedToLoad(NETWORK_NAME, true, reason);
        }
    }

    @Override
    public final void showPrecachedInterstitialAd() {
        // Launches only once an interstitial has been built; JumptapActivity takes and clears
        // mInterstitialView, so a later call without a new precache does nothing.
        if(mInterstitialView != null) {
            mMLauncher.launchActivity();
        }
    }

    @Override
    public final View precacheAd() {
        // Goes through getNewAd, which clears the precache flag, so even with an interstitial
        // configuration this path launches as soon as the ad loads.
        return getNewAd();
    }

    @Override
    public final boolean supports(String pFeature) {
        // Returns true for any feature name.
        return true;
    }

    @Override
    public final void destroy() {
        // Drops the interstitial view and the launcher after the base class cleanup.
        super.destroy();
        mInterstitialView = null;
        mMLauncher = null;
    }

    @Override
    public final void beforeLaunch() {
        // Called by the launcher before it starts the activity: publishes this adaptor for
        // JumptapActivity.onCreate and marks a show in progress so isAllowedToLaunch refuses
        // overlapping launches.
        sJumptapAdaptor = this;
        JumptapActivity.sIsShowingNow = true;
    }

    @Override
    public final Intent getIntent() {
        // Built on the application context rather than the adaptor's own context.
        return new Intent(getContext().getApplicationContext(), JumptapActivity.class);
    }

    @Override
    public final boolean isAllowedToLaunch() {
        // False from beforeLaunch until JumptapActivity.onDestroy or onActivityNotFound resets the
        // flag.
        return !JumptapActivity.sIsShowingNow;
    }

    @Override
    public final void onFailToLaunch(String pError) {
        getAdaptorListener().failedToLoad(NETWORK_NAME, mConfigurator.isInterstitial(), pError);
    }

    @Override
    public final void onSuccesToLaunch() {
    }

    @Override
    public final void onActivityNotFound(String pError) {
        // The activity never started, so this undoes what beforeLaunch set; otherwise
        // isAllowedToLaunch would stay false.
        JumptapActivity.sIsShowingNow = false;
        sJumptapAdaptor = null;
    }

    /**
     * Interstitial view that reports itself VISIBLE until it is attached to a window, and catches
     * exceptions thrown by the SDK's input handlers, logging them and reporting the event as
     * handled.
     */
    static class RentavikInterstitialJtAdWrapper extends JtAdInterstitial {

        private static final String TAG = "RentavikInterstitialJtAdWrapper";
        /**
         * True between onAttachedToWindow and onDetachedFromWindow; set before the super calls so
         * getVisibility already reflects it during them.
         */
        private boolean mAttached;

        RentavikInterstitialJtAdWrapper(Context context, JtAdWidgetSettings adWidgetSettings)
                throws JtException {
            super(context, adWidgetSettings);

        }

        @Override
        public int getVisibility() {
            // While detached, for example during precaching, this is always VISIBLE; once
            // attached, the real visibility is returned.
            return mAttached ? super.getVisibility() : VISIBLE;
        }

        @Override
        protected void onAttachedToWindow() {
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            // Starts as true, so an event whose SDK handler throws is reported as consumed.
            boolean result = true;
            try {
                result = super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean result = true;
            try {
                result = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The key handlers below follow the same rule: log the exception and return true.
            boolean result = true;
            try {
                result = super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

    }

    /**
     * Banner view with the same visibility and exception handling as the interstitial wrapper,
     * plus onTouchEvent handling and an online check on window visibility changes.
     */
    static class RentavikJtAdWrapper extends JtAdView {

        private static final String TAG = "RentavikJtAdWrapper";
        private boolean mAttached;

        RentavikJtAdWrapper(Context context, JtAdWidgetSettings adWidgetSettings)
                throws JtException {
            super(context, adWidgetSettings);

        }

        @Override
        public int getVisibility() {
            return mAttached ? super.getVisibility() : VISIBLE;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            // For example, offline with VISIBLE the call is dropped; offline with INVISIBLE or
            // GONE, or any change while online, reaches the SDK.
            if(RequestManager.isOnline() || visibility != VISIBLE) {
                // while offline, the view is not told that it became visible
                super.onWindowVisibilityChanged(visibility);
            }
        }

        @Override
        protected void onAttachedToWindow() {
            mAttached = true;
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            mAttached = false;
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            boolean result = true;
            try {
                result = super.onTrackballEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            boolean result = true;
            try {
                result = super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        /**
         * Only the banner wraps onTouchEvent; the interstitial leaves touch events to the SDK.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result = true;
            try {
                result = super.onTouchEvent(event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyDown(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyMultiple(keyCode, repeatCount, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyPreIme(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyUp(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public boolean onKeyShortcut(int keyCode, KeyEvent event) {
            boolean result = true;
            try {
                result = super.onKeyShortcut(keyCode, event);
            } catch (Exception e) {
                LOG.logWarning(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

    }

    /**
     * Turns SDK callbacks into adaptor listener calls. The adaptor is held weakly, so a callback
     * that arrives after the adaptor is collected is only logged; mIsInterstitial decides how each
     * result is reported.
     */
    static class JumptapListener implements JtAdViewListener {

        private final WeakReference mAdaptor;
        private final boolean mIsInterstitial;

        /* package */ JumptapListener(JumptapAdaptor adaptor) {
            // The one-argument form is used for banners.
            this(adaptor, false);
        }

        /* package */ JumptapListener(JumptapAdaptor adaptor, boolean isInterstitial) {
            mAdaptor = new WeakReference(adaptor);
            mIsInterstitial = isInterstitial;
        }

        @Override
        public void onAdError(JtAdView view, int adType, int errorCode) {
            final JumptapAdaptor adaptor = (JumptapAdaptor) mAdaptor.get();
            if(adaptor != null) {
                // The SDK's numeric error code is passed on only as text in the failure reason.
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "Jumptap error code: " + errorCode);
            } else {
                LOG.logWarning("JumptapAdaptor", "Jumptap adaptor was garbage collected. Can not continue from onAdError");
            }
        }

        @Override
        public void onFocusChange(JtAdView view, int adType, boolean hasFocus) {
        }

        @Override
        public void onInterstitialDismissed(JtAdView view, int adType) {
            // Dismissal closes the showing activity, whose onDestroy then clears sIsShowingNow.
            if(JumptapActivity.sJumptapActivity != null) {
                JumptapActivity.sJumptapActivity.finish();
                JumptapActivity.sJumptapActivity = null;
            }
        }

        @Override
        public void onNewAd(JtAdView view, int adType, String adInfo) {
            final JumptapAdaptor adaptor = (JumptapAdaptor) mAdaptor.get();
            if(adaptor != null) {
                adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
                // For example, an interstitial from getNewAd (precache false) launches now; one
                // from precacheInterstitialAd (precache true) waits for
                // showPrecachedInterstitialAd; banners never launch.
                if(mIsInterstitial && ! adaptor.mConfigurator.isPrecacheInterstitial()) {
                    adaptor.showActivity();
                }
            } else {
                LOG.logWarning("JumptapAdaptor", "Jumptap adaptor was garbage collected. Can not continue from onNewAd");
            }
        }

        @Override
        public void onNoAdFound(JtAdView view, int adType) {
            final JumptapAdaptor adaptor = (JumptapAdaptor) mAdaptor.get();
            if(adaptor != null) {
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "No ad found.");
            } else {
                LOG.logWarning("JumptapAdaptor", "Jumptap adaptor was garbage collected. Can not continue from onNoAdFound");
            }
        }

    }
}
