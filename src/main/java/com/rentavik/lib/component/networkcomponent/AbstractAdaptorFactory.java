package com.rentavik.lib.component.networkcomponent;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * Uses template method pattern. So do not forget to call super methods properly
 * 
 */
public abstract class AbstractAdaptorFactory implements IAdaptorFactory {
    private final static LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "AbstractAdaptorFactory";

    private final String mFactoryName;
    private final String mUsedSdkClassName;

    protected static final String CONTEXT = "context";

    protected static final String VIEW_ID = "viewId";

    public AbstractAdaptorFactory(String usedSdkClassName, String factoryName) {
        super();
        mUsedSdkClassName = usedSdkClassName;
        mFactoryName = factoryName;
    }

    /**
     * This method is called in order to create adaptor. The adaptor is returned
     * or null if the SDK is not available or the parameters are in incorrect format<br>
     * 
     * Assign certain adaptor type to create particular adaptor in
     * {@link #createInstance(Context, String)} implementation
     * 
     * @param param
     *            - a map which must contain mandatory parameters of certain
     *            type. Map values can be null, so it is responsible of adaptor
     *            factory to check if such parameter object can be accepted.
     * @return created adaptor, or null if it cannot be created with provided parameters
     */
    @Override
    public IRentavikAdaptor createAdaptor(final Map param) {
        // Returns null when the SDK class is missing, or when the map lacks a usable "viewId"
        // String or "context" Context. Parameters are read only after the SDK is found. From then
        // on a null map throws NullPointerException.
        final IRentavikAdaptor result;
        if (isSdkAvailable()) {
            final Object viewId = param.get(VIEW_ID);
            final Object context = param.get(CONTEXT);
            // The casts cannot fail here because checkParameters has confirmed both types.
            result = checkParameters(viewId, context) ? createInstance(
                                            (Context) context,(String) viewId)
                                : null;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Checks that the class named at construction is present. Subclasses may override this to add
     * conditions.
     */
    protected boolean isSdkAvailable() {
        return Utils.isSdkAvailable(mUsedSdkClassName, mFactoryName);
    }

    /**
     * Does nothing by default. Overrides should still call super, as the class comment asks.
     */
    @Override
    public void destroy() {
    }

    @Override
    public void initialize(final Map configParams) {
    }

    /**
     * Receives a non-null Context and a non-null String viewId that have already passed
     * checkParameters.
     */
    protected abstract IRentavikAdaptor createInstance(Context context,
                                                      String viewId);

    /**
     * Logs only the first problem found, checked in this order: null viewId, null context, viewId
     * not a String, context not a Context.
     */
    private boolean checkParameters(final Object viewId, final Object context) {

        boolean result = false;
        if (null == viewId) {
            LOG.logError(TAG, "viewId can not be null in factory {0}",
                         mFactoryName);
        } else if (null == context) {
            LOG.logError(TAG, "context can not be null in factory {0}",
                         mFactoryName);
        } else if (!(viewId instanceof String)) {
            LOG.logError(TAG, "viewId must be a string in factory {0}",
                         mFactoryName);
        } else if (!(context instanceof Context)) {
            LOG.logError(TAG,
                         "context must be a Context instance in factory {0}",
                         mFactoryName);
        } else {
            result = true;
        }

        return result;
    }

}
