/*
 * In the background step it lowers the thread priority, remembers the worker thread and its name,
 * and installs BackgroundUncaughtExceptionHandler. While that thread is known, setHost, setUri and
 * setRentavikViewId rename it, and onPostExecute restores the saved name. Subclasses must call
 * super.doInBackground before super.onPostExecute, or the latter throws NullPointerException.
 */
package com.rentavik.lib.network.request;

import android.os.AsyncTask;

import com.rentavik.lib.exception.BackgroundUncaughtExceptionHandler;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Base class for tasks that need thread naming and a custom uncaught exception handler.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private static final String TAG = SafeAsyncTask.class.getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private String mHost;
    private String mUri;
    private String mRentavikViewId;
    /* like a temp variable which will hold the original name of the thread */
    private String mOriginalName;
    private Thread mWorkerThread;

    @Override
    protected Result doInBackground(final Params[] params) {
        // Re-types the params array so the Void overload below runs.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, Void[].class));
    }

    /**
     * Always returns null; subclasses compute their own result after calling this.
     */
    protected Result doInBackground(final Void... params) {
        Utils.lowerCurrentThreadPriority();
        mWorkerThread = Thread.currentThread();
        mOriginalName = mWorkerThread.getName();

        // The handler is not removed in onPostExecute, so it stays on the pooled thread after the
        // task ends.
        mWorkerThread.setUncaughtExceptionHandler(new BackgroundUncaughtExceptionHandler());
        LOG.logDebug(TAG, "Custom uncaughtExceptionHandler has been set.");

        return null;
    }

    // restores the original name of the worker thread
    @Override
    protected void onPostExecute(final Result result) {
        // Runs on the UI thread and renames the background thread back to the name saved when the
        // task started.
        mWorkerThread.setName(mOriginalName);
        mWorkerThread = null;
    }

    protected String getHost() {
        return mHost;
    }

    protected void setHost(final String host) {
        mHost = host;
        setThreadName();
    }

    protected String getUri() {
        return mUri;
    }

    protected void setUri(final String uri) {
        mUri = uri;
        setThreadName();
    }

    /**
     * Values set before doInBackground only take effect at the next setter call. For example, view
     * id "Main", host "h" and no uri give "Main Host: h, Uri: null".
     */
    private void setThreadName() {
        if (mWorkerThread != null) {
            mWorkerThread.setName(mRentavikViewId + " Host: " + mHost + ", Uri: " + mUri);
        }
    }

    protected String getRentavikViewId() {
        return mRentavikViewId;
    }

    protected void setRentavikViewId(final String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
        setThreadName();
    }

}
