/*
 * Holds the application context and lazily builds one ad and one currency host provider, each
 * reused afterwards. init must run before the first provider getter, because a provider built
 * earlier keeps a null context and its IP downloader can then never read, save or download its
 * list.
 */
package com.rentavik.lib.service;

import android.content.Context;

public final class HostsProviderManager {

    public static final String TAG = "IP list request";

    private static Context sApplicationContext;

    private static IHostProvider sAdHostProvider;
    private static IHostProvider sCurrencyHostProvider;

    private HostsProviderManager() {
    }

    public static synchronized void init(final Context context) {
        // Only the first context is kept; later init calls change nothing.
        if (sApplicationContext == null) {
            sApplicationContext = context.getApplicationContext();
        }
    }

    public static synchronized IHostProvider getAdProvider() {
        if (sAdHostProvider == null) {
            sAdHostProvider = new AdHostProvider(sApplicationContext);
        }
        return sAdHostProvider;
    }

    public static synchronized IHostProvider getCurrencyProvider() {
        if (sCurrencyHostProvider == null) {
            sCurrencyHostProvider = new CurrencyHostProvider(sApplicationContext);
        }
        return sCurrencyHostProvider;
    }
}
