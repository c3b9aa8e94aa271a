/*
 * Confirm handler for the exit prompt: it tracks EXIT_PROMPT to ANDROID, dismisses exitDialog
 * without triggering its cancel listener, then finishes the activity.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class b$15 implements DialogInterface.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;

	b$15(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		this.activity.suspendGame();
		this.activity.trackScreen(MenuType.EXIT_PROMPT, MenuType.ANDROID);
		this.manager.exitDialog.dismiss();
		this.activity.finish();
	}
}
