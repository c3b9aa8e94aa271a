package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.util.LoggerExt;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One-shot timer per request. Unless letGo() runs first, the lifecycle listener gets
 * requestTimeOut() after twice the connect timeout.
 */
final class RequestWatchdog {

    static final LoggerExt LOG = LoggerExt.getInstance();

    private static final int MAXIMUM_PARALLEL_THREADS = 2;

    /**
     * Shared by all watchdogs. At most two timeouts run at once; later ones wait for a free
     * thread.
     */
    private static final ScheduledExecutorService DOG_POUND = Executors
            .newScheduledThreadPool(MAXIMUM_PARALLEL_THREADS);

    private ScheduledFuture mPendingWatchDog;

    boolean mLetGo;

    String mTag = "RequestWatchdog";

    final Object mSelf = this;

    final IThirdPartyLifecycle mLifecycleListener;

    RequestWatchdog(IThirdPartyLifecycle watcher, String parentId) {
        mTag = "Watchdog for " + parentId;
        mLifecycleListener = watcher;
        watch();
    }

    private void watch() {
        // Example: a 10000 ms connect timeout gives a 20000 ms watch.
        final int timeout = TimeoutManager.getConnectTimeout() * 2;
        LOG.logInfo(mTag, "Start watching the request... Timeout is {0} ms.",
                timeout);
        mPendingWatchDog = DOG_POUND.schedule(new RequestWatchdog$WatchDog(this), timeout,
                TimeUnit.MILLISECONDS);
    }

    final void letGo() {
        synchronized (mSelf) {
            // mLetGo is set under the same lock the timeout task takes. Once letGo() returns, the
            // callback cannot fire, and repeated calls do nothing.
            if (mPendingWatchDog != null && !mLetGo) {
                LOG.logDebug(mTag, "Letting go dog...");
                mLetGo = true;
                mPendingWatchDog.cancel(true);
                LOG.logDebug(mTag, "Dog was let go.");
            }
        }
    }

    /**
     * Only affects later log lines here. The scheduled task copied the tag when it was created.
     */
    final void setTag(String tag) {
        mTag = tag;
    }
}
