/*
 * Arms a one-shot timeout for a third-party ad request as soon as it is constructed, and calls
 * requestTimeOut() on the lifecycle listener if nobody calls letGo() first. A single two-thread
 * scheduler is shared by all watchdogs. Whether the timeout or letGo() runs first, both take the
 * lock on mSelf and test or set mLetGo, so the timeout callback runs at most once and never after
 * letGo() has finished. The scheduled task holds its owner only through a weak reference, so a
 * watchdog that is no longer referenced can be collected and its timeout is then skipped.
 */
package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class RequestWatchdog {

    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * The thread count is the upper bound on how many timeout callbacks can run at the same time
     * across all watchdogs.
     */
    private static final int MAXIMUM_PARALLEL_THREADS = 2;

    private static final ScheduledExecutorService DOG_POUND = Executors
            .newScheduledThreadPool(MAXIMUM_PARALLEL_THREADS);

    private ScheduledFuture mPendingWatchDog;

    /**
     * Set to true only under the mSelf lock in letGo(). WatchDog.run() reads it under the same
     * lock to decide whether the timeout still applies.
     */
    boolean mLetGo;

    String mTag = "RequestWatchdog";

    /**
     * The monitor shared by letGo() and WatchDog.run(). It is the watchdog itself, exposed under a
     * field name the nested task can reach.
     */
    final Object mSelf = this;

    final IThirdPartyLifecycle mLifecycleListener;

    RequestWatchdog(IThirdPartyLifecycle watcher, String parentId) {
        mTag = "Watchdog for " + parentId;
        mLifecycleListener = watcher;
        // Scheduling starts inside the constructor, so the countdown begins at creation. There is
        // no separate start call.
        watch();
    }

    private void watch() {
        // The timeout is twice the connect timeout. For example, a 10000 ms connect timeout gives
        // a 20000 ms delay.
        final int timeout = TimeoutManager.getConnectTimeout() * 2;
        LOG.logInfo(mTag, "Start watching the request... Timeout is {0} ms.",
                timeout);
        mPendingWatchDog = DOG_POUND.schedule(new WatchDog(this), timeout,
                TimeUnit.MILLISECONDS);
    }

    final void letGo() {
        synchronized (mSelf) {
            if (mPendingWatchDog != null && !mLetGo) {
                LOG.logDebug(mTag, "Letting go dog...");
                mLetGo = true;
                // cancel(true) stops a callback that has not started yet. If run() is already
                // waiting on the lock, mLetGo being true makes it log and skip the listener
                // instead.
                mPendingWatchDog.cancel(true);
                LOG.logDebug(mTag, "Dog was let go.");
            }
        }
    }

    /**
     * The scheduled WatchDog copied mTag when it was created, so a tag set here does not change
     * that task's thread name or log tag.
     */
    final void setTag(String tag) {
        mTag = tag;
    }

    /**
     * The daemon, that controls the timeouts of the ad requests.
     */
    static class WatchDog implements Runnable {

        /**
         * A weak reference so that a pending task does not keep the watchdog, and through it the
         * listener, alive until the delay ends.
         */
        private final WeakReference mWatchRequest;

        private final String mTag;

        WatchDog(RequestWatchdog spy) {
            mWatchRequest = new WeakReference(spy);
            mTag = spy.mTag;
        }

        @Override
        public void run() {
            final RequestWatchdog spy = (RequestWatchdog) mWatchRequest.get();
            if (spy != null) {
                // The pooled thread is renamed and given a lower priority here, so later tasks on
                // that pool thread keep these settings until they rename it again.
                Utils.lowerCurrentThreadPriority();
                Thread.currentThread().setName(mTag);
                RequestWatchdog.LOG.logDebug(mTag, "Attempting to accuire dog lock...");
                synchronized (spy.mSelf) {
                    RequestWatchdog.LOG.logDebug(mTag, "Accuired dog lock.");
                    if (!spy.mLetGo) {
                        RequestWatchdog.LOG.logWarning(mTag, "Third parties request timed out!");
                        spy.mLifecycleListener.requestTimeOut();
                    } else {
                        RequestWatchdog.LOG.logDebug(mTag,
                                "Ignoring timeout callback because component was"
                                        + " handled already.");
                    }
                }
            } else {
                RequestWatchdog.LOG.logDebug(mTag, "Context has been garbage collected");
            }
        }
    }
}
