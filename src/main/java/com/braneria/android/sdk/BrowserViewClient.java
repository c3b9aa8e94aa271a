/*
 * Drives the in-ad browser's loading indicators. A page start shows the progress bar and the
 * activity's indeterminate progress. A page finish hides both and enables the back button only
 * when the held web view has history to go back to.
 */
package com.braneria.android.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * for in-ad browser
 */
final class BrowserViewClient extends WebViewClient {

  private final Button backButton;

  private final ProgressBar progressBar;

  private AdView adView;

  private final WebView webView;

  BrowserViewClient(AdView adView, ProgressBar progressBar, Button backButton, WebView webView) {
    this.adView = adView;
    this.progressBar = progressBar;
    this.backButton = backButton;
    this.webView = webView;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    AdView.log.debug("onPageFinished()");
    progressBar.setVisibility(View.GONE);
    adView.setProgressBarIndeterminateVisibility(false);
    // Checks the held webView, not the view passed to this callback.
    backButton.setEnabled(webView.canGoBack());
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    AdView.log.debug("onPageStarted()");
    adView.setProgressBarIndeterminateVisibility(true);
    progressBar.setVisibility(View.VISIBLE);
  }

}
