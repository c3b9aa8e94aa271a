/*
 * Wraps an optional VideoView to control playback position in seconds; with no view attached,
 * seeks and listener calls are ignored and the last position read is returned.
 */
package com.braneria.android.sdk;

import android.media.MediaPlayer;
import android.widget.VideoView;

class VideoController {

  private VideoView videoView;

  /** the last known playback position, in seconds */
  private float currentTime = 0;

  public void setCurrentTime(float currentTime) {
    if (videoView != null) {
      // Seconds become rounded milliseconds, so 2.5 seeks to 2500; the cached field is not updated
      // here.
      videoView.seekTo(Math.round(currentTime * 1000));
    }
  }

  public float getCurrentTime() {
    if (videoView == null) {
      return currentTime;
    }

    // Caches the position so it is still returned after setVideoView(null).
    return currentTime = ((float) videoView.getCurrentPosition()) / 1000;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
    if (videoView != null) {
      videoView.setOnCompletionListener(onCompletionListener);
    }
  }

  final void setVideoView(VideoView videoView) {
    this.videoView = videoView;
  }
}
