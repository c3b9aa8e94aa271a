/*
 * Background boot step that asks the ad server whether a newer client script exists, stores and
 * loads it if so, and otherwise loads the current one unless the caller already did. It shares the
 * SDK's lock with other boot threads, so only one request sequence runs at a time. It records the
 * boot time. If all ten attempts fail, it clears the stored server URL property.
 */
package com.braneria.android.sdk;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class BootInitThread extends Thread {

  /**
   * True when the caller has already loaded the client into the boot web view, so an unchanged
   * version is not loaded a second time.
   */
  private final boolean forceLoad;

  private GSSDKImpl sdk;

  BootInitThread(GSSDKImpl sdk, boolean forceLoad) {
    this.sdk = sdk;
    this.forceLoad = forceLoad;
  }

  @Override
  public final void run() {
    GSSDKImpl.log.debug("starting bootInit() thread");

    // if we can't get a lock, another bootInit is running
    try {
      // Waits at most 10 ms; if another boot holds the lock, this thread exits without changing
      // bootTime.
      if (!sdk.lock.tryLock(10, TimeUnit.MILLISECONDS)) {
        GSSDKImpl.log.info("Ignoring concurrent boot request");
        return;
      }
    } catch (InterruptedException e) {
      GSSDKImpl.log.warn("bootInit tryLock interrupted");
      return;
    }

    // Stamped even if every attempt below fails, so GSSDKImpl's interval check counts this run as
    // the latest boot.
    GSSDKImpl.bootTime = System.currentTimeMillis();

    boolean success = false;
    try {
      // The stored property wins, then the braneria.adBridgeUrl system property, then the built-in
      // URL.
      String baseUrl = sdk.bridge.getPropertyWithDefault(BridgeLib.ADBRIDGE_URL_PROP, System.getProperty("braneria.adBridgeUrl", "http://ads2.adbridge.example/AdBridgeServer"));
      String clientVersion = sdk.bridge.getPropertyWithDefault(BridgeLib.CLIENT_VERSION_PROP, BridgeLib.DEFAULT_CLIENT_VERSION);

      // build the req_js request url
      String reqJsUrl = String.format("%s/req_js.htm?pubappid=%s&deviceid=%s&userid=%s&hostversion=%s&clientversion=%s", baseUrl, sdk.appId,
          Util.getUserAgent(), Util.getDeviceId(sdk.context), GSSDKImpl.SDK_VERSION, clientVersion);

      // 10 retry attempts
      for (int i = 0; i < 10; i++) {
        GSSDKImpl.log.info("boot initialization attempt #%d", i);
        // A null response counts as a failed attempt; the loop moves on at once with no delay
        // between attempts.
        String response = sdk.bridge.getUrl(reqJsUrl);
        if (response == null) {
          GSSDKImpl.log.warn("req_js request failed");
          continue;
        }

        // process the req_js response; if failure, then continue
        JSONObject responseJs;
        JSONObject clientResponseJs;
        try {
          responseJs = new JSONObject(response);
          String status = responseJs.getString("status");
          if (!"AllOkay".equalsIgnoreCase(status)) {
            GSSDKImpl.log.warn("req_js response status bad: %s", status);
            continue;
          }
          // Missing keys throw JSONException, which the catch below treats as a badly formatted
          // response.
          clientResponseJs = responseJs.getJSONObject("content").getJSONObject("clientResponse");
          String source = clientResponseJs.getString("source");

          // if no source was provided, then versions are the same
          if (source.length() == 0) {
            GSSDKImpl.log.info("client version is current: " + clientVersion);
            if (!forceLoad) {
              sdk.loadClient(sdk.bootWebView);
            }
            success = true;
            break;
          }

          // otherwise, this is a new version
          String newClientVersion = clientResponseJs.getString("clientVersion");
          GSSDKImpl.log.info("new client version: %s", newClientVersion);
          // The stored version is sent as clientversion in the next boot's request.
          sdk.bridge.setProperty(BridgeLib.CLIENT_VERSION_PROP, newClientVersion);
          // A null URI means the write failed; the loop then logs the failure and sends the
          // request again.
          Uri clientUri = AdContentProvider.getInstance().writeFile(BridgeLib.CLIENT_JS_FILENAME, source.getBytes(), "text/html");
          if (clientUri != null) {
            sdk.loadClient(sdk.bootWebView);
            success = true;
            break;
          }

          GSSDKImpl.log.error("failed writing client");
        } catch (JSONException e) {
          GSSDKImpl.log.warn("bad req_js response format");
          continue;
        }
      }
    } finally {
      // Released in finally so an exception inside the loop cannot leave the lock held for later
      // boots.
      sdk.lock.unlock();
    }

    // if we couldn't contact our server, then clear our adbridge url so we
    // don't waste time on it next boot
    if (!success) {
      // With the property cleared, the next boot falls back to the system property or the built-in
      // URL.
      sdk.bridge.clearProperty(BridgeLib.ADBRIDGE_URL_PROP);
    }

    GSSDKImpl.log.debug("bootInit() complete");
  }
}
