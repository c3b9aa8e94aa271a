/*
 * Shares the current score by email. It reads the score text from the manager's dialogView, fills
 * a mailto intent with a body and a subject, and starts it.
 */
package com.prirevik.bob;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

final class b$2 implements View.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;
	final Intent emailIntent;

	b$2(DialogManager manager, GameActivity activity, Intent emailIntent) {
		this.manager = manager;
		this.activity = activity;
		this.emailIntent = emailIntent;
	}

	@Override public final void onClick(View view) {
		this.activity.suspendGame();
		this.activity.trackScreen(MenuType.RETRY_MENU, MenuType.EMAIL);
		// The same intent object is reused on every click; setData and putExtra overwrite the
		// previous values rather than adding to them.
		this.emailIntent.setData(Uri.parse("mailto:"));
		this.emailIntent.putExtra(Intent.EXTRA_TEXT, String.format(" I've been playing Bob vs Bear, a free game on Google Play. I just scored %s!  Download it here and see if you can beat me: http://goo.gl/ubi1D", ((TextView) this.manager.dialogView.findViewById(R.id.currentScore)).getText()));
		this.emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Free Android game: Bob vs Bear. Check it out!");
		// If no app handles mailto:, the exception is swallowed and the click has no visible
		// effect.
		try {
			this.activity.startActivity(this.emailIntent);
		} catch (ActivityNotFoundException ex) {
		}
	}
}
