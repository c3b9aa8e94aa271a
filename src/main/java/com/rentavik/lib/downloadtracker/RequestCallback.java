/*
 * Handles the download tracking response. On success, unless the reply is the error marker, it
 * writes a marker file named after the device id. On success or on no connection, it clears
 * DownloadTrackingManager's in-progress flag so a later call can try again. The marker file's
 * presence is what DownloadTrackingManager checks to skip sending.
 */
package com.rentavik.lib.downloadtracker;

import android.content.Context;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

class RequestCallback extends DefaultRequestCallback {
    /**
     * Held weakly so a pending request does not keep the Context alive; if the Context has been
     * collected, no file is written.
     */
    private final WeakReference mContext;
    private final String mFileName;
    private static final String DNL_ERR_DB = "DNL_ERR_DB";

    RequestCallback(final Context context, final String fileName) {
        super();
        mContext = new WeakReference(context);
        mFileName = fileName;
    }

    @Override
    public void onSuccessInBackground(final Object serverResponse) {
        // Routes the untyped response to the String overload below.
        onSuccessInBackground((String) serverResponse);
    }

    public void onSuccessInBackground(final String serverResponse) {
        Context innerContext = (Context) mContext.get();
        // A DNL_ERR_DB reply writes no file, so the next sendDTRequestIfNeeded sends again.
        if (innerContext != null && !DNL_ERR_DB.equals(serverResponse)) {
            writeFile(mFileName, innerContext);
        }
        // The flag is cleared after the write, so a new request cannot start before the marker
        // file exists.
        DownloadTrackingManager.sDownloadInProgress = false;
    }

    @Override
    public void onNoConnection() {
        DownloadTrackingManager.sDownloadInProgress = false;
    }

    /**
     * Write device to a file so we don't send request again.
     * 
     * @param deviceid
     *            - device id to save to a file.
     * @param cntx
     *            - application context.
     */
    private static void writeFile(final String deviceid, final Context cntx) {

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE creates the file in app storage, or replaces an existing one.
            fos = cntx
                    .openFileOutput(deviceid, Context.MODE_PRIVATE);

            OutputStreamWriter osw = new OutputStreamWriter(fos);

            // just random data
            osw.write(String.valueOf(Math.random()));

            osw.flush();
            osw.close();
        } catch (FileNotFoundException fnf) {
            // sLog is assigned by sendDTRequestIfNeeded before any request is made, so it is set
            // by the time this callback runs.
            DownloadTrackingManager.sLog.logThrowable(
                    DownloadTrackingManager.TAG, fnf);
        } catch (IOException ioe) {
            DownloadTrackingManager.sLog.logThrowable(
                    DownloadTrackingManager.TAG, ioe);
        } finally {
            // Closes the stream on the exception path too, where osw.close was never reached.
            Utils.closeStream(fos);
        }
    }
}
