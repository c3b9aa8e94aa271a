/*
 * Cancel listener that, whenever its dialog is cancelled, calls trackScreen with OPTIONS_MENU and
 * the manager's previousMenu.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class b$1 implements DialogInterface.OnCancelListener {
	final DialogManager manager;
	final GameActivity activity;

	b$1(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		this.activity.trackScreen(MenuType.OPTIONS_MENU, this.manager.previousMenu);
	}
}
