/*
 * Decline handler for the rating prompt. It sets the same Rated Token flag as the accept path,
 * commits it, then cancels the dialog so its cancel listener runs.
 */
package com.prirevik.bob;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class b$7 implements DialogInterface.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;

	b$7(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		this.activity.suspendGame();
		SharedPreferences.Editor editor = this.activity.getPrefs().edit();
		editor.putBoolean("Rated Token", true);
		editor.commit();
		dialog.cancel();
	}
}
