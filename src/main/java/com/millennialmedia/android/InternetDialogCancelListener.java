/*
 * A dialog button handler that cancels the alert dialog it was built with.
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class InternetDialogCancelListener implements DialogInterface.OnClickListener {
	final AlertDialog internetDialog;
	
	InternetDialogCancelListener(AlertDialog internetDialog) {
		this.internetDialog = internetDialog;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// Cancels the stored dialog, not the `dialog` argument, so the two may differ.
		internetDialog.cancel();
	}
}
