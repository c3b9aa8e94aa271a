/*
 * Facebook dialog listener whose four callbacks all have empty bodies, so completion, errors and
 * cancellation of the dialog it is attached to lead to no further action.
 */
package com.prirevik.bob;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class b$16 implements Facebook.DialogListener {
	final DialogManager manager;

	b$16(DialogManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onComplete(Bundle values) {
	}


	@Override
	public final void onFacebookError(FacebookError e) {
	}


	@Override
	public final void onError(DialogError e) {
	}


	@Override
	public final void onCancel() {
	}


}
