// Stand-in for the Prisadex SDK (com.prisadex.advertising): the SDK's bound service. It keeps the application id and
// syncs the ad list with the first commit's ThriftSource from the source in the system property prisadex.source
// (a server on this machine, e.g. http://127.0.0.1:<port>/ad, or a file); unset, it reads the file prisadex.ads in
// the app's files, so no outside host is ever asked. No ad network is rebuilt.
package com.prisadex.advertising;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.io.File;

public class AdManagerService extends Service {
	private String applicationId;
	private ThriftSource source;

	@Override
	public void onCreate() {
		super.onCreate();
		AdManager.getInstance().mService = this;
	}

	@Override
	public void onDestroy() {
		if (source != null) {
			source.willShutdown();
		}
		if (AdManager.getInstance().mService == this) {
			AdManager.getInstance().mService = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AdManagerService$AdBinder(this);
	}

	private void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	String getApplicationId() {
		return applicationId;
	}

	String getApplicationVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Drops a sync still running and syncs the ad list anew. */
	private void runCleanSync() {
		if (source != null) {
			source.willShutdown();
		}
		source = new ThriftSource(this);
		source.setSource(System.getProperty("prisadex.source", new File(getFilesDir(), "prisadex.ads").getPath()));
		AdManager.getInstance().syncStarted();
		source.retrieveAds();
	}
}
