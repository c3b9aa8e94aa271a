/*
 * Handles the reply to the profile request made after a Facebook login. On success it parses the
 * JSON into a FacebookInfo message, adds the player's user id and the ANDROID platform, and sends
 * it to the game server. The activity is reached through the enclosing login listener and its
 * click handler. The four failure callbacks are empty, so a failed request sends nothing.
 */
package com.prirevik.bob;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.prirevik.bob.messages.FacebookInfo;
import com.prirevik.bob.messages.Platform;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class b$4$1$1 implements AsyncFacebookRunner.RequestListener {
	final b$4$1 outerLogin;

	b$4$1$1(b$4$1 outerLogin) {
		this.outerLogin = outerLogin;
	}


	@Override
	public final void onMalformedURLException(MalformedURLException e, Object state) {
	}


	@Override
	public final void onIOException(IOException e, Object state) {
	}


	@Override
	public final void onFileNotFoundException(FileNotFoundException e, Object state) {
	}


	@Override
	public final void onFacebookError(FacebookError e, Object state) {
	}


	@Override
	public final void onComplete(String response, Object state) {
		try {
			JSONObject obj = new JSONObject(response);
			JSONObject facebookInfo = obj;
			FacebookInfo sentInfo = new FacebookInfo();
			sentInfo.userId = this.outerLogin.outerClick.activity.getUserId();
			sentInfo.platform = Platform.ANDROID;
			// getString throws JSONException when a field is missing, e.g. a profile with no
			// username or email, and that skips the send entirely.
			sentInfo.name = facebookInfo.getString("name");
			sentInfo.firstName = facebookInfo.getString("first_name");
			sentInfo.lastName = facebookInfo.getString("last_name");
			sentInfo.username = facebookInfo.getString("username");
			sentInfo.facebookId = facebookInfo.getString("id");
			sentInfo.email = facebookInfo.getString("email");
			// Date.parse returns epoch milliseconds and throws IllegalArgumentException on text it
			// cannot read, which the catch below does not handle; setTime also needs birthday to
			// already hold a Date.
			sentInfo.birthday.setTime(Date.parse(facebookInfo.getString("birthday")));
			sentInfo.gender = facebookInfo.getString("gender");
			this.outerLogin.outerClick.activity.getServer().sendFacebookInfo(sentInfo);
		} catch (JSONException ex) {
			// Only JSON errors are caught here; they are printed and no info is sent.
			ex.printStackTrace();
		}
	}
}
