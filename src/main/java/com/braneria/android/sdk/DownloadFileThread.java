/*
 * Background thread that fetches a URL with HTTP GET and stores the response body through
 * AdContentProvider under filePath. It reports back to the page through bridge.execJavascript
 * under callbackId. The success callback gets the stored file's URI as a JSON string, and the
 * error callback gets a message. Status, write and I/O failures all end in the error callback.
 */
package com.braneria.android.sdk;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

final class DownloadFileThread extends Thread {
  private final int callbackId;
  private final String filePath;
  private final String url;
  private final String successCallback;
  private final String errorCallback;

  private BridgeLib bridge;

  DownloadFileThread(BridgeLib bridge, int callbackId, String filePath, String url,
      String successCallback, String errorCallback) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.filePath = filePath;
    this.url = url;
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;
  }

  @Override
  public final void run() {
    InputStream input = null;
    BridgeLib.log.verbose("starting writeFileWithUrl(%d, %s, %s, %s, %s)", callbackId, filePath, url,
        successCallback, errorCallback);

    try {
      HttpGet req = new HttpGet(url);
      HttpResponse response = bridge.createHttpClient().execute(req);
      int statusCode = response.getStatusLine().getStatusCode();
      // Only 200 counts as success. Any other status, including other 2xx codes, goes to the error
      // callback as "statusCode: N" and the body is never read.
      if (statusCode != HttpStatus.SC_OK) {
        BridgeLib.log.warn("writeFileWithUrl(%s) response status: %d", url, statusCode);
        bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("statusCode: " + statusCode, false));
        return;
      }

      HttpEntity entity = response.getEntity();
      input = entity.getContent();
      // The body is streamed straight into the provider and recorded as text/html whatever was
      // downloaded. A null URI means the write failed.
      Uri uri = AdContentProvider.getInstance().writeFile(filePath, input, "text/html");
      if (uri == null) {
        BridgeLib.log.warn("writeFileWithUrl(%s, %s) file write failed", filePath, url);
        bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("file write failed", false));
        return;
      }
      bridge.execJavascript(callbackId, successCallback, Util.toJsonString(uri.toString(), false));
    } catch (IOException | IllegalArgumentException ex) {
      BridgeLib.log.warn("writeFileWithUrl(%s, %s) failed due to %s", filePath, url, ex);
      bridge.execJavascript(callbackId, errorCallback, Util.toJsonString("file write failed: " + ex, false));
    } finally {
      // Closing here also covers the early returns. The stream is still null when the request
      // failed before the body was opened.
      Util.closeQuietly(input);
    }

  }
}
