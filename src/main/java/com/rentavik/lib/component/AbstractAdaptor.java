/*
 * Base class for network adaptors that holds the context and view id, an event listener, the
 * server params with a layout resolver built from them, and one banner and one interstitial
 * lifecycle object. startTransaction checks the server map, builds the layout resolver and then
 * hands the map to the subclass's checkParameters. Each lifecycle slot cancels its current object
 * whenever it is replaced, so stop, destroy and a failedToLoad from the wrapped listener all
 * release lifecycles through the same setters. Once no listener is set, or after destroy,
 * getAdaptorListener hands out a logging fallback instead of null.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

public abstract class AbstractAdaptor implements IRentavikAdaptor {

    public static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Fallback listener returned by getAdaptorListener when mAdaptorListener is null; each
     * callback only logs a warning naming its method, so callers can fire events without null
     * checks.
     */
    private static final IRentavikAdaptorListener MOCK_LISTENER = new IRentavikAdaptorListener() {

        @Override
        public final void failedToLoad(String summary,
                boolean isInterstitial, String iconUrl) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! Network: {0}. Method: failedToLoad", summary);
        }

        @Override
        public final void didLoad(String summary, boolean isInterstitial) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! Network: {0}. Method: didLoad", summary);
        }

        @Override
        public final void adWasClicked(String summary, boolean isInterstitial) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! Network: {0}. Method: adWasClicked", summary);
        }

        @Override
        public final void onExpand(String summary, boolean isFullscreen) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! isFullscreen: {0}. Method: onExpand", Boolean.valueOf(isFullscreen));
        }

        @Override
        public final void onCollapse(String summary) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! Method: onCollapse");
        }

        @Override
        public final void onShow(String summary) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! Method: onShow");
        }

        @Override
        public final void onHide(String summary) {
            LOG.logWarning("MOCK_LISTENER",
                    "Mock rentavik adaptor listener invocation! Method: onHide");
        }
    };

    /**
     * Used as the log tag and passed to LayoutParametersResolver in startTransaction, so it must
     * be assigned before that call; a later reassignment does not change the value the resolver
     * already received.
     */
    public String mTag;

    private IRentavikAdaptorListener mAdaptorListener;
    private final Context mContext;
    private final String mViewId;
    /**
     * Volatile so that isDestroyed, when read from another thread, sees the write made in destroy.
     */
    private volatile boolean mIsDestroyed;
    private boolean mIsPrecacheRequest;
    private AbstractLifecycleAdaptor mBannerLifecycle;
    private AbstractLifecycleAdaptor mInterstitialLifecycle;
    private LayoutParametersResolver mLayoutParamsResolver;

    /**
     * The "MAP" with params which will be used for work of network component
     * adaptor
     */
    private Map mParamsFromServer;

    public AbstractAdaptor(final Context context, final String viewId) {
        mContext = context;
        mViewId = viewId;
    }

    @Override
    public void destroy() {
        // stop runs first so both lifecycles are cancelled while the fields still hold them;
        // clearing the listener afterwards makes later events go to the fallback listener.
        stop();
        mAdaptorListener = null;
        mIsDestroyed = true;
        mParamsFromServer = null;
        mLayoutParamsResolver = null;
    }

    @Override
    public void stop() {
        // Passing null through each setter cancels the current lifecycle and then empties its
        // slot, banner first and interstitial second.
        setBannerLifecycle(null);
        setInterstitialLifecycle(null);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /**
     * Set the listener (observer) for adaptor event notification.
     *
     * @param adaptorListener
     *            - listener instance
     */
    public void setAdaptorListener(final IRentavikAdaptorListener adaptorListener) {
        // Wraps the given listener so that a load failure, after the wrapper's own failedToLoad
        // runs, also cancels and clears the lifecycle of the failing kind: banner when
        // isInterstitial is false, interstitial when true.
        this.mAdaptorListener = new RentavikAdaptorListenerWrapper(adaptorListener) {
            @Override
            public void failedToLoad(String summary, boolean isInterstitial, String iconUrl) {
                super.failedToLoad(summary, isInterstitial, iconUrl);
                releaseAdaptor(isInterstitial);
            }
        };
    }

    public IRentavikAdaptorListener getAdaptorListener() {
        return mAdaptorListener != null ? mAdaptorListener : MOCK_LISTENER;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getViewId() {
        return mViewId;
    }

    /**
     * Stores the params received from the server, builds the layout params
     * resolver from the current ad data and full response, then checks the
     * params.
     */
    @Override
    public void startTransaction(Map paramsFromServer) {
        // Only a null map is rejected here; the entries "currentAdData" and "fullResponse" must
        // hold a ResponseData and a ResponseBean, or the casts below throw ClassCastException.
        if (paramsFromServer == null) {
            throw new IllegalArgumentException("Error parsed response!");
        }
        // The map is stored before its entries are checked.
        this.mParamsFromServer = paramsFromServer;
        final ResponseData responseData = (ResponseData) paramsFromServer.get("currentAdData");
        Utils.checkNotNull(responseData, "responseData can not be null");
        final ResponseBean response = (ResponseBean) paramsFromServer.get("fullResponse");
        Utils.checkNotNull(response, "fullResponse can not be null");
        mLayoutParamsResolver = new LayoutParametersResolver(response, responseData, mTag);
        // The resolver is scaled before checkParameters runs, so a subclass reading
        // getLayoutParamsResolver there sees it ready.
        mLayoutParamsResolver.setScale(Utils.getScale(mContext));
        // Runs last, so subclasses can rely on getParamsFromServer and getLayoutParamsResolver
        // inside checkParameters.
        checkParameters(paramsFromServer);
    }

    protected LayoutParametersResolver getLayoutParamsResolver() {
        return mLayoutParamsResolver;
    }

    @Override
    public void endTransaction(IRentavikAdaptor$TransactionCode code) {
        LOG.logInfo(mTag, "End transaction code: {0} for adaptor {1}", code, this);
    }

    /**
     * This method check if such params as "key", "application id" and other
     * have correct values. Implementation of this method must be in every
     * adaptor
     */
    protected abstract void checkParameters(Map paramsFromServer);

    protected Map getParamsFromServer() {
        return mParamsFromServer;
    }

    /**
     * Default no-ops; adaptors that support precached interstitials override these two.
     */
    @Override
    public void precacheInterstitialAd() {
        // Do nothing
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Do nothing
    }

    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    /**
     * False unless a subclass calls setPrecacheRequest(true).
     */
    protected boolean isPrecacheRequest() {
        return mIsPrecacheRequest;
    }

    @Override
    public void startViewSession() {
        LOG.logDebug(mTag, "startViewSession() for {0}", this);
    }

    @Override
    public void endViewSession() {
        LOG.logDebug(mTag, "endViewSession() for {0}", this);
    }

    /**
     * Set a flag that event of this adaptor are initialized by precache new
     * interstitial ad request.
     *
     * @param precacheRequest
     */
    protected void setPrecacheRequest(boolean precacheRequest) {
        this.mIsPrecacheRequest = precacheRequest;
    }

    @Override
    public String toString() {
        return getNetworkName();
    }

    /**
     * Cancels only the slot chosen by the flag and skips it when empty; the field itself is left
     * as is, because the setters that call this assign it right after.
     */
    private void cancelCurrentLifecycleAdaptor(boolean isInterstitial) {
        if (isInterstitial && mInterstitialLifecycle != null) {
            LOG.logDebug(mTag, "Current interstitial lifecycle adaptor has been cancelled.");
            mInterstitialLifecycle.cancel();
        } else if (!isInterstitial && mBannerLifecycle != null) {
            LOG.logDebug(mTag, "Current banner lifecycle adaptor has been cancelled.");
            mBannerLifecycle.cancel();
        }
    }

    /**
     * Cancel comes before assignment, so passing the instance already stored cancels it and then
     * stores it again.
     */
    protected void setInterstitialLifecycle(AbstractLifecycleAdaptor interstitialLifecycle) {
        cancelCurrentLifecycleAdaptor(true);
        mInterstitialLifecycle = interstitialLifecycle;
    }

    protected void setBannerLifecycle(AbstractLifecycleAdaptor bannerLifecycle) {
        cancelCurrentLifecycleAdaptor(false);
        mBannerLifecycle = bannerLifecycle;
    }

    protected AbstractLifecycleAdaptor getBannerLifecycle() {
        return mBannerLifecycle;
    }

    protected AbstractLifecycleAdaptor getInterstitialLifecycle() {
        return mInterstitialLifecycle;
    }

    /**
     * Package-private; reached from the wrapped listener's failedToLoad, and routes through the
     * setters with null so the failing lifecycle is cancelled and dropped.
     */
    void releaseAdaptor(boolean isInterstitial) {
        if (isInterstitial) {
            setInterstitialLifecycle(null);
            LOG.logDebug(mTag, "Current interstitial lifecycle adaptor has been released.");
        } else {
            setBannerLifecycle(null);
            LOG.logDebug(mTag, "Current banner lifecycle adaptor has been released.");
        }
    }
}
