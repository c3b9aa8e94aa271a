/*
 * Writes heap sizes to Utils.LOG at debug level under a fixed tag, and only when
 * Constants.IS_DEBUG_MODE is true. Instances come from getDebugger. logAll runs the native heap
 * report first and then the Java heap report. Each report divides byte counts by 1024, so values
 * show as whole kilobytes.
 */
package com.rentavik.lib.util;

import android.os.Debug;

import com.rentavik.lib.constants.Constants;

/**
 * Logs heap memory properties in debug mode.
 */
public final class Utils$DebugWrapper {
    /**
     * Log tag for debug wrapper logs.
     */
    private final String mLogTag;

    private Utils$DebugWrapper(String logTag) {
        mLogTag = logTag;
    }

    public static Utils$DebugWrapper getDebugger(String logTag) {
        return new Utils$DebugWrapper(logTag);
    }

    /**
     * magic number for calculatin sizes.
     */
    private static final int BYTES_IN_KB = 1024;

    /**
     * Method to show Native heap memory properties.
     */
    public final void logNativeHeap() {
        // When the flag is false, the call does nothing, so callers need no guard of their own.
        if (Constants.IS_DEBUG_MODE) {
            // Integer division truncates: a 1,500,000-byte heap logs as 1464 KB.
            Long nativeSize = Debug.getNativeHeapSize() / BYTES_IN_KB;
            String message = String.format(" - Native heap size: %d KB", nativeSize);
            Utils.LOG.logDebug(mLogTag, message);
            nativeSize = Debug.getNativeHeapAllocatedSize() / BYTES_IN_KB;
            message = String.format(" - Native heap allocated size: %d KB", nativeSize);
            Utils.LOG.logDebug(mLogTag, message);
        }
    }

    public final void logAll() {
        logNativeHeap();
        logJavaHeap();
    }

    /**
     * Method to show Java heap memory properties.
     */
    public final void logJavaHeap() {
        if (Constants.IS_DEBUG_MODE) {
            Runtime rt = Runtime.getRuntime();
            // maxMemory is the limit the runtime may grow to, while totalMemory below is what it
            // holds now.
            Long javaSize = rt.maxMemory() / BYTES_IN_KB;
            String message = String.format(" - Dalvik max heap size: %d KB", javaSize);
            Utils.LOG.logDebug(mLogTag, message);
            javaSize = rt.totalMemory() / BYTES_IN_KB;
            message = String.format(" - Dalvik heap size: %d KB", javaSize);
            Utils.LOG.logDebug(mLogTag, message);
        }
    }
}
