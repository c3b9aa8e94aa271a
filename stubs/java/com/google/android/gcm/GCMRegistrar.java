// Stand-in for Google's GCM client library (gcm.jar, com.google.android.gcm): no push service is
// reached. It keeps the registration state in the app's own preferences and, in place of the
// device's push service, answers a registration with a new id sent back as the REGISTRATION intent.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Asks for a registration id; it arrives as a REGISTRATION broadcast to this app's package. */
	public static void register(Context context, String... senderIds) {
		Intent reply = new Intent(ACTION_REGISTRATION);
		reply.setPackage(context.getPackageName());
		reply.addCategory(context.getPackageName());
		reply.putExtra("registration_id", senderIds[0] + ":" + UUID.randomUUID());
		context.sendBroadcast(reply);
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}
}
