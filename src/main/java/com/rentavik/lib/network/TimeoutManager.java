/*
 * Non-instantiable holder that returns the same 15000 value as both the connect and the read
 * timeout.
 */
package com.rentavik.lib.network;

public final class TimeoutManager {

    private static final int DEFAULT_TIMEOUT = 15000;

    private TimeoutManager() {
    }

    public static int getConnectTimeout() {
        return DEFAULT_TIMEOUT;
    }

    public static int getReadimeout() {
        return DEFAULT_TIMEOUT;
    }

}
