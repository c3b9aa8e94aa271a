/*
 * Connects the game to the market's in-app billing service and to the game server. The
 * GameActivity constructor stores the activity, its server session and a reflected
 * startIntentSender, then binds the market service, whose proxy only arrives later in
 * onServiceConnected. requestPurchase launches checkout, and onStart handles the billing intent
 * actions. It forwards signed purchase data to the server for verification, and the reply confirms
 * the valid receipts. Notification ids first go through a server nonce request before
 * GET_PURCHASE_INFORMATION is sent.
 */
package com.prirevik.bob.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.network.NetworkProvider;
import com.prirevik.bob.auth.AndroidNonceResponse;
import com.prirevik.bob.auth.AndroidRequestNonce;
import com.prirevik.bob.auth.AndroidRequestVerification;
import com.prirevik.bob.auth.AndroidVerificationResponse;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BillingService extends Service implements ServiceConnection {
	
	/**
	 * Static, so every instance shares these fields, including one built with the no-argument
	 * constructor and started through onStart. Each field stays null until the activity
	 * constructor or onServiceConnected sets it.
	 */
	static GameActivity activity;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so calls made before the
	 * connection completes find it null.
	 */
	private static IMarketBillingService marketService;
	private static NetworkProvider session;
	
	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int), used for
	 * the reflective lookup in the activity constructor.
	 */
	private static final Class[] startIntentSenderArgs = new Class[] { IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE };
	/**
	 * Argument array reused by every reflective invoke. It is allocated in the no-argument
	 * constructor, which the activity constructor runs first through this().
	 */
	private Object[] intentSenderArgs;
	/**
	 * Null when the activity class exposes no public startIntentSender or the lookup is refused;
	 * requestPurchase then falls back to PendingIntent.send.
	 */
	private Method startIntentSenderMethod;
	
	public BillingService(GameActivity a) {
		this();
		activity = a;
		session = a.getGruntClient();
	 	try {
			startIntentSenderMethod = activity.getClass().getMethod("startIntentSender", startIntentSenderArgs);
		} catch (final SecurityException e) {
			startIntentSenderMethod = null;
		} catch (final NoSuchMethodException e) {
			startIntentSenderMethod = null;
		}
		// Binding is asynchronous: a successful bind only means the request was accepted, and
		// marketService remains null until onServiceConnected runs.
		bindMarketService();
	}

	public BillingService() {
		intentSenderArgs = new Object[5];
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Assumes the intent carries an action, since equals is called on it below.
		Log.i("InAppBillService onStart", intent.getAction());
		String action = intent.getAction();
		if (action.equals("com.prirevik.bob.CONFIRM_NOTIFICATION")) {
			// The extra is a string array, so several notifications are confirmed in one market
			// request.
			confirmPurchases(intent.getStringArrayExtra("notification_id"));
		} 
		else if (action.equals("com.prirevik.bob.GET_PURCHASE_INFORMATION")) {
			// The single id is wrapped in an array and goes through the server nonce request
			// first.
			requestNonceForNotifications(new String[]{ intent.getStringExtra("notification_id") });
		}
		else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String sig = intent.getStringExtra("inapp_signature");

			// The getDeviceId3 value goes in receipt and the market's signed data in
			// purchaseToken. BillingService$2 handles the server's reply.
			AndroidRequestVerification setup = new AndroidRequestVerification();
				setup.receipt = activity.getDeviceId3();
				setup.signature = sig;
				setup.purchaseToken = signedData;
			
			session.sendMessageWithListener(setup, false, new BillingService$2(this), AndroidVerificationResponse.class);
		}
        
    }
	    
	/**
	 * Returns whether bindService accepted the request. A SecurityException raised by the system
	 * is logged and reported as false.
	 */
	private boolean bindMarketService() {
		try {
			Intent serviceIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			// Android 5.0 and later refuse to bind an implicit intent: name the store's package.
			serviceIntent.setPackage("com.android.vending");
			
			if (activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
				Log.i("InAppBillService", "Service bind successful.");
				return true;
			} 
			else {
				Log.e("InAppBillService", "Could not bind to the MarketBillingService.");
			}
		} 
		catch (SecurityException e) {
			Log.e("InAppBillService", "Security exception: " + e);	
		}
		return false;
	}

	/**
	 * Every market request carries the method name, API version 1 and the activity's package name,
	 * so activity must already be set.
	 */
	private static Bundle createRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", activity.getPackageName());		
		return request;
	}
		
	/**
	 * A RESPONSE_CODE of 0 counts as supported. Any Throwable gives false, including the one
	 * raised while marketService is still null, so purchases are refused until the binding has
	 * connected.
	 */
	private static boolean isBillingSupported() {
		boolean result = false;
		Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");
		try {
			Bundle response = marketService.sendBillingRequest(request);
			result = response.getInt("RESPONSE_CODE") == 0;
		} catch (Throwable e) {
			Log.e("InAppBillService", "remote exception while checking if billing is supported", e);
		}
		return result;
	}
		
	/**
	 * Returns false when billing is unsupported, no server session exists, the market returns no
	 * PURCHASE_INTENT or the remote call fails. Errors while launching checkout are only logged,
	 * so true means the market supplied an intent.
	 */
	public final boolean requestPurchase(String productId) {
		boolean errored = false;
		
		if (!isBillingSupported()) {
			Log.e("InAppBillService", "Billing is not supported on this device");
			errored = true;
		}
		else if (session == null) {
			errored = true;
		}
		else {
			Bundle request = createRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", productId);
			try {
				Bundle response = marketService.sendBillingRequest(request);
				PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
				if (pendingIntent == null) {
					Log.e("InAppBillService", "Error while requesting purchase");
					errored = true;
				} 
				else {
					Intent intent = new Intent();
					// Starts the sender from the activity with an empty fill-in intent. The three
					// zeros are flagsMask, flagsValues and extraFlags.
					if (startIntentSenderMethod != null) {
						// launch the checkout through the activity's startIntentSender
						try {
							intentSenderArgs[0] = pendingIntent.getIntentSender();
							intentSenderArgs[1] = intent;
							intentSenderArgs[2] = Integer.valueOf(0);
							intentSenderArgs[3] = Integer.valueOf(0);
							intentSenderArgs[4] = Integer.valueOf(0);
							startIntentSenderMethod.invoke(activity, intentSenderArgs);
						} catch (Exception e) {
							Log.e("InAppBillService", "error starting activity", e);
						}
					} 
					else {
						// no startIntentSender available, send the pending intent directly
						try {
							pendingIntent.send(activity, 0, intent);
						} 
						catch (PendingIntent.CanceledException e) {
							Log.e("InAppBillService", "error starting activity", e);
						}
					}
				}
			} 
			catch (RemoteException e) {
				Log.e("InAppBillService", "remote exception while requesting purchase", e);
				errored = true;
			}
		}
		return !errored;
	}
	
	/**
	 * Sends the ids to the server for a nonce. When the session or activity is not set yet, it
	 * instead stores them in the private User preferences under Notify Ids as one space-separated
	 * string; for example, ids a and b become "a b ".
	 */
	public final void requestNonceForNotifications(String[] notifyIds) {
		AndroidRequestNonce req = new AndroidRequestNonce();
		List<String> notifyIdsList = new ArrayList<String>();
	    for (String notifyId : notifyIds) {
	    	notifyIdsList.add(notifyId);
	    }
	    req.keys = notifyIdsList;

		if (session == null || activity == null) {
			// Uses this service as the Context, because activity may be null on this path.
			SharedPreferences preferences = getSharedPreferences("User", MODE_PRIVATE);
			String valueStr = "";
			for (String value : notifyIdsList) {
				valueStr += value + " ";
			}
			SharedPreferences.Editor ed = preferences.edit();
        	ed.putString("Notify Ids", valueStr);
        	ed.commit();
		}
		else {
			// BillingService$1 handles the reply and passes its nonce on to requestPurchaseInfo.
			req.deviceId = activity.getDeviceId3();
			session.sendMessageWithListener(req, false, new BillingService$1(this), AndroidNonceResponse.class);
		}
	}

	/**
	 * Called from BillingService$1$1 with the server's nonce. Every list element must be a String,
	 * since each one is cast as it is copied into the array, and a RemoteException is only logged.
	 */
	public static void requestPurchaseInfo(long nonce, List notifyIDs) {
		String[] notifylist = new String[notifyIDs.size()];
		for (int i = 0; i < notifyIDs.size(); ++i) {
			notifylist[i] = (String)notifyIDs.get(i);
		}
		Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifylist);
		try {
			marketService.sendBillingRequest(request);
		} 
		catch (RemoteException e) {
			Log.e("InAppBillService", "remote exception requesting purchase info", e);
		}
	}
	
	/**
	 * Called from onStart and from BillingService$2$1 with the receipts the server reported as
	 * valid; a RemoteException is only logged.
	 */
	public static void confirmPurchases(String[] notifyIds) {
		Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		try {
			marketService.sendBillingRequest(request);
		} 
		catch (RemoteException e) {
			Log.e("InAppBillService", "remote exception confirming purchases", e);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind to this service.
		return null;
	}	
	
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder service) {
		// Wraps the binder in the AIDL proxy that every sendBillingRequest call goes through.
		marketService = IMarketBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		Log.w("InAppBillService", "Billing service disconnected");
		// With the proxy cleared, isBillingSupported returns false and requestPurchase refuses
		// purchases until a new connection arrives.
		marketService = null;
	}
	
	public final void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound;
			// that case is only logged.
			activity.unbindService(this);
		} 
		catch (IllegalArgumentException e) {
			Log.e("InAppBillService", "error unbinding inAppBillService");
		}
	}
		
}
