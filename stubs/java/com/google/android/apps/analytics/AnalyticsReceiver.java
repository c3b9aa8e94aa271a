// Stand-in for Google Analytics v1's install-referrer receiver (com.google.android.apps.analytics):
// no analytics service is reached. It keeps the referrer in its own preferences, where the
// tracker would pick it up for its next dispatch.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("google_analytics", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		}
	}
}
