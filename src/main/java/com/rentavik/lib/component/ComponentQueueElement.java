package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.NetworkAwareControllerWrapper;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.util.LoggerExt;

import java.util.HashMap;
import java.util.Map;

/**
 * Information needed to create an adaptor controller: the adaptor name,
 * the name of the factory class and the data of the current response.
 */
public class ComponentQueueElement {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "ComponentQueueElement";
    /**
     * Used as the key for the per-view adaptor cache and passed to factories, so elements of the
     * same view share cached adaptors.
     */
    private final String mRentavikViewId;
    private final String mAdaptorName;
    private final String mFactoryClassName;
    private String mFactoryId;

    private ResponseBean mFullResponse;
    private ResponseBean.ResponseData mCreativeData;
    private RequestData mFullRequest;

    private AdaptorCache mAdaptorCache;

    private static final String ADAPTOR_NAME_KEY = "adaptorName";
    private static final String VIEW_ID_KEY = "viewId";
    private static final String CONTEXT_KEY = "context";

    /**
     * Create new QueueElement
     *
     * @param rentavikViewId
     * @param adaptorName
     * @param factoryClassName name of the class that creates adaptor instance
     */
    ComponentQueueElement(String rentavikViewId, String adaptorName, String factoryClassName) {
        mRentavikViewId = rentavikViewId;
        mAdaptorName = adaptorName;
        mFactoryClassName = factoryClassName;
        // The factory id starts equal to the adaptor name. setFactoryId changes only the factory
        // lookup, while the adaptor cache stays keyed by the adaptor name.
        mFactoryId = adaptorName;
    }

    /**
     * Method returns concrete controller based on AdComponent information which
     * is contained in the current queue element.
     *
     * @param baseParameters - cached set of adaptor parameters
     *
     * @return Controller object which will be responsible for ad request or
     * null if it could not be created.
     */
    IAdaptorController getController(Map baseParameters) {
        IRentavikAdaptor adaptor = null;
        IAdaptorController controller = null;

        // Nothing is created without a context, so a null map or a missing context yields null.
        // The context value must be an android Context, because it is cast below.
        if ((baseParameters != null) && (baseParameters.get(CONTEXT_KEY) != null)) {
            Object context = baseParameters.get(CONTEXT_KEY);
            // A cached adaptor for this view and name is reused before any factory is asked for a
            // new one.
            adaptor = getAdaptorCache().getAdaptor(mAdaptorName);

            if (adaptor == null) {
                adaptor = tryToCreateAdaptor(baseParameters, context);
            }

            if (adaptor != null) {
                ControllerConfig config = createControllerConfig((Context) context, adaptor);
                AdaptorController adaptorController = createAdaptorController(config);

                // The response saver is optional, and a value of any other type is ignored.
                Object maybeResponseSaver = baseParameters.get("responseSaver");
                if ((maybeResponseSaver != null) && (maybeResponseSaver instanceof ResponseSaver)) {
                    adaptorController.setResponseSaver((ResponseSaver)maybeResponseSaver);
                }

                // Callers receive the wrapped controller, never the bare AdaptorController.
                controller = new NetworkAwareControllerWrapper(adaptorController);
            }
        }

        return controller;
    }

    IRentavikAdaptor tryToCreateAdaptor(Map parameters, Object context) {
            IRentavikAdaptor adaptor = null;
            // No adaptor is created when no factory is found for the class name and factory id.
            IAdaptorFactory factory = AdaptorFactoryCache.getFactory(mFactoryClassName, mFactoryId, parameters);
            if (factory != null) {
                Map<String, Object> factoryParameters = createFactoryParameters(context);
                LOG.logDebug(TAG, "Creating adaptor...");
                adaptor = factory.createAdaptor(factoryParameters);
                // Stored so that the next getController call for this view reuses it.
                getAdaptorCache().putAdaptor(mAdaptorName, adaptor);
            }

            return adaptor;
    }

    protected Map<String, Object> createFactoryParameters(Object context) {
        // Factories receive exactly three keys: context, view id and adaptor name.
        Map<String, Object> factoryParameters = new HashMap<String, Object>(4);

        factoryParameters.put(CONTEXT_KEY, context);
        factoryParameters.put(VIEW_ID_KEY, mRentavikViewId);
        factoryParameters.put(ADAPTOR_NAME_KEY, mAdaptorName);

        return factoryParameters;
    }

    /**
     * These protected factory methods let subclasses substitute the controller and its config.
     */
    protected AdaptorController createAdaptorController(ControllerConfig config) {
        return new AdaptorController(config);
    }

    protected ControllerConfig createControllerConfig(Context context, IRentavikAdaptor adaptor) {
        ControllerConfig config = new ControllerConfig();

        config.setAdaptor(adaptor);
        config.setContext(context);
        config.setCreativeData(mCreativeData);
        config.setResponseBean(mFullResponse);
        config.setRequestData(mFullRequest);
        config.setRentavikViewId(mRentavikViewId);

        return config;
    }

    /**
     * Looked up on first use and kept for the life of this element.
     */
    private AdaptorCache getAdaptorCache() {
        if (mAdaptorCache == null) {
            mAdaptorCache = AdaptorCache.get(mRentavikViewId);
        }

        return mAdaptorCache;
    }

    /**
     * @param fullResponse the fullResponse to set
     */
    void setFullResponse(ResponseBean fullResponse) {
        mFullResponse = fullResponse;
    }

    /**
     * @return the creativeData
     */
    ResponseBean.ResponseData getCreativeData() {
        return mCreativeData;
    }

    /**
     * @param creativeData the creativeData to set
     */
    void setCreativeData(ResponseBean.ResponseData creativeData) {
        mCreativeData = creativeData;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("QueueElement for ");
        sb.append(mAdaptorName);
        return sb.toString();
    }

    /**
     * @return the fullRequest
     */
    RequestData getFullRequest() {
        return mFullRequest;
    }

    /**
     * @param fullRequest the fullRequest to set
     */
    void setFullRequest(RequestData fullRequest) {
        mFullRequest = fullRequest;
    }

    String getFactoryId() {
        return mFactoryId;
    }

    /**
     * @param factoryId id used to look up the adaptor factory
     */
    void setFactoryId(String factoryId) {
        this.mFactoryId = factoryId;
    }
}
