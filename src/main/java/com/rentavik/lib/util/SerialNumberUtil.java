package com.rentavik.lib.util;

import android.os.Build;

final class SerialNumberUtil {

    /**
     * Prevent instantiation of SerialNumberUtil.
     */
    private SerialNumberUtil() {}

    /* package private */static String getSerial() {
        return Build.SERIAL;
    }
}
