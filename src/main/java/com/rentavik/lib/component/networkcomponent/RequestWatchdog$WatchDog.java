package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;

/**
 * The daemon, that controls the timeouts of the ad requests.
 */
class RequestWatchdog$WatchDog implements Runnable {

    /**
     * Weak, so a pending task does not keep the watchdog and its listener reachable until the
     * timeout fires.
     */
    private final WeakReference mWatchRequest;

    private final String mTag;

    RequestWatchdog$WatchDog(RequestWatchdog spy) {
        mWatchRequest = new WeakReference(spy);
        mTag = spy.mTag;
    }

    @Override
    public void run() {
        final RequestWatchdog spy = (RequestWatchdog) mWatchRequest.get();
        if (spy != null) {
            Utils.lowerCurrentThreadPriority();
            // Renames a pooled thread, so the name stays on it for later tasks.
            Thread.currentThread().setName(mTag);
            RequestWatchdog.LOG.logDebug(mTag, "Attempting to accuire dog lock...");
            // Same lock as letGo(), so checking mLetGo and calling requestTimeOut() happen
            // atomically with respect to it.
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
