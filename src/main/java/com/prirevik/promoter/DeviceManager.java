package com.prirevik.promoter;

import android.content.Context;

import com.prirevik.promoter.pref.PreferenceManager;

import java.util.UUID;

/**
 * Gives this install a stable device id, made once and kept in the
 * promoter's preferences.
 */
public class DeviceManager
{
	private final static String DEVICE_ID = "DEVICE_ID";

	private PreferenceManager preference;

	public DeviceManager(Context context)
	{
		preference = new PreferenceManager(context);
	}

	public String getDeviceID()
	{
		String id = preference.getString(DEVICE_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preference.setString(DEVICE_ID, id);
		}
		return id;
	}
}
