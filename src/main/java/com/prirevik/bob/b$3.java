/*
 * Opens an SMS composer with a fixed invitation text after calling suspendGame and tracking
 * RETRY_MENU to SMS.
 */
package com.prirevik.bob;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class b$3 implements View.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;
	final Intent smsIntent;

	b$3(DialogManager manager, GameActivity activity, Intent smsIntent) {
		this.manager = manager;
		this.activity = activity;
		this.smsIntent = smsIntent;
	}

	@Override public final void onClick(View view) {
		this.activity.suspendGame();
		this.activity.trackScreen(MenuType.RETRY_MENU, MenuType.SMS);
		this.smsIntent.setData(Uri.parse("sms:"));
		// sms_body is the extra that messaging apps read as prefilled text; unlike the email and
		// tweet handlers, no score is included.
		this.smsIntent.putExtra("sms_body", "I've been playing Bob vs Bear, a free game on Google Play. Check it out at: goo.gl/74Fhx");
		// A missing sms: handler is caught and ignored.
		try {
			this.activity.startActivity(this.smsIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}
}
