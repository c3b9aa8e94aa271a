/*
 * Cancel listener for the exit prompt that calls trackScreen with EXIT_PROMPT and the manager's
 * previousMenu when the dialog is cancelled.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class b$13 implements DialogInterface.OnCancelListener {
	final DialogManager manager;
	final GameActivity activity;

	b$13(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		this.activity.trackScreen(MenuType.EXIT_PROMPT, this.manager.previousMenu);
	}
}
