/*
 * Click handler that forwards the dialog's confirm button to the share button matching the
 * manager's current shareTarget, reusing that button's own click logic.
 */
package com.prirevik.bob;

import android.content.DialogInterface;
import android.widget.Button;

final class b$11 implements DialogInterface.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;
	final Button facebookButton;
	final Button twitterButton;
	final Button smsButton;
	final Button emailButton;

	b$11(DialogManager manager, GameActivity activity, Button facebookButton, Button twitterButton, Button smsButton, Button emailButton) {
		this.manager = manager;
		this.activity = activity;
		this.facebookButton = facebookButton;
		this.twitterButton = twitterButton;
		this.smsButton = smsButton;
		this.emailButton = emailButton;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		this.activity.suspendGame();
		// shareTarget is read at click time, not at construction, so a target advanced by the
		// share prompt's cancel listener is used; any other value clicks nothing.
		switch (this.manager.shareTarget) {
			case FACEBOOK:
				this.facebookButton.performClick();
				break;
			case TWITTER:
				this.twitterButton.performClick();
				break;
			case SMS:
				this.smsButton.performClick();
				break;
			case EMAIL:
				this.emailButton.performClick();
				break;
			default:
				break;
		}
		// Dismiss rather than cancel, so a cancel listener on this dialog does not run after a
		// share.
		dialog.dismiss();
	}
}
