/*
 * Runnable that loads an HTML string into the SDK web view with the given id, stopping any load in
 * progress first.
 */
package com.braneria.android.sdk;

import android.webkit.WebView;

final class LoadDataRunnable implements Runnable {
  private final int webViewId;

  private final String data;

  LoadDataRunnable(BridgeLib bridge, int webViewId, String data) {
    this.webViewId = webViewId;
    this.data = data;
  }

  @Override
  public final void run() {
    GSSDKImpl sdk = GSSDKImpl.getInstance();

    WebView webView = sdk.getWebView(webViewId, true);

    // cancel any previous load
    webView.stopLoading();

    // A null MIME type makes WebView default to text/html, and the string is read as UTF-8.
    webView.loadDataWithBaseURL(null, data, null, "utf-8", null);
  }

}
