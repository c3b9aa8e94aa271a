/*
 * Tracks whether a banner web view's page load failed and reports the outcome to its banner view
 * when the page finishes; clicked links open outside the banner.
 */
package com.braneria.android.sdk;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * for image loads
 */
final class BannerViewClient extends WebViewClient {

  private BannerView bannerView;

  /** did the last page load fail? */
  private boolean pageFailed = false;

  BannerViewClient(BannerView bannerView) {
    this.bannerView = bannerView;
  }

  @Override
  public final void onLoadResource(WebView view, String url) {
    // loading blank.gif marks a failed ad
    if (url.contains("blank.gif")) {
      // Any resource URL containing blank.gif sets the flag, which onPageFinished reads.
      pageFailed = true;
    }
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    if (pageFailed) {
      bannerView.notifyAdFailed();
      // Reset so the next page starts as not failed; the success branch needs no reset because the
      // flag is already false there.
      pageFailed = false;
    } else {
      bannerView.notifyAdReceived();
    }
  }

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    pageFailed = true;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // Returning true stops the banner web view from navigating itself; the link opens through an
    // ACTION_VIEW intent started from the banner's context.
    bannerView.context.startActivity(intent);
    return true;
  }
}
