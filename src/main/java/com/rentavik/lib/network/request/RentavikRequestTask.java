/*
 * Serves as the POST task for the request package. The constructor fixes the target class, picks a
 * response converter for it and stores an optional cookie request as the object to post.
 * tryToConnect delegates to handleConnectLogic, which posts the JSON from getDataToPost and
 * returns the body only for HTTP 200 under MAX_RESPONSE_LENGTH; all failures become null. The
 * callback receives a background event and then a UI event, each skipped once the task is aborted,
 * and it is released after the UI event.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.network.TimeoutManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import junit.framework.Assert;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Base class for most asynchronous requests. Posts a serialized object to the server and converts the response.
 */
class RentavikRequestTask extends AbortableAsyncTask {

    static final LoggerExt LOG = LoggerExt.getInstance();
    private static final int MAX_RESPONSE_LENGTH = 100000;
    private final Class mTartgetClass;
    private IRequestCallback mCallback;
    private String mSerializedObjectToPost;
    private IResponseConverter mResponseConverter;
    private Object mObjToPost;

    RentavikRequestTask(final ICookieRequest request, final String uri, final Class targetClass, final String rentavikViewId) {
        super(uri, rentavikViewId);
        // A null target class throws AssertionFailedError whose message names the concrete
        // subclass.
        Assert.assertNotNull("Target class to convert can not be NULL." + getClass().getCanonicalName(), targetClass);
        mTartgetClass = targetClass;
        // May be null for an unsupported class; convertServerResponse then logs the problem and
        // returns null.
        mResponseConverter = ConverterFactory.getConverter(targetClass);
        if (request != null) {
            mObjToPost = request;
            // Cookies are applied when the task is created, not when the request is sent.
            request.setValidCookies();
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        // Copies the raw array into a Void[] to reach the typed overload; a non-Void element would
        // throw ArrayStoreException.
        return doInBackground(java.util.Arrays.copyOf(params, params.length, Void[].class));
    }

    @Override
    protected String tryToConnect(final HttpHost host, final HttpPost post) {
        String result = null;

        try {
            // Every exception is logged and turned into null, so one failing host never propagates
            // an error. Both timeout types are IOException subclasses and must be caught before
            // the general Exception.
            result = handleConnectLogic(host, post);

        } catch (ConnectTimeoutException e) {
            LOG.logWarning(RentavikRequestTask.class.getSimpleName(), "Could not establish connection for {0} to {1} host", TimeoutManager.getConnectTimeout(), host.getHostName());
        } catch (SocketTimeoutException e) {
            LOG.logWarning(RentavikRequestTask.class.getSimpleName(), "Could not get response for {0} millisec from {1}", TimeoutManager.getReadimeout(), host.getHostName());
        } catch (Exception e) {
            LOG.logInfo(RentavikRequestTask.class.getSimpleName(), "Request to {0} failed.", host.getHostName());
        }
        return result;
    }

    @Override
    protected Object doInBackground(final Void... params) {
        // The background callback runs on the worker thread, before onPostExecute; a null result
        // is reported as onFailInBackground(null).
        final Object result = super.doInBackground(params);

        if (mCallback != null && !isAborted()) {
            if (result != null) {
                mCallback.onSuccessInBackground(result);
            } else {
                mCallback.onFailInBackground(null);
            }
        }
        return result;
    }

    protected String handleConnectLogic(final HttpHost host, final HttpPost post) throws IOException {
        String serverResponse = null;
        String dataToPost = getDataToPost();
        LOG.logDebug(RentavikRequestTask.class.getSimpleName(), "Request data to post to server : {0}", dataToPost);
        post.setEntity(new StringEntity(dataToPost, HTTP.UTF_8));
        final HttpResponse response = Utils.getClient().execute(host, post);
        final int httpStatusCode = response.getStatusLine().getStatusCode();
        if (httpStatusCode != HttpStatus.SC_OK) {
            LOG.logError(RentavikRequestTask.class.getSimpleName(), "Request to {0} has finished with {1} http status.", host.getHostName(), httpStatusCode);
        } else {
            final HttpEntity responseEntity = response.getEntity();
            // HttpEntity reports -1 when the length is unknown, so such bodies pass this check.
            // For example, 99999 is read, while 100000 is rejected and null is returned.
            long length = responseEntity.getContentLength();
            if (length >= MAX_RESPONSE_LENGTH) {
                LOG.logError(RentavikRequestTask.class.getSimpleName(), "Response length is too big to handle: {0}", length);
            } else {
                LOG.logDebug(RentavikRequestTask.class.getSimpleName(), "Raw response data length: {0}", length);
                serverResponse = EntityUtils.toString(responseEntity, HTTP.UTF_8);
                LOG.logDebug(RentavikRequestTask.class.getSimpleName(), "Raw response data : {0}", serverResponse);
            }
        }
        return serverResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before any background work starts.
        if (mCallback != null) {
            mCallback.preExecute();
        }
    }

    protected String getDataToPost() {
        final String result;
        if (mObjToPost != null) {
            // Serialized once and reused, so retries to other hosts post the same JSON.
            if (mSerializedObjectToPost == null) {
                mSerializedObjectToPost = Utils.toJson(mObjToPost);
            }
            result = mSerializedObjectToPost;
        } else {
            result = "";
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The callback is cleared after the UI event, so it fires at most once and getCallback
        // then returns null.
        if (mCallback != null && !isAborted()) {
            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                mCallback.onFailUi(null);
            }
            mCallback = null;
        }
        super.onPostExecute(result);
    }

    @Override
    protected Object convertServerResponse(final String rawResponse) {
        Object result;
        // A missing converter makes every response null, which callers see as a failure.
        if (mResponseConverter != null) {
            result = mResponseConverter.convertResponse(rawResponse);
        } else {
            LOG.logError(RentavikRequestTask.class.getSimpleName(), "No valid converter could be found for {0}", mTartgetClass.getCanonicalName());
            result = null;
        }
        return result;
    }

    public IRequestCallback getCallback() {
        return mCallback;
    }

    public void setCallback(final IRequestCallback callback) {
        mCallback = callback;
    }

    public Class getTartgetClass() {
        return mTartgetClass;
    }
}
