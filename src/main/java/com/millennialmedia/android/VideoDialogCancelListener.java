/*
 * A dialog button handler that holds an ad view and a video alert dialog, and cancels that dialog
 * on click.
 */
package com.millennialmedia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

class VideoDialogCancelListener implements DialogInterface.OnClickListener {
	final AlertDialog videoDialog;
	final MMAdView adView;
	
	VideoDialogCancelListener(MMAdView adView, AlertDialog videoDialog) {
		this.adView = adView;
		this.videoDialog = videoDialog;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		// Cancels the stored dialog whatever button was pressed. The `dialog` argument is not
		// used.
		videoDialog.cancel();
	}
}
