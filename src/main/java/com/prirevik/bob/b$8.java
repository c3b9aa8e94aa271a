/*
 * Accept handler for the rating prompt. It marks Rated Token in preferences, reports a five-ring
 * award to the server, calls saveRating, tracks RATE_PROMPT to ANDROID, and opens the app's store
 * page.
 */
package com.prirevik.bob;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.prirevik.bob.messages.LifeRingsAwarded;
import com.prirevik.bob.messages.Platform;

final class b$8 implements DialogInterface.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;
	final Intent rateIntent;

	b$8(DialogManager manager, GameActivity activity, Intent rateIntent) {
		this.manager = manager;
		this.activity = activity;
		this.rateIntent = rateIntent;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		this.activity.suspendGame();
		SharedPreferences.Editor editor = this.activity.getPrefs().edit();
		editor.putBoolean("Rated Token", true);
		editor.commit();
		LifeRingsAwarded award = new LifeRingsAwarded();
		// The five-ring award is sent before the store page opens, so it goes out even if no store
		// app handles the intent.
		award.count = 5;
		award.userId = this.activity.getUserId();
		award.platform = Platform.ANDROID;
		this.activity.getServer().sendLifeRingsAwarded(award);
		this.activity.saveRating(5, 0);
		this.activity.trackScreen(MenuType.RATE_PROMPT, MenuType.ANDROID);
		// If no app handles market:, the exception is caught and the dialog is still dismissed.
		this.rateIntent.setData(Uri.parse("market://details?id=com.prirevik.bob"));
		try {
			this.activity.startActivity(this.rateIntent);
		} catch (ActivityNotFoundException ex) {
		}
		// Dismiss, not cancel, so a cancel listener on this dialog is skipped and only the ANDROID
		// transition is tracked.
		dialog.dismiss();
	}
}
