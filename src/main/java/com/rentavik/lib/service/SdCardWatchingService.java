/*
 * Tracks whether external storage is mounted and both readable and writable, and pushes that flag
 * to registered listeners. startWatching creates one instance, which registers a receiver for
 * media mount and unmount broadcasts and checks the state once right away. Every broadcast
 * rechecks and notifies all listeners. Listeners live in a static list, so they can be added
 * before watching starts; stopWatching unregisters the receiver and drops all listeners.
 */
package com.rentavik.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.rentavik.lib.util.LoggerExt;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SdCardWatchingService {

    private static final String TAG = "SdCardWatchingService";

    private static SdCardWatchingService sInstance;

    final static LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Reset to false before each check, so any state other than mounted with read and write access
     * reports unusable.
     */
    boolean mExternalStorageUsable = false;

    /**
     * Copy-on-write, so a listener may add or remove listeners during notification; the running
     * loop keeps iterating its own snapshot.
     */
    private final static List LISTENERS = new CopyOnWriteArrayList();

    private BroadcastReceiver mExternalStorageReceiver;

    private final Context mApplicationContext;

    private SdCardWatchingService(Context context) {
        mApplicationContext = context.getApplicationContext();
        startWatchingExternalStorage();
    }

    final void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        mExternalStorageUsable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdCard = Environment.getExternalStorageDirectory();
            mExternalStorageUsable = sdCard.canRead() && sdCard.canWrite();
        }

        notifyListeners();
    }

    private void notifyListeners() {
        if (!LISTENERS.isEmpty()) {
            for (Object listener : LISTENERS) {
                // The cast holds because addNotificationListener is the only way in and accepts
                // only IWatcherNotificator.
                IWatcherNotificator notificator = (IWatcherNotificator) listener;
                notificator.notifySdCardStateChanged(mExternalStorageUsable);
            }
        }
    }

    private void startWatchingExternalStorage() {
        mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LOG.logInfo(TAG, "Storage: {0}", intent.getAction());
                updateExternalStorageState();
            }
        };

        IntentFilter actionFilter = new IntentFilter();
        // Mount and unmount broadcasts carry a file: data URI, so without this scheme the filter
        // would not match them.
        actionFilter.addDataScheme("file");
        actionFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        actionFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mApplicationContext.registerReceiver(mExternalStorageReceiver, new IntentFilter(actionFilter));
        // Checking once after registering tells listeners the current state without waiting for a
        // broadcast.
        updateExternalStorageState();
    }

    private void stopWatchingExternalStorage() {
        // Unregistering a receiver twice throws IllegalArgumentException; stopWatching prevents
        // this by clearing the instance after the first call.
        mApplicationContext.unregisterReceiver(mExternalStorageReceiver);
    }

    public static void addNotificationListener(IWatcherNotificator listener) {
        if (listener != null) {
            LISTENERS.add(listener);
        } else {
            LOG.logError(TAG, "Notification listener is NULL. Can not add.");
        }
    }

    public static void removeNotificationListener(IWatcherNotificator listener) {
        if (listener != null) {
            LISTENERS.remove(listener);
        } else {
            LOG.logError(TAG, "Notification listener is NULL. Can not remove.");
        }
    }

    /**
     * Only the first call's context is used; later calls are ignored until stopWatching runs.
     */
    public static synchronized void startWatching(Context context) {
        if (sInstance == null) {
            LOG.logDebug(TAG, "Start watching after SD card state.");
            sInstance = new SdCardWatchingService(context);
        } else {
            LOG.logDebug(TAG, "Watching is in progress. Ok.");
        }
    }

    public static synchronized void stopWatching() {
        if (sInstance != null) {
            LOG.logDebug(TAG, "Stop watching SD card status.");
            sInstance.stopWatchingExternalStorage();
            // Listeners are dropped too, so they must be added again after a restart.
            LISTENERS.clear();
            sInstance = null;
        } else {
            LOG.logDebug(TAG, "Watch has already been stopped. Skip call.");
        }
    }

    public interface IWatcherNotificator {

        void notifySdCardStateChanged(boolean usable);
    }
}
