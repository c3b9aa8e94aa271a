/*
 * Posts a form-encoded download confirmation to CONFIRM_DOWNLOAD_URI on the given host.
 * tryToConnect builds the form from the context and device id, sends it, and returns the body as a
 * UTF-8 string. It returns null if the context is gone or the request fails. convertServerResponse
 * passes the body to the callback once, then drops the callback.
 */
package com.rentavik.lib.downloadtracker;

import android.content.Context;

import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.IRequestCallback;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Request implementation to confirm a download to Rentavik server.
 */
public class TrackDownloadRequest extends AbortableAsyncTask {
    /**
     * Confirm download router.
     */
    private static final String CONFIRM_DOWNLOAD_URI = "/scripts/ConfirmDownload.aspx";

    /** special logger. */
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Held weakly; once the Context is collected, tryToConnect returns null without contacting the
     * server.
     */
    private final WeakReference mContext;

    private final String mDeviceId;
    
    private IRequestCallback mCallback;

    public TrackDownloadRequest(final String host,
            final Context context, final String deviceid) {
        super(CONFIRM_DOWNLOAD_URI, host);
        this.mDeviceId = deviceid;
        mContext = new WeakReference(context);
        setContentType("application/x-www-form-urlencoded");
    }

    private static UrlEncodedFormEntity createDataToPost(final Context context, final String deviceId)
            throws UnsupportedEncodingException {

        // Only the posted deviceId field is padded; the token does not include the device id.
        String validDeviceId = fixIdentifier(deviceId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        // The bean gets the real package before calculateToken, so the token signs it. Version,
        // distribution and host keep the bean's defaults.
        DownloadTrackingBean dtm = new DownloadTrackingBean();
        params.add(new BasicNameValuePair("deviceId", validDeviceId));
        params.add(new BasicNameValuePair("bundleId", Utils.getAppPackage(context)));
        dtm.setBundleId(Utils.getAppPackage(context));
        params.add(new BasicNameValuePair("version", dtm.getVersion()));
        params.add(new BasicNameValuePair("distribution", dtm.getDistribution().toString()));
        params.add(new BasicNameValuePair("host", dtm.getHost()));
        params.add(new BasicNameValuePair("token", dtm.calculateToken()));
        // Both encrypted ids are computed from the context by Utils, not from mDeviceId.
        params.add(new BasicNameValuePair("encDevId", Utils
                .encryptedDeviceId(context)));
        params.add(new BasicNameValuePair("encAndroidId", Utils
                .encryptedAndroidId(context)));

        // Logs the whole encoded form, token included, at debug level.
        LOG.logDebug("RentavikRequestTask",
                "Download track data to post is {0}",
                URLEncodedUtils.format(params, HTTP.UTF_8));

        return new UrlEncodedFormEntity(params, HTTP.UTF_8);
    }

    /**
     * Fix the device ID to make it an even length string by appending "0"
     * if the length is odd.
     * 
     * @param deviceID
     *            String to be fixed
     * @return The padded string.
     */
    private static String fixIdentifier(final String deviceID) {
        // For example, "12345" becomes "123450", while "1234" is returned unchanged.
        if (deviceID.length() % 2 != 0) {
            return deviceID + "0";
        } else {
            return deviceID;
        }
    }

    @Override
    protected String convertServerResponse(final String response) {
        // The callback is cleared after the call, so a repeated conversion does not notify it a
        // second time.
        if (mCallback != null) {
            mCallback.onSuccessInBackground(response);
        }
        mCallback = null;
        return response;
    }

    @Override
    protected String tryToConnect(final HttpHost host, final HttpPost httpRequest) {
        String result = null;
        Context context;

        // Returns null with no network call when the Context has been collected.
        if ((context = (Context) mContext.get()) == null) {
            return result;
        }

        try {
            HttpClient client = Utils.getClient();
            // The form is rebuilt and attached on each call, so a retried request posts fresh
            // values.
            httpRequest.setEntity(createDataToPost(context, mDeviceId));
            HttpResponse response = client.execute(host, httpRequest);

            // read the results
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity, HTTP.UTF_8);
            LOG.logInfo("RentavikRequestTask",
                    "Download track result is {0}", result);
        } catch (ClientProtocolException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
            // Each failure is logged with its message only, and null is returned instead of a
            // partial body.
            result = null;
        } catch (UnsupportedEncodingException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
            result = null;
        } catch (IOException e) {
            LOG.logError("RentavikRequestTask", e.getMessage());
            result = null;
        }
        return result;
    }

    public IRequestCallback getCallback() {
        return mCallback;
    }
    public void setCallback(IRequestCallback callback) {
        this.mCallback = callback;
    }
}
