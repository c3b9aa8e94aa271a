// Stand-in for the InMobi SDK (com.inmobi.androidsdk): the SDK-wide log level.
package com.inmobi.androidsdk;

public final class IMSDKUtil {
	static int logLevel;

	private IMSDKUtil() {
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}
