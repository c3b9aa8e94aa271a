/*
 * Background thread that sends an HTTP POST with the given body and with headers read from a JSON
 * object. It passes the response body to the success callback via bridge.execJavascript, as a JSON
 * string built with encodeResponse. JSON, I/O and argument failures each go to the error callback
 * with a prefix naming the kind.
 */
package com.braneria.android.sdk;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

final class PostUrlThread extends Thread {
  private final int callbackId;
  private final String url;
  private final String headersJson;
  private final String body;
  private final boolean encodeResponse;
  private final String successCallback;
  private final String errorCallback;

  private BridgeLib bridge;

  PostUrlThread(BridgeLib bridge, int callbackId, String url, String headersJson, String body,
      boolean encodeResponse, String successCallback, String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.url = url;
    this.headersJson = headersJson;
    this.body = body;
    this.encodeResponse = encodeResponse;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    try {
      BridgeLib.log.verbose("starting postUrl(%d, %s, %s, %s, %b, %s, %s)", callbackId, url, headersJson, body,
          encodeResponse, successCallback, errorCallback);

      HttpPost req = new HttpPost(url);

      req.setEntity(new StringEntity(body));

      // headersJson must parse as a JSON object; e.g. {"Accept":"text/plain"} yields the header
      // Accept: text/plain. Otherwise JSONException ends the run before any request is sent.
      JSONObject headers = new JSONObject(headersJson);
      Iterator<?> headerKeys = headers.keys();
      while (headerKeys.hasNext()) {
        String headerKey = (String) headerKeys.next();
        // setHeader replaces any header of the same name already on the request.
        req.setHeader(headerKey, headers.getString(headerKey));
      }

      HttpResponse response = bridge.createHttpClient().execute(req);
      // Any status of 300 or above makes BasicResponseHandler throw HttpResponseException, an
      // IOException, so it reaches the I/O branch.
      String resultBody = (new BasicResponseHandler()).handleResponse(response);
      bridge.execJavascript(callbackId, successCallback, Util.toJsonString(resultBody, encodeResponse));
    } catch (JSONException ex) {
      BridgeLib.log.error("postUrl(%s) response invalid: %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("JSON exception: " + ex, false));
    } catch (IOException ex) {
      BridgeLib.log.warn("postUrl(%s) failed due to %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("IO exception: " + ex, false));
    } catch (IllegalArgumentException ex) {
      // Raised, for example, when HttpPost cannot parse the URL.
      BridgeLib.log.error("postUrl(%s) request invalid: %s", url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("Illegal argument: " + ex, false));
    }

  }
}
