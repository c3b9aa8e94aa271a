/*
 * Static access point that looks up feature implementations by bean id in an application context
 * built from the config.xml configuration. init creates that context once, and later calls are
 * ignored. Every getter goes through getFeature, which asks the context for a bean of the given id
 * and type. Any failure there, including a call made before init while the context is still null,
 * is logged as a warning with its throwable and becomes a null return, so callers must check for
 * null.
 */
package com.rentavik.lib.feature;

import android.content.Context;

import com.rentavik.lib.feature.apptracker.IAppTracker;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.feature.debug.IDebugBridge;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import org.springframework.context.support.AbstractApplicationContext;

public final class FeatureFactory {

    private static final String CONTEXT_NAME = "config.xml";

    private static final String DEBUG_FEATURE_ID = "debug";
    private static final String DTRACKER_FEATURE_ID = "dtracker";
    private static final String APPTRACK_FEATURE_ID = "apptracking";
    private static final String CURRENCY_FEATURE_ID = "currency";

    private static final String TAG = "FeatureFactory";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Null until init runs, and shared by all getters.
     */
    private static AbstractApplicationContext sContext;

    private FeatureFactory() {

    }

    public static void init(final Context context) {
        if (sContext == null) {
            LOG.logDebug(TAG, "Initilizing feature factory...");
            sContext = new LazyXmlApplicationContext(context, CONTEXT_NAME);
            LOG.logDebug(TAG, "Initilizing feature factory completed.");
        }
    }

    public static IDebugBridge getDebugFeature() {
        return (IDebugBridge) getFeature(DEBUG_FEATURE_ID, IDebugBridge.class);
    }

    /**
     * Unlike the other getters, this one uses the caller's network id as the bean id, so each
     * network needs a bean of that id that implements IAdaptorFactory.
     */
    public static IAdaptorFactory getAdaptorFactoryFeature(final String networkId) {
        return (IAdaptorFactory) getFeature(networkId, IAdaptorFactory.class);
    }

    public static IDownloadTracker getDTrackFeature() {
        return (IDownloadTracker) getFeature(DTRACKER_FEATURE_ID, IDownloadTracker.class);
    }

    public static IAppTracker getAppTrackerFeature() {
        return (IAppTracker) getFeature(APPTRACK_FEATURE_ID, IAppTracker.class);
    }

    public static ICurrencyManager getCurrencyFeature() {
        return (ICurrencyManager) getFeature(CURRENCY_FEATURE_ID, ICurrencyManager.class);
    }

    private static Object getFeature(final String featureId, final Class clazz) {
        Object result = null;
        try {
            result = sContext.getBean(featureId, clazz);
        } catch (Exception ex) {
            LOG.logWarning(TAG, "Error retrieving feature with id:{0} and class name: {1}. "
                    + "Check configuration file.", featureId, clazz.getName());
            LOG.logThrowable(TAG, ex);
        }
        return result;
    }
}
