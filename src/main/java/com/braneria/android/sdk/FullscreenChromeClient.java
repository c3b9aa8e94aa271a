/*
 * Chrome client that swaps the ad layout for a full-screen custom view supplied by page content,
 * and swaps back when the WebView asks to hide it. adView.customView marks a shown view: it is set
 * on show and cleared on hide. A FrameLayout whose focused child is a VideoView has that video
 * wired to the ad's video controller.
 */
package com.braneria.android.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

final class FullscreenChromeClient extends WebChromeClient {

  final AdView adView;
  private CustomViewCallback customViewCallback;

  FullscreenChromeClient(AdView adView) {
    this.adView = adView;
  }

  @Override
  public final synchronized void onHideCustomView() {
    super.onHideCustomView();

    if (adView.customView != null) {
      // reverse the onShowCustomView
      adView.videoController.setVideoView(null);
      adView.customView.setVisibility(View.GONE);
      adView.rootLayout.removeView(adView.customView);
      adView.customView = null;
      // Tells the WebView, through the callback saved on show, that its custom view is gone.
      customViewCallback.onCustomViewHidden();

      adView.adLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onShowCustomView(View view, CustomViewCallback callback) {
    super.onShowCustomView(view, callback);
    // While one view is up, a second request is declined by reporting it hidden at once.
    if (adView.customView != null) {
      // only one custom view is shown at a time
      callback.onCustomViewHidden();
      return;
    }

    adView.customView = view;
    this.customViewCallback = callback;

    if (view instanceof FrameLayout) {
      FrameLayout frame = (FrameLayout) view;
      if (frame.getFocusedChild() instanceof VideoView) {
        VideoView vid = (VideoView) frame.getFocusedChild();
        adView.videoController.setVideoView(vid);
        adView.videoController.setOnCompletionListener(new VideoCompletionListener(this));
      }
    }

    // show the custom view in place of the ad layout
    adView.rootLayout.addView(adView.customView);

    adView.adLayout.setVisibility(View.GONE);
    adView.customView.setVisibility(View.VISIBLE);
    adView.customView.bringToFront();
  }
}
