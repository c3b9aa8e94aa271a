/*
 * Listens for the reply to the nonce request sent by requestNonceForNotifications. It posts the
 * reply to the activity's UI thread through BillingService$1$1 and then closes the server
 * connection.
 */
package com.prirevik.bob.billing;

import android.util.Log;

import com.prirevik.bob.auth.AndroidNonceResponse;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

final class BillingService$1 implements GruntListener {
	final BillingService service;
	
	BillingService$1(BillingService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(GruntConnection conn, GruntMessage msg) {
		// The cast holds because this listener is registered with AndroidNonceResponse.class as
		// the expected reply type.
		AndroidNonceResponse message = (AndroidNonceResponse)msg;
		Log.d("InAppBillService", "received AndroidRequestNonceResponse messages");
		BillingService.activity.runOnUiThread(new BillingService$1$1(this, message));
		conn.close();
	}
}
