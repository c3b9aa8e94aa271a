package com.rentavik.lib.downloadtracker;

import android.content.Context;

import com.rentavik.lib.constants.RentavikProperties;
import com.rentavik.lib.feature.dtracker.IDownloadTracker;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The class for download tracking manager in Rentavik Lib.
 * It checks the app files directory for a file named
 * like the unique device ID and sends an Http Request
 * if there is no such file yet.
 * 
 * It has interface - {@link #sendDTRequestIfNeeded(Context)}
 */
public final class DownloadTrackingManager implements IDownloadTracker {
    /**
     * Download manager TAG.
     */
    public static final String TAG = "DT manager";

    /**
     * Whether a download tracking request is in progress.
     */
    static volatile boolean sDownloadInProgress = false;

    /**
     * Static Log Ext field.
     */
    static LoggerExt sLog;

    /**
     * Checks if profile file specified device ID is exists.
     * @param fileName name of the file to check.
     * @param cntx current Application context.
     * @return true if file found.
     */
    private static boolean isFileExist(final String fileName, final Context cntx) {
        // The file is only a marker; whether it opens decides existence, and closeStream runs in
        // every case.
        FileInputStream fis = null;
        try {
            fis = cntx.openFileInput(fileName);
        } catch (FileNotFoundException fnfe) {
            return false;
        } finally {
            Utils.closeStream(fis);
        }

        // Exceptions other than FileNotFoundException propagate to the caller.
        return true;
    }

    /**
     * Sends request to Rentavik DownloadTracking server.
     * @param cntx - Application {@link Context} to get device ID from.
     */
    @Override
    public final synchronized void sendDTRequestIfNeeded(final Context cntx) {
        RentavikProperties.initProperties(cntx);
        Utils.checkIsUiThread();

        HostsProviderManager.init(cntx);

        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }

        String deviceid = Utils.getDeviceId(cntx);

        if (deviceid == null) {
            sLog.logError("DownloadTrackingManager", "Can not send download tracking request because device id is null");
        }

        // At most one request is in flight, and none is sent once the device-id file exists or
        // when the id is null. RequestCallback clears the in-progress flag when the request
        // finishes.
        if (deviceid != null && !sDownloadInProgress && !isFileExist(deviceid, cntx)) {
            sDownloadInProgress = true;
            RequestManager.makeDownloadTrackRequest(
                    cntx, deviceid, TAG, new RequestCallback(cntx, deviceid));
        }
    }
}
