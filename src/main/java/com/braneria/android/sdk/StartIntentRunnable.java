/*
 * Runnable that starts an intent from the current AdView. Any exception, such as no activity
 * matching the intent, is logged with the intent and not rethrown.
 */
package com.braneria.android.sdk;

import android.content.Intent;

final class StartIntentRunnable implements Runnable {
  private final Intent intent;

  StartIntentRunnable(BridgeLib bridge, final Intent intent) {
    this.intent = intent;
  }

  @Override
  public final void run() {
    try {
      AdView currentView = AdView.getInstance();
      currentView.startActivity(intent);
    } catch (Exception ex) {
      BridgeLib.log.logException(ex, "Failed starting intent: %s", intent);
    }
  }
}
