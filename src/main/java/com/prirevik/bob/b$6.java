/*
 * Cancel listener for the rating prompt that calls trackScreen with RATE_PROMPT and the manager's
 * previousMenu whenever that dialog is cancelled.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class b$6 implements DialogInterface.OnCancelListener {
	final DialogManager manager;
	final GameActivity activity;

	b$6(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		this.activity.trackScreen(MenuType.RATE_PROMPT, this.manager.previousMenu);
	}
}
