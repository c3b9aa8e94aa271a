package com.braneria.android.sdk;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

  /**
   * hides the custom view of the {@link FullscreenChromeClient} when the video
   * completes
   * 
   * @param client
   */
  VideoCompletionListener(FullscreenChromeClient client) {
    this.client = client;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    client.adView.chromeClient.onHideCustomView();
  }

  private FullscreenChromeClient client;

}
