// Stand-in for the Prisadex SDK (com.prisadex.advertising): the device and OS names sent with an ad request.
package com.prisadex.advertising;

import android.os.Build;

final class DeviceBuild {
	static final String ANDROID_DEVICE = String.valueOf(Build.MODEL);
	static final String ANDROID_VERSION = String.valueOf(Build.VERSION.RELEASE);

	private DeviceBuild() {
	}
}
