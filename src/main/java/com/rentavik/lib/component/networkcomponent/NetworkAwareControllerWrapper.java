/*
 * Wraps another ad controller and forwards every call to it unchanged, with one exception: start()
 * first checks connectivity through RequestManager.isOnline(). When the device is online the
 * wrapped controller starts its lifecycle as usual. When it is offline the lifecycle is never
 * started; instead a warning is logged and the failure goes straight to the ad listener held by
 * the wrapped controller. Any state, including the listener, lives only in the wrapped controller,
 * so setting it through the wrapper or directly on the inner controller has the same effect.
 */
package com.rentavik.lib.component.networkcomponent;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IAdaptorController$IComponentQueueLifecycleListener;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

public final class NetworkAwareControllerWrapper implements IAdaptorController {

    private final static LoggerExt LOG = LoggerExt.getInstance();
    static final String COMPONENT_NAME = "rentavik";
    /**
     * The controller every method forwards to. It is assigned once in the constructor and never
     * checked for null, so a null controller fails on the first call.
     */
    private IAdaptorController mController;

    public NetworkAwareControllerWrapper(IAdaptorController controller) {
        mController = controller;
    }

    @Override
    public final void click() {
        mController.click();
    }

    @Override
    public final ResponseBean.ResponseData getCurrentAdData() {
        return mController.getCurrentAdData();
    }

    @Override
    public final void hideComponent() {
        mController.hideComponent();
    }

    @Override
    public final void setLifeCycleListener(
            final IAdaptorController$IComponentQueueLifecycleListener listener) {
        mController.setLifeCycleListener(listener);
    }

    @Override
    public final void setParent(ViewGroup rootview) {
        mController.setParent(rootview);
    }

    @Override
    public final void setXMLAttributes(AttributeSet attr) {
        mController.setXMLAttributes(attr);
    }

    @Override
    public final void showComponent() {
        mController.showComponent();
    }

    @Override
    public final void start() {
        // The network check runs on each start() call, not once at construction, so the same
        // wrapper can fail while offline and succeed on a later start().
        if (RequestManager.isOnline()) {
            mController.start();
        } else {
            LOG.logWarning("Network-aware wrapper",
                    "No network connection available."
                            + " Can not start component lifecycle.");
            // The listener is read from the wrapped controller, so setBursltlyAdListener must have
            // been called before an offline start() can report the failure.
            getBursltlyAdListener().failedToDisplayAds();
        }
    }

    @Override
    public final void setBursltlyAdListener(IRentavikAdListener adListener) {
        mController.setBursltlyAdListener(adListener);
    }

    @Override
    public final String toString() {
        return mController.toString();
    }

    @Override
    public final boolean isPrefetchRequest() {
        return mController.isPrefetchRequest();
    }

    @Override
    public final void setPrefetchedRequest(boolean prefetched) {
        mController.setPrefetchedRequest(prefetched);
    }

    @Override
    public final void showPrecachedAd() {
        mController.showPrecachedAd();
    }

    @Override
    public final void destroy() {
        mController.destroy();
    }

    @Override
    public final String getViewId() {
        return mController.getViewId();
    }

    @Override
    public final String getNetworkName() {
        return mController.getNetworkName();
    }

    @Override
    public final IRentavikAdaptor getAdaptor() {
        return mController.getAdaptor();
    }

    @Override
    public final void pause() {
        mController.pause();
    }

    @Override
    public final void resume() {
        mController.resume();
    }

    /**
     * This getter is the same listener that start() uses to report the offline failure.
     */
    @Override
    public final IRentavikAdListener getBursltlyAdListener() {
        return mController.getBursltlyAdListener();
    }

    @Override
    public final void setClientTargetParams(Map params) {
        mController.setClientTargetParams(params);
    }

    @Override
    public final void stop() {
        mController.stop();
    }

    @Override
    public final void setResponseSaver(ResponseSaver responseSaver) {
        mController.setResponseSaver(responseSaver);
    }
}
