/*
 * A dialog button handler that cancels the network-state alert dialog passed in at construction.
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class NetworkStateDialogCancelListener implements DialogInterface.OnClickListener {
	final AlertDialog networkStateDialog;
	
	NetworkStateDialogCancelListener(AlertDialog networkStateDialog) {
		this.networkStateDialog = networkStateDialog;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// The click's own `dialog` and `which` values are ignored. Only the stored dialog is
		// cancelled.
		networkStateDialog.cancel();
	}
}
