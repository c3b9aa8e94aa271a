// Stand-in for the Android Market app's billing service (Market billing v2), in this process: it
// answers the app's billing requests and sends the store's broadcasts. Every purchase is unpaid
// (the checkout ends cancelled) unless setPaid(true) is called. A paid checkout notifies the app
// (IN_APP_NOTIFY); the purchase information asked for with a nonce comes back as signed data
// (PURCHASE_STATE_CHANGED), signed with a key this store makes; confirmed orders are dropped.
// Tests and the host hand it to bindService for "com.android.vending.billing.MarketBillingService.BIND".
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketStore extends IMarketBillingService.Stub {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context context;
	private final KeyPair key;
	/** Orders not yet confirmed, by notification id. */
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private boolean paid;
	private long lastRequestId;

	public MarketStore(Context context) {
		this.context = context;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			key = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the next checkouts are paid (true) or cancelled (false, the default). */
	public synchronized void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		Bundle response = new Bundle();
		long requestId = ++lastRequestId;
		response.putLong("REQUEST_ID", requestId);
		int code = RESULT_OK;
		try {
			if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				code = RESULT_OK;
			} else if ("REQUEST_PURCHASE".equals(method)) {
				response.putParcelable("PURCHASE_INTENT", checkout(packageName, request.getString("ITEM_ID"), requestId));
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				sendPurchaseState(packageName, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
			} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
				for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
					orders.remove(notifyId);
				}
			} else {
				code = RESULT_DEVELOPER_ERROR;
			}
		} catch (JSONException e) {
			code = RESULT_DEVELOPER_ERROR;
		}
		response.putInt("RESPONSE_CODE", code);
		return response;
	}

	/** The checkout the app starts: it ends in IN_APP_NOTIFY when paid, else in a cancelled RESPONSE_CODE. */
	private PendingIntent checkout(String packageName, String productId, long requestId) throws JSONException {
		Intent outcome;
		if (paid) {
			String notifyId = "notify-" + requestId;
			JSONObject order = new JSONObject();
			order.put("notificationId", notifyId);
			order.put("orderId", "order-" + requestId);
			order.put("packageName", packageName);
			order.put("productId", productId);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", 0);
			orders.put(notifyId, order);
			outcome = new Intent("com.android.vending.billing.IN_APP_NOTIFY");
			outcome.putExtra("notification_id", notifyId);
		} else {
			outcome = new Intent("com.android.vending.billing.RESPONSE_CODE");
			outcome.putExtra("request_id", requestId);
			outcome.putExtra("response_code", RESULT_USER_CANCELED);
		}
		outcome.setPackage(packageName);
		return PendingIntent.getBroadcast(context, (int)requestId, outcome, PendingIntent.FLAG_IMMUTABLE);
	}

	private void sendPurchaseState(String packageName, long nonce, String[] notifyIds) throws JSONException {
		JSONArray list = new JSONArray();
		for (String notifyId : notifyIds) {
			if (orders.containsKey(notifyId)) {
				list.put(orders.get(notifyId));
			}
		}
		JSONObject data = new JSONObject();
		data.put("nonce", nonce);
		data.put("orders", list);
		String signedData = data.toString();
		Intent state = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
		state.setPackage(packageName);
		state.putExtra("inapp_signed_data", signedData);
		state.putExtra("inapp_signature", sign(signedData));
		context.sendBroadcast(state);
	}

	private String sign(String data) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key.getPrivate());
			signature.update(data.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
