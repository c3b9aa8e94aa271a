package com.rentavik.lib.constants;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the library (server hosts and uris, sdk version, debug flag), read from the asset
 * file rentavik.properties that ships with the application. A system property named "rentavik."
 * plus the key overrides the file, so a run can point the hosts at another server.
 */
public final class RentavikProperties {

    static final String FILE_NAME = "rentavik.properties";

    private static final String OVERRIDE_PREFIX = "rentavik.";

    private static final Properties PROPERTIES = new Properties();

    private static boolean sLoaded;

    private RentavikProperties() {
    }

    /**
     * Loads the file once; later calls do nothing.
     */
    public static synchronized void initProperties(final Context context) {
        if (!sLoaded) {
            InputStream in = null;
            try {
                in = context.getAssets().open(FILE_NAME);
                PROPERTIES.load(in);
                sLoaded = true;
            } catch (IOException e) {
                android.util.Log.e("RentavikProperties", "Can not read " + FILE_NAME, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
    }

    /**
     * @return the value of the key, or null when neither the file nor an override has it
     */
    public static synchronized String getString(final String key) {
        return System.getProperty(OVERRIDE_PREFIX + key, PROPERTIES.getProperty(key));
    }
}
