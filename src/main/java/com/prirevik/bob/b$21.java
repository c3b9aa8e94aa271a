/*
 * View click handler that calls suspendGame and then asks the manager to award the life ring keyed
 * LIFE_RING2.
 */
package com.prirevik.bob;

import android.view.View;

final class b$21 implements View.OnClickListener {
	final DialogManager manager;
	final GameActivity activity;

	b$21(DialogManager manager, GameActivity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override public final void onClick(View view) {
		this.activity.suspendGame();
		this.manager.awardLifeRing("LIFE_RING2");
	}
}
