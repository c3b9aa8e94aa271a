/*
 * Cancel listener for the high-score share prompt. It moves to the next share target, so the next
 * prompt offers a different channel. It saves the index under Share Prompt and updates the
 * dialog's title and icon.
 */
package com.prirevik.bob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class b$9 implements DialogInterface.OnCancelListener {
	final DialogManager manager;
	final GameActivity activity;

	b$9(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onCancel(DialogInterface dialog) {
		// Move on to the next share target for the next prompt
		if (this.manager.shareTarget.getIndex() + 1 < ShareTarget.count()) {
			// The index stops at the last target: if count() is 4, index 3 plus 1 equals 4, so
			// nothing changes and the last target repeats.
			this.manager.shareTarget = ShareTarget.fromIndex(this.manager.shareTarget.getIndex() + 1);
			SharedPreferences.Editor editor = this.activity.getPrefs().edit();
			editor.putInt("Share Prompt", this.manager.shareTarget.getIndex());
			editor.commit();
			this.manager.shareDialog.setTitle(String.format("You just got a high score! Would you like to share it via %s?", this.manager.shareTarget.getLabel()));
			((AlertDialog) this.manager.shareDialog).setIcon(this.manager.shareTarget.getIcon());
		}
		// trackScreen runs whether or not the target advanced.
		this.activity.trackScreen(MenuType.SHARE_PROMPT, this.manager.previousMenu);
	}
}
