// Stand-in for the Facebook Android SDK's AsyncFacebookRunner: no network. Each Graph request is
// answered on its own thread, as the SDK does, from what the Facebook stand-in holds: "me" gives
// its profile, "me/friends" its friends; without a valid session or for another path the answer
// is a FacebookError.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread("FacebookRequest " + graphPath) {
			@Override
			public void run() {
				if (!facebook.isSessionValid()) {
					listener.onFacebookError(new FacebookError("An active access token must be used"), null);
				} else if (graphPath.equals("me")) {
					listener.onComplete(Facebook.profile, null);
				} else if (graphPath.equals("me/friends")) {
					listener.onComplete("{\"data\":" + Facebook.friends + "}", null);
				} else {
					listener.onFacebookError(new FacebookError("Unknown path components: /" + graphPath), null);
				}
			}
		}.start();
	}
}
