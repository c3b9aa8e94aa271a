/*
 * Twitter share button handler that builds a web tweet-intent URI holding the current score and a
 * url parameter, then starts it.
 */
package com.prirevik.bob;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

final class b$5 implements View.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;
	final Intent twitterIntent;

	b$5(DialogManager manager, GameActivity activity, Intent twitterIntent) {
		this.manager = manager;
		this.activity = activity;
		this.twitterIntent = twitterIntent;
	}

	@Override
	public final void onClick(View view) {
		this.activity.suspendGame();
		this.activity.trackScreen(MenuType.RETRY_MENU, MenuType.TWITTER);
		// Uri.encode escapes the message as a query value, e.g. spaces become %20 and # becomes
		// %23, so the hashtag is not read as a URI fragment.
		this.twitterIntent.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(String.format("Just scored %s on Bob vs Bear! #BobvsBear You can get the free game on Google Play here", ((TextView) this.manager.dialogView.findViewById(R.id.currentScore)).getText())) + "&url=http://goo.gl/GTy64"));
		// If no app handles the URI, the exception is caught and ignored.
		try {
			this.activity.startActivity(this.twitterIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}
}
