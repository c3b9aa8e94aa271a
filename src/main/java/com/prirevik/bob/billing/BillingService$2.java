/*
 * Listens for the reply to the verification request that onStart sends on PURCHASE_STATE_CHANGED.
 * It posts the reply to the UI thread through BillingService$2$1 and closes the connection.
 */
package com.prirevik.bob.billing;

import com.prirevik.bob.auth.AndroidVerificationResponse;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

final class BillingService$2 implements GruntListener {

	final BillingService service;
	
	BillingService$2(BillingService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(GruntConnection conn, GruntMessage msg) {
		AndroidVerificationResponse message = (AndroidVerificationResponse)msg;
		BillingService.activity.runOnUiThread(new BillingService$2$1(this, message));
		conn.close();
	}
}
