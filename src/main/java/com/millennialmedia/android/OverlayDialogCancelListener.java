/*
 * A dialog button handler that holds an ad view and an overlay alert dialog, and cancels that
 * dialog on click.
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

class OverlayDialogCancelListener implements DialogInterface.OnClickListener {
	final AlertDialog overlayDialog;
	final MMAdView adView;
	
	OverlayDialogCancelListener(MMAdView adView, AlertDialog overlayDialog) {
		this.adView = adView;
		this.overlayDialog = overlayDialog;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Only the stored dialog is cancelled here. The ad view is kept but not touched.
		overlayDialog.cancel();
	}
}
