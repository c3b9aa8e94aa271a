/*
 * Receives push-messaging callbacks from the GCM base service. Registration stores the device's id
 * in the "User" preferences and marks it registered on the server. Unregistration clears that id
 * only when the server flag is set. Each incoming message becomes a status-bar notification whose
 * tap opens GameActivity with the message text; the remaining callbacks only log.
 */
package com.prirevik.bob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * Handles callbacks from the GCMBaseIntentService
 */
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Preference key for the registration id: onRegistered writes it and onUnregistered sets it to
     * null.
     */
    public static String registrationKey = "Registration";
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMIntentService", "Device registered: regId = " + registrationId);
		
		// This must be the same "User" file and mode used in onUnregistered, or the
		// stored id would not be cleared there.
		SharedPreferences settingStore = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settingStore.edit();
		editor.putString(registrationKey, registrationId);
        editor.commit();
        
        // Set after the id is committed; onUnregistered checks this flag to decide whether there
        // is a stored id to clear.
        GCMRegistrar.setRegisteredOnServer(context, true);
	}

	@Override
	protected void onUnregistered(Context context, String arg1) {
		Log.i("GCMIntentService", "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			SharedPreferences settingStore = context.getSharedPreferences("User", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settingStore.edit();
			editor.putString(registrationKey, null);
		    editor.commit();
        } else {
            Log.i("GCMIntentService", "Ignoring unregister callback");
        }
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("GCMIntentService", "Received message");
		
		// Text from the intent's "message" extra becomes the notification body and is passed on to
		// GameActivity.
		String message = intent.getExtras().getString("message");
		String title = context.getString(R.string.app_name_formatted);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_stat_gcm, title, System.currentTimeMillis());
		
		Intent i = new Intent(context, GameActivity.class);
		i.putExtra("pushNotif", true);
		i.putExtra("pushMessage", message);
		// CLEAR_TOP with SINGLE_TOP brings an existing GameActivity to the front and delivers the
		// new intent to it instead of stacking another instance.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap carries the latest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// With the fixed id 0, a new message replaces the previous notification instead of adding
		// another.
		notificationManager.notify(0, notification);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMIntentService", "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMIntentService", "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}
}
