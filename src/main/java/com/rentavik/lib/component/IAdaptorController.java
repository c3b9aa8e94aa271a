package com.rentavik.lib.component;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.IRentavikAdListener;

import java.util.Map;

/**
 * Controls one adaptor for one creative of the queue.
 */
public interface IAdaptorController {

    void start();

    void stop();

    void pause();

    void resume();

    void destroy();

    void click();

    void showComponent();

    void hideComponent();

    void showPrecachedAd();

    boolean isPrefetchRequest();

    void setPrefetchedRequest(boolean prefetched);

    ResponseBean.ResponseData getCurrentAdData();

    IRentavikAdaptor getAdaptor();

    String getNetworkName();

    String getViewId();

    void setParent(ViewGroup parent);

    void setXMLAttributes(AttributeSet attributes);

    void setLifeCycleListener(IAdaptorController$IComponentQueueLifecycleListener listener);

    void setBursltlyAdListener(IRentavikAdListener adListener);

    IRentavikAdListener getBursltlyAdListener();

    void setClientTargetParams(Map params);

    void setResponseSaver(ResponseSaver responseSaver);
}
