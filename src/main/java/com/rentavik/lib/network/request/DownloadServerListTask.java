/*
 * POSTs to a host and returns the response body as UTF-8 text for HTTP 200, or null for any other
 * status. Unlike the base task, it never attaches a body from getDataToPost and sets no response
 * length limit. Exceptions thrown here reach tryToConnect in RentavikRequestTask, which logs them
 * and yields null.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.util.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

final class DownloadServerListTask extends RentavikRequestTask {

    DownloadServerListTask(final ICookieRequest request, final String url, final Class targerClass, final String rentavikViewId) {
        super(request, url, targerClass, rentavikViewId);
        // Turns off the base class's second-level server option for this download.
        setShouldUseSecondLevelServers(false);
    }

    /**
     * Sends the post exactly as prepared by the caller; a non-200 status is logged with the host
     * name and returned as null.
     */
    final protected String handleConnectLogic(final HttpHost host, final HttpPost post) throws IOException {
        String result;

        final HttpResponse response = Utils.getClient().execute(host, post);
        final int httpStatusCode = response.getStatusLine().getStatusCode();
        if (httpStatusCode != HttpStatus.SC_OK) {
            LOG.logError(RentavikRequestTask.class.getSimpleName(), "Request to {0} has finished with {1} http status.", host.getHostName(), String.valueOf(httpStatusCode));
            result = null;
        } else {
            final HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity, HTTP.UTF_8);
            LOG.logDebug(RentavikRequestTask.class.getSimpleName(), "Raw response data : {0}", result);
        }
        return result;
    }

}
