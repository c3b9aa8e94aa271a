// Stand-in for the Prisadex SDK (com.prisadex.advertising): the SDK's single manager. It holds the bound
// AdManagerService (mService), the current activity and the sync listener, and turns the messages of the sync
// (ThriftSource: 1 no network, 2 error, 3 done) into the listener's callbacks on the main thread.
package com.prisadex.advertising;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdManager {
	private static AdManager instance;

	AdManagerService mService;
	Activity currentActivity;
	private AdManager$SyncListener syncListener;
	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public void start(Activity activity) {
		currentActivity = activity;
	}

	public void resume(Activity activity) {
		currentActivity = activity;
	}

	public void stop(Activity activity) {
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	public void setSyncListener(AdManager$SyncListener listener) {
		syncListener = listener;
	}

	void syncStarted() {
		main.post(new Runnable() {
			public void run() {
				if (syncListener != null) {
					syncListener.onSyncStarted();
				}
			}
		});
	}

	void sendMessage(final int what, String message) {
		if (message != null) {
			Logger.info(message);
		}
		main.post(new Runnable() {
			public void run() {
				if (syncListener == null) {
					return;
				}
				if (what == 3) {
					syncListener.onSyncComplete();
				} else {
					syncListener.onSyncFailed(what);
				}
			}
		});
	}
}
