/*
 * Applies a server nonce response on the UI thread. It sets life rings and ads from the response
 * fields, then asks the market service for purchase information, using the returned nonce and
 * extraNonces as the notification ids.
 */
package com.prirevik.bob.billing;

import com.prirevik.bob.auth.AndroidNonceResponse;

final class BillingService$1$1 implements Runnable {
	final BillingService$1 outer;
	final AndroidNonceResponse message;
	
	BillingService$1$1(BillingService$1 outer, AndroidNonceResponse message) {
		this.outer = outer;
		this.message = message;
	}

	@Override
	public final void run() {
		BillingService.activity.setLifeRings(this.message.status.intValue());
		BillingService.activity.setAdsEnabled(this.message.success.booleanValue());
		BillingService service = outer.service;
		BillingService.requestPurchaseInfo(this.message.nonce.longValue(), this.message.extraNonces);
	}
}
