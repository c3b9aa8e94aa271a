package com.rentavik.lib.component.preinitialize;

import com.rentavik.lib.component.AdaptorFactoryCache;
import com.rentavik.lib.feature.networks.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * This class is used to pre-initialize adaptors factory instance according to provided factory information.
 *  
 */
public final class PreinitializeManager {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "PreinitializeManager";

    //should not be instantiated
    private PreinitializeManager() {
    }

    /**
     * This method creates AdaptorFactory instance according to provided factoryClassName and calls initialize() 
     *  method for that instance to pre-initialize corresponding network SDK.
     * <p>
     * The initialized factory is cached in {@link AdaptorFactoryCache}.
     *  
     * @param factoryClassName full qualified class name of the factory to be initialized. This class should 
     *  implement the {@link IAdaptorFactory} interface.
     * @param initializationParams parameters to be used for initializing of the network SDK.
     */
    public static void preinitializeAdaptor(final String factoryClassName, 
                                            final Map initializationParams) {
        // A null class name is only logged, and nothing is cached.
        if (factoryClassName == null) {
            LOG.logWarning(TAG, "Could not preinitialize null class name");
        } else {
            try {
                final Class factoryClass = Class.forName(factoryClassName);

                // getConstructor finds public constructors only. A class without a public
                // no-argument constructor ends in the generic catch below.
                Constructor defaultConstructor = factoryClass.getConstructor();
                defaultConstructor.setAccessible(true);
                final IAdaptorFactory adaptorFactory = (IAdaptorFactory) defaultConstructor
                .newInstance();
                
                // initialize runs before caching, so a factory whose initialize throws is never
                // cached.
                adaptorFactory.initialize(initializationParams);
                AdaptorFactoryCache.cacheFactory(factoryClassName, adaptorFactory);
            } catch (ClassNotFoundException e) {
                LOG.logError(TAG, "Could not preinitialize {0} because this class can not be found in classpath.", factoryClassName);
                
            } catch (ClassCastException e) {
                LOG.logError(TAG, "Could not preinitialize {0} because it does not implement "
                        + "com.rentavik.lib.component.networkcomponent.IAdaptorFactory interface.", factoryClassName);
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
            }
        }
    }
}
