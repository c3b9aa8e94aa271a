/*
 * Click handler that calls suspendGame and then cancels the dialog, so any cancel listener set on
 * that dialog runs afterwards.
 */
package com.prirevik.bob;

import android.content.DialogInterface;

final class b$14 implements DialogInterface.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;

	b$14(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		this.activity.suspendGame();
		dialog.cancel();
	}
}
