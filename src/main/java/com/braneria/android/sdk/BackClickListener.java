/*
 * Click handler for the in-ad browser's back button; each click moves the held web view back one
 * page in its history.
 */
package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebView;

/**
 * for browser back button
 */
final class BackClickListener implements android.view.View.OnClickListener {

  private final WebView webView;

  BackClickListener(AdView adView, WebView webView) {
    this.webView = webView;
  }

  @Override
  public final void onClick(View view) {
    AdView.log.debug("onClick(done)");
    webView.goBack();
  }

}
