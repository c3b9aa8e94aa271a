/*
 * Runnable that points the SDK web view with the given id at a URL. It stops any load still in
 * progress first so the two do not overlap.
 */
package com.braneria.android.sdk;

import android.webkit.WebView;

final class LoadUrlRunnable implements Runnable {
  private final int webViewId;
  private final String url;

  LoadUrlRunnable(BridgeLib bridge, int webViewId, String url) {
    this.webViewId = webViewId;
    this.url = url;
  }

  @Override
  public final void run() {
    GSSDKImpl sdk = GSSDKImpl.getInstance();

    WebView webView = sdk.getWebView(webViewId, true);

    // cancel any previous load
    webView.stopLoading();
    webView.loadUrl(url);
  }
}
