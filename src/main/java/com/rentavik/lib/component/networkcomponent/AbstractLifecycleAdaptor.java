package com.rentavik.lib.component.networkcomponent;

import android.os.Handler;
import android.os.Looper;

import com.rentavik.lib.util.LoggerExt;

import java.security.SecureRandom;

/**
 * Superclass for all the lifecycle handlers for adaptors. The main idea is that all the lifecycle methods should be
 * invoked in UI thread, so that it is necessary and enough just implement invokeFailImpl() and invokeSuccessImpl()
 * method for handling appropriate life-cycle events of network adaptor. When the request watchdog reports a timeout,
 * the fail method will be invoked.
 * 
 *
 */
public abstract class AbstractLifecycleAdaptor implements IThirdPartyLifecycle {

    /**
     * Shared by all instances. It only draws the random instance code that tells instances apart
     * in log tags.
     */
    protected static final SecureRandom SECURE_RANDOM = new SecureRandom();

    final static LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Log tag, replaced in the constructor with the passed tag and the instance code.
     */
    String mTag = "AbstractLifecycleAdaptor";

    private final Integer mInstanceCode = SECURE_RANDOM.nextInt();

    /**
     * Main thread handler made available to user.
     */
    final Handler mMainThread = new Handler(Looper.getMainLooper());
    private UIRunner mUiRunner;

    /**
     * volatile so a cancel() from another thread is seen by runners already posted to the main
     * thread.
     */
    private volatile boolean mCancelled;

    private final RequestWatchdog mDog;

    private String mFailedPreLogString = "Scheduling failed callback in UI thread...";

    private String mFailedPostLogString = "Failed callback execution is scheduled in UI thread...";

    public AbstractLifecycleAdaptor(String tag) {
        // The watchdog gets the raw tag, before the instance code is appended.
        mDog = new RequestWatchdog(this, tag);
        mTag = tag + " instance code: " + mInstanceCode;
    }

    /**
     * Schedules the fail callback in UI thread.
     */
    @Override
    public void fail(final Object sender, final Object ... args) {
        handle(false, sender, args);
    }

    /**
     * Schedules the success callback in UI thread.
     */
    @Override
    public void success(final Object sender, final Object ... args) {
        handle(true, sender, args);
    }

    /**
     * Success and fail both come here and are serialized on the watchdog's lock. The watchdog is
     * stopped first, then a runner is posted to the main thread. The runner skips the callback if
     * cancel() has run by the time it executes.
     */
    private void handle(final boolean success, final Object sender, final Object ... args) {
        final String threadName = Thread.currentThread().getName();

        final String localTag = mTag + " " + threadName;
        LOG.logDebug(localTag, "Current thread has dog lock - {0}", Thread.holdsLock(mDog));
        LOG.logDebug(localTag, "Attempting to accuire dog lock...");
        synchronized (mDog) {
            LOG.logDebug(localTag, "Accuired dog lock.");

            letGoDog();

            LOG.logInfo(mTag,
                        success ? "Scheduling success callback in UI thread..."
                            : mFailedPreLogString);

            // Only the latest runner is kept. cancel() removes that one from the queue, while
            // earlier runners still check isCancelled when they run.
            mUiRunner = new UIRunner(success) {

                @Override
                void doRun() {
                    if (!isCancelled()) {
                        if (success) {
                            invokeSuccessImpl(sender, args);
                        } else {
                            invokeFailImpl(sender, args);
                        }
                    }
                }
            };

            mMainThread.post(mUiRunner);

            LOG.logInfo(mTag,
                        success ? "Success callback is scheduled in UI trhead."
                            : mFailedPostLogString);
            LOG.logDebug(mTag + " " + threadName, "Released dog lock.");
        }
    }

    /**
     * Stops the request watchdog.
     */
    private void letGoDog() {
        mDog.letGo();
    }

    /**
     * Handles a fail event in UI thread. Called after {@link AbstractLifecycleAdaptor#fail(Object, Object[])}
     * unless the adaptor has been cancelled.
     * 
     * @param object
     *            is an object sent as a parameter sent in
     *            {@link AbstractLifecycleAdaptor#fail(Object, Object[])} method
     * @param objects
     *            is an array
     */
    protected abstract void invokeFailImpl(final Object object, final Object ... objects);

    /**
     * Handles a success event in UI thread. Called after {@link AbstractLifecycleAdaptor#success(Object, Object[])}
     * unless the adaptor has been cancelled.
     *
     * @param object is an object sent as a parameter sent in {@link AbstractLifecycleAdaptor#success(Object, Object[])} method
     * @param objects is an array
     */
    protected abstract void invokeSuccessImpl(final Object object, final Object ... objects);

    /**
     * Treats a request timeout as a failure.
     */
    @Override
    public final void requestTimeOut() {
        // Swaps the failure log texts before failing, so a timeout is logged differently. The
        // swapped texts remain for any later failure of this instance.
        mFailedPreLogString = "Scheduling failed by timeout request callback in UI thread...";
        mFailedPostLogString = "Failed by timeout request callback is scheduled in UI trhead.";
        // invokeFailImpl then receives a null sender and an empty args array.
        this.fail(null);
    }

    /**
     * Logs on every read while cancelled.
     */
    public boolean isCancelled() {
        if (mCancelled) {
            LOG.logDebug(mTag, "LCA is cancelled. Skip current action for it.");
        }
        return mCancelled;
    }

    /**
     * The flag is set before the queued runner is removed. A runner that has already passed its
     * isCancelled check still delivers its callback.
     */
    public void cancel() {
        mCancelled = true;
        if (mUiRunner != null) {
            mMainThread.removeCallbacks(mUiRunner);
        }
    }

    /**
     * Template class for message delivery runners.
     * 
     *  
     */
    abstract class UIRunner implements Runnable {

        private final boolean mSuccess;

        /**
         * @param success
         *            denotes the type of handling performed in this UIRunner
         */
        UIRunner(final boolean success) {
            super();
            mSuccess = success;
        }

        @Override
        public void run() {
            LOG.logDebug(mTag,
                         "Handling {0} in UI thread...",
                         mSuccess ? "success handler" : "failed handler");

            doRun();

            LOG.logDebug(mTag,
                         "Handling of {0} in UI thread has been finished",
                         mSuccess ? "success handler" : "failed handler");

            // Removes any other queued posts of this same runner object.
            mMainThread.removeCallbacks(this);
        }

        abstract void doRun();
    }
}
