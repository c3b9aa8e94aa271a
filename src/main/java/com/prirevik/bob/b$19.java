/*
 * View click handler that calls suspendGame and then cancels the manager's lifeRingDialog, which
 * triggers that dialog's cancel listener.
 */
package com.prirevik.bob;

import android.view.View;

final class b$19 implements View.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;

	b$19(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onClick(View view) {
		this.activity.suspendGame();
		this.manager.lifeRingDialog.cancel();
	}
}
