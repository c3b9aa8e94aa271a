// Stand-in for the Prisadex SDK (com.prisadex.advertising): the SDK's log, and (as ThriftSource uses it) the
// download of one ad's file from its URL into the app's files.
package com.prisadex.advertising;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

final class Logger {
	private static final String TAG = "Prisadex";

	private final AdDownloadItem item;

	Logger(AdDownloadItem item) {
		this.item = item;
	}

	static void info(String message) {
		Log.i(TAG, message);
	}

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void error(String message) {
		Log.e(TAG, message);
	}

	void download() {
		if (item.url == null) {
			error("No URL for ad " + item.getName());
			return;
		}
		File target = new File(AdManager.getInstance().mService.getFilesDir(), "prisadex_" + item.getName().hashCode());
		try (InputStream in = new URL(item.url).openStream(); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			item.setDownloaded(true);
		} catch (IOException e) {
			error("Could not download ad " + item.getName() + ": " + e);
		}
	}
}
