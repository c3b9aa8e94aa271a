/*
 * Facebook share button handler that calls suspendGame and tracks RETRY_MENU to FACEBOOK. With a
 * valid session it posts at once; otherwise it authorizes first and the login listener posts.
 */
package com.prirevik.bob;

import android.view.View;

final class b$4 implements View.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;

	b$4(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.suspendGame();
		this.activity.trackScreen(MenuType.RETRY_MENU, MenuType.FACEBOOK);
		if (!this.manager.facebook.isSessionValid()) {
			this.manager.facebook.authorize(this.activity, new String[] { "email", "user_birthday", "publish_actions" }, new b$4$1(this));
		} else { this.manager.postToFacebook(); }
	}
}
