// Stand-in for Tapjoy's install-referrer receiver (com.tapjoy): no Tapjoy server is reached. It
// keeps the referrer in its own preferences, where Tapjoy's connect call would report it.
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TapjoyReferralTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("tapjoy", Context.MODE_PRIVATE).edit().putString("InstallReferral", referrer).commit();
		}
	}
}
