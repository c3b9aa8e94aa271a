/*
 * Sends one GET to the task's uri and only logs the status line, never reading the body; every
 * path returns null, so there is no usable result. Aborting marks the task and interrupts the
 * worker thread if the request has already started.
 */
package com.rentavik.lib.network.request;

import android.util.Log;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * This class should be used only if you want to make just one simple request without any additional logic/retries/etc.
 */
public class SingleHostRequest extends AbortableAsyncTask {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private Thread mWorkerThread;

    public SingleHostRequest(final String uri, final String rentavikViewId) {
        super(uri, rentavikViewId);
    }

    @Override
    protected String tryToConnect(final HttpHost host, final HttpPost httpPost) {
        return null;
    }

    @Override
    public void abortRequest() {
        super.abortRequest();
        // mWorkerThread is set only inside makeRequest, so an abort before that point only marks
        // the task.
        if (mWorkerThread != null) {
            mWorkerThread.interrupt();
        }
    }

    @Override
    protected String makeRequest() {
        // Skipped entirely when offline or already aborted.
        if (RequestManager.isOnline() && !isAborted()) {
            final String logTag = SingleHostRequest.class.getSimpleName() + " of " + getRentavikViewId();
            mWorkerThread = Thread.currentThread();
            try {
                final String uri = getUri();
                final HttpResponse response = Utils.makeGetRequest(uri);
                LOG.logDebug(logTag, "Response code for {0} url: {1}", uri, response.getStatusLine());
            } catch (Exception e) {
                // Any failure, including one caused by the interrupt from abortRequest, is logged
                // as a warning with its stack trace.
                LOG.logWarning(logTag, Log.getStackTraceString(e));
            }
        }
        return null;
    }

    @Override
    protected Object convertServerResponse(final String incomingStrData) {
        return null;
    }

    protected Thread getWorkerThread() {
        return mWorkerThread;
    }

    protected void setWorkerThread(final Thread workerThread) {
        // Lowers that thread's priority before storing it.
        Utils.lowerThreadPriority(workerThread);
        mWorkerThread = workerThread;
    }
}
