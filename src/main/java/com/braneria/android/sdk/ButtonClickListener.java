/*
 * Click handler for one button in the ad's button panel. It sends that button's script to the
 * display web view, then disables the panel and every child, so the whole panel takes a single
 * click.
 */
package com.braneria.android.sdk;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
  private AdView adView;
  private final String eventName;
  private final String clickData;

  ButtonClickListener(AdView adView, String eventName, String clickData) {
    this.adView = adView;
    this.eventName = eventName;
    this.clickData = clickData;
  }

  @Override
  public final void onClick(View view) {
    AdView.log.debug("onClick(%s)", eventName);

    if (adView.displayWebView == null || adView.buttonPanel == null) {
      // views are already gone
      return;
    }

    // The panel's enabled flag is the one-shot gate. A later click on any sibling finds it false
    // and does nothing.
    if (adView.buttonPanel.isEnabled()) {
      adView.displayWebView.executeScript(clickData);

      // disable the entire panel
      adView.buttonPanel.setEnabled(false);
      for (int i = 0; i < adView.buttonPanel.getChildCount(); i++) {
        View innerButton = adView.buttonPanel.getChildAt(i);
        innerButton.setEnabled(false);
      }// end for()

    }// end if
  }
}
