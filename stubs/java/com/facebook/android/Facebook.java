// Stand-in for the Facebook Android SDK's client (com.facebook.android.Facebook): no network. A
// login completes or is cancelled as loginAccepted says; the Graph answers of AsyncFacebookRunner
// come from the profile and friends held here; "feed" and "apprequests" dialogs complete at once
// and the last one shown is kept. Tests and runs set the static fields.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;

	/** Whether the next login completes (true) or is cancelled by the user (false). */
	public static boolean loginAccepted = true;
	/** The Graph object answered for "me". */
	public static String profile = "{\"id\":\"100001\",\"name\":\"Robin Runner\",\"first_name\":\"Robin\",\"last_name\":\"Runner\","
		+ "\"username\":\"robin.runner\",\"email\":\"robin@example.invalid\",\"gender\":\"female\"}";
	/** The Graph list answered as "data" for "me/friends". */
	public static String friends = "[{\"id\":\"100002\",\"name\":\"Sam Sprint\"},{\"id\":\"100003\",\"name\":\"Kim Dash\"}]";
	/** The last dialog shown ("feed", "apprequests") and its parameters. */
	public static String lastDialog;
	public static Bundle lastDialogParameters;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (!loginAccepted) {
			listener.onCancel();
			return;
		}
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME / 1000));
		listener.onComplete(values);
	}

	/** The login above answers at once, so no activity result belongs to it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Renews a valid token's expiry; false when there is no valid session. */
	public boolean extendAccessToken(Context context, DialogListener listener) {
		if (!isSessionValid()) {
			return false;
		}
		accessExpires = System.currentTimeMillis() + TOKEN_LIFETIME;
		if (listener != null) {
			listener.onComplete(new Bundle());
		}
		return true;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		lastDialog = action;
		lastDialogParameters = parameters;
		Bundle values = new Bundle();
		if ("apprequests".equals(action)) {
			values.putString("request", UUID.randomUUID().toString());
		} else {
			values.putString("post_id", UUID.randomUUID().toString());
		}
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
