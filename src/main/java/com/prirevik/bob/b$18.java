/*
 * Cancel listener for the life-ring dialog: it shuts down the manager's executor, which then
 * rejects new tasks while already submitted ones still run. It then tracks LIFE_RINGS_MENU to
 * previousMenu.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class b$18 implements DialogInterface.OnCancelListener {
	final DialogManager manager;
	final GameActivity activity;

	b$18(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		this.manager.executor.shutdown();
		this.activity.trackScreen(MenuType.LIFE_RINGS_MENU, this.manager.previousMenu);
	}
}
