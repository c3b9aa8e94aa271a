/*
 * A dialog button handler that cancels the phone-state alert dialog it was given.
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class PhoneStateDialogCancelListener implements DialogInterface.OnClickListener {
	final AlertDialog phoneStateDialog;
	
	PhoneStateDialogCancelListener(AlertDialog phoneStateDialog) {
		this.phoneStateDialog = phoneStateDialog;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// Every button that uses this listener cancels the same stored dialog, whatever `which`
		// is.
		phoneStateDialog.cancel();
	}
}
