/*
 * Applies a purchase verification response on the UI thread. It sets life rings from result and
 * ads from valid, then confirms with the market service every receipt the server listed as valid.
 */
package com.prirevik.bob.billing;

import android.util.Log;

import com.prirevik.bob.auth.AndroidVerificationResponse;

final class BillingService$2$1 implements Runnable {
	final BillingService$2 outer;
	final AndroidVerificationResponse message;
	
	BillingService$2$1(BillingService$2 outer, AndroidVerificationResponse message) {
		this.outer = outer;
		this.message = message;
	}
	
	@Override
	public final void run() {
		BillingService.activity.setLifeRings(this.message.result.intValue());
		BillingService.activity.setAdsEnabled(this.message.valid.booleanValue());
		// An empty receipt list sends no CONFIRM_NOTIFICATIONS request at all.
		if (this.message.validReceipts.size() > 0) {
			Log.d("InAppBillService", "received AndroidConfirmedPurchases messages");
			BillingService service = outer.service;
			BillingService.confirmPurchases((String[])this.message.validReceipts.toArray(new String[0]));
		}
	}
}
