package com.prirevik.bob.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the Market's billing broadcasts to BillingService: a purchase notification becomes a
 * request for its purchase information, and a changed purchase state is passed on with its signed
 * data and signature.
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent();
		service.setClass(context, BillingService.class);
		if (action.equals("com.android.vending.billing.IN_APP_NOTIFY")) {
			service.setAction("com.prirevik.bob.GET_PURCHASE_INFORMATION");
			service.putExtra("notification_id", intent.getStringExtra("notification_id"));
		}
		else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
			service.setAction(action);
			service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
			service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
		}
		else {
			Log.w("InAppBillService", "unexpected billing broadcast: " + action);
			return;
		}
		context.startService(service);
	}
}
