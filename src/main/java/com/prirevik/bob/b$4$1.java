/*
 * Login listener for the Facebook authorize call. On success it saves the access token and expiry
 * to the activity's preferences, requests the user's profile, then posts to Facebook. The error
 * and cancel callbacks are empty.
 */
package com.prirevik.bob;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class b$4$1 implements Facebook.DialogListener {
	final b$4 outerClick;

	b$4$1(b$4 outerClick) {
		this.outerClick = outerClick;
	}

	@Override public final void onComplete(Bundle values) {
		SharedPreferences.Editor editor = this.outerClick.activity.getPrefs().edit();
		editor.putString("Facebook Access Token", this.outerClick.manager.facebook.getAccessToken());
		editor.putLong("Facebook Access Expires", this.outerClick.manager.facebook.getAccessExpires());
		// commit writes synchronously, so the saved session is stored before the request starts.
		editor.commit();
		// The request runs asynchronously, so postToFacebook below can run before the profile
		// reply arrives.
		this.outerClick.manager.facebookRunner.request("me", new b$4$1$1(this));
		this.outerClick.manager.postToFacebook();
	}

	@Override public final void onFacebookError(FacebookError e) {
	}

	@Override public final void onError(DialogError e) {
	}

	@Override public final void onCancel() {
	}
}
