package com.rentavik.lib;

import android.content.Context;

import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.debug.IDebugBridge;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.ManifestValidator;
import com.rentavik.lib.util.Utils;

/**
 * Starts the library once per process: settings, application context, cookies, features, hosts
 * and requests. Every RentavikView and the fullscreen activity call init; the last destroyed view
 * calls shutdown.
 */
public final class RentavikSdk {

    private static boolean sInitialized;

    private RentavikSdk() {
    }

    public static synchronized void init(final Context context) {
        if (!sInitialized) {
            // Settings first: the constants read them when their classes load.
            RentavikProperties.initProperties(context);
            Utils.setApplicationContext(context);
            Utils.initCCSString(context);
            CookieManager.initCookieManager(context);
            FeatureFactory.init(context);
            HostsProviderManager.init(context);
            RequestManager.initRquestManager(context);
            ManifestValidator.validate(context);
            sInitialized = true;
        }
    }

    public static synchronized void shutdown(final Context context) {
        SdCardWatchingService.stopWatching();
    }

    /**
     * @return the debug bridge of the features file, or null when it has none
     */
    public static IDebugBridge getDebugBridge() {
        return FeatureFactory.getDebugFeature();
    }
}
