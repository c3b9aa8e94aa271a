/*
 * Close-button handler; every click asks its AdView to close through closeView.
 */
package com.braneria.android.sdk;

import android.view.View;

/**
 * for close adView
 */
final class CloseClickListener implements View.OnClickListener {

  private AdView adView;

  CloseClickListener(AdView adView) {
    this.adView = adView;
  }

  @Override
  public final void onClick(View view) {
    adView.closeView();
  }
}
