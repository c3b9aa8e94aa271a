package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

/**
 * Simple executor which makes a possibility to perform actions with some delay.
 * It can be executed again after clear() call.
 *
 */
public final class DelayedCallbackExecutor {

    /**
     * Bound to the main looper, so the callback runs on the UI thread whichever thread calls
     * execute().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCallback;
    private final long mDelay;

    /**
     * Constructor.
     *
     * @param delay
     *            - action execution delay in millis
     * @param callback
     *            - callback which will be called in the main thread
     */
    public DelayedCallbackExecutor(final long delay, final Runnable callback) {
        super();
        mDelay = delay;
        mCallback = callback;
    }

    /**
     * Constructs executor with delay = 0 millis
     *
     * @param callback
     *            - callback which will be called in the main thread
     */
    public DelayedCallbackExecutor(final Runnable callback) {
        this(0, callback);
    }

    /**
     * Method executes callback with delay
     */
    public final void execute() {
        // Each call posts again, so two calls without clear() run the callback twice.
        mHandler.postDelayed(mCallback, mDelay);
    }

    /**
     * Cancels scheduled callback execution
     */
    public final void clear() {
        // Removes every pending post of the callback. A run already in progress is not stopped.
        mHandler.removeCallbacks(mCallback);
    }

}
