/*
 * Background thread that performs an HTTP GET. It passes the response body to the page's success
 * callback through bridge.execJavascript, as a JSON string built with encodeResponse. Failures go
 * to the error callback under the same callbackId.
 */
package com.braneria.android.sdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

final class GetUrlThread extends Thread {
  private final int callbackId;
  private final String url;
  private final boolean encodeResponse;
  private final String successCallback;
  private final String errorCallback;

  private BridgeLib bridge;

  GetUrlThread(BridgeLib bridge, int callbackId, String url, boolean encodeResponse, String successCallback,
      String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.url = url;
    this.encodeResponse = encodeResponse;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    try {
      BridgeLib.log.verbose("starting getUrl(%d, %s, %b, %s, %s)", callbackId, url, encodeResponse,
          successCallback, errorCallback);

      HttpGet req = new HttpGet(url);

      HttpResponse response = bridge.createHttpClient().execute(req);
      // BasicResponseHandler throws HttpResponseException, an IOException, for any status of 300
      // or above. Such responses therefore reach the error callback instead of yielding a body.
      String body = (new BasicResponseHandler()).handleResponse(response);
      bridge.execJavascript(callbackId, successCallback, Util.toJsonString(body, encodeResponse));
    } catch (IOException ex) {
      BridgeLib.log.warn("getUrl(%s) failed due to %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("IO exception: " + ex, false));
    } catch (IllegalArgumentException ex) {
      BridgeLib.log.warn("getUrl(%s) failed due to %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("IO exception: " + ex, false));
    }

  }
}
