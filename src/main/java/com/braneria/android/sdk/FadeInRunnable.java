/*
 * Shows the AdView's menu panel and fades it in from fully transparent to opaque over 400 ms each
 * time it runs.
 */
package com.braneria.android.sdk;

import android.view.View;
import android.view.animation.AlphaAnimation;

final class FadeInRunnable implements Runnable {

  private AdView adView;

  FadeInRunnable(AdView adView) {
    this.adView = adView;
  }

  @Override
  public final void run() {
    AlphaAnimation animation = new AlphaAnimation(0, 1);
    animation.setDuration(400);

    adView.menuPanel.setVisibility(View.VISIBLE);
    adView.menuPanel.startAnimation(animation);
  }

}
