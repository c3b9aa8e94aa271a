/*
 * Resolves an adaptor factory by class name, looking first in a static map, then in the configured
 * features by id, and finally by reflection. A factory created by reflection is initialized with
 * the given parameters and stored under its class name, so later calls for the same name return
 * that instance. Both public methods are synchronized on the class, which keeps lookup, creation
 * and storing together as one step.
 */
package com.rentavik.lib.component;

import android.util.Log;

import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public final class AdaptorFactoryCache {

    private static final String TAG = "AdaptorFactoryCache";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final Map FACTORY_CACHE = new HashMap();

    private AdaptorFactoryCache() {}

    private static void debug(String msg) {
        LOG.logDebug(TAG, msg);
    }

    public synchronized static IAdaptorFactory getFactory(String factoryClassName, String factoryId, Map initParams) {
        IAdaptorFactory ret = (IAdaptorFactory) FACTORY_CACHE.get(factoryClassName);
        // A factory found through the feature config is returned without being put in the cache.
        if (ret == null) {
            ret = FeatureFactory.getAdaptorFactoryFeature(factoryId);
        }

        if (ret == null) {
            LOG.logInfo(TAG, "No {0} factory in config.xml. Trying to load using classpath...", factoryClassName);
            ret = createFactory(factoryClassName, initParams);
            cacheFactory(factoryClassName, ret);
        }
        return ret;
    }

    private static IAdaptorFactory createFactory(String factoryClassName, Map initParams) {

        try {
            debug("Creating factory for " + factoryClassName + "...");
            Class factoryClass = Class.forName(factoryClassName);
            Constructor constructorToInstantiate = factoryClass.getDeclaredConstructor();
            // Making the no-argument constructor accessible lets factories with a private or
            // package-private constructor be created too.
            constructorToInstantiate.setAccessible(true);
            IAdaptorFactory factory = (IAdaptorFactory) constructorToInstantiate.newInstance();
            factory.initialize(initParams);
            return factory;
        } catch (ClassNotFoundException e) {
            LOG.logWarning(TAG, "Unsupported network: {0}", factoryClassName);
        } catch (Exception e) {
            LOG.logWarning(TAG, "Could not instantiate factory class {0} for ''{0}''", factoryClassName);
            LOG.logWarning(TAG, Log.getStackTraceString(e));
        }

        // Null is returned on any failure, including an exception thrown by initialize.
        return null;
    }

    public static synchronized void cacheFactory(String factoryClassName, IAdaptorFactory factory) {
        FACTORY_CACHE.put(factoryClassName, factory);
    }
}
