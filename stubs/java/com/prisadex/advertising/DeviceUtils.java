// Stand-in for the Prisadex SDK (com.prisadex.advertising): what an ad request says about the device, read through
// the bound AdManagerService.
package com.prisadex.advertising;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

final class DeviceUtils {
	private DeviceUtils() {
	}

	private static Context context() {
		return AdManager.getInstance().mService;
	}

	static String getDeviceId() {
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static String formatDeviceId(String deviceId) {
		return deviceId == null ? "" : deviceId.trim().toLowerCase(Locale.US);
	}

	static Display getDisplay() {
		return ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/** Latitude and longitude of the last known network position; 0, 0 when none is known or allowed. */
	static double[] getLocation() {
		try {
			LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
			Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				return new double[] {last.getLatitude(), last.getLongitude()};
			}
		} catch (RuntimeException e) {
			Logger.debug("No location: " + e);
		}
		return new double[] {0, 0};
	}

	static boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
