package com.rentavik.lib.exception;

import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lets the library hook the UI thread's uncaught exceptions while an ad loads: registered handlers
 * run first, then the handler the thread had before. cleanUp drops them and gives the thread its
 * own handler back.
 */
public final class UiExceptionHandlerManager {

    private static final Set<Thread.UncaughtExceptionHandler> HANDLERS =
            new LinkedHashSet<Thread.UncaughtExceptionHandler>();

    private static Thread.UncaughtExceptionHandler sOriginalHandler;

    private static boolean sInstalled;

    private static final Thread.UncaughtExceptionHandler DISPATCHER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(final Thread thread, final Throwable throwable) {
            final List<Thread.UncaughtExceptionHandler> handlers;
            final Thread.UncaughtExceptionHandler original;
            synchronized (UiExceptionHandlerManager.class) {
                handlers = new ArrayList<Thread.UncaughtExceptionHandler>(HANDLERS);
                original = sOriginalHandler;
            }
            for (final Thread.UncaughtExceptionHandler handler : handlers) {
                try {
                    handler.uncaughtException(thread, throwable);
                } catch (final Throwable ignored) {
                    // one failing dump must not hide the original exception
                }
            }
            if (original != null) {
                original.uncaughtException(thread, throwable);
            }
        }
    };

    private UiExceptionHandlerManager() {
    }

    /**
     * A handler equal to one already registered replaces it.
     */
    public static synchronized void registerHandler(final Thread.UncaughtExceptionHandler handler) {
        HANDLERS.remove(handler);
        HANDLERS.add(handler);
        if (!sInstalled) {
            final Thread uiThread = Looper.getMainLooper().getThread();
            sOriginalHandler = uiThread.getUncaughtExceptionHandler();
            uiThread.setUncaughtExceptionHandler(DISPATCHER);
            sInstalled = true;
        }
    }

    public static synchronized void cleanUp() {
        HANDLERS.clear();
        if (sInstalled) {
            final Thread uiThread = Looper.getMainLooper().getThread();
            if (uiThread.getUncaughtExceptionHandler() == DISPATCHER) {
                uiThread.setUncaughtExceptionHandler(sOriginalHandler);
            }
            sOriginalHandler = null;
            sInstalled = false;
        }
    }
}
