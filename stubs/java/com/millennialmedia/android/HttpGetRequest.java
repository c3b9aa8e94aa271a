// Stand-in for the Millennial Media SDK (com.millennialmedia.android): the conversion tracking request of
// ConversionThread and GoalConversionThread. It sends a GET to the URL in the system property
// stubs.millennial.conversion.url (a server on this machine) and sends nothing when the property is unset.
package com.millennialmedia.android;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class HttpGetRequest {
	void trackConversion(String goalId, String auid, boolean isFirstLaunch) throws IOException {
		String base = System.getProperty("stubs.millennial.conversion.url");
		if (base == null || goalId == null) {
			return;
		}
		URL url = new URL(base + "?goalid=" + URLEncoder.encode(goalId, "UTF-8") + "&auid="
				+ URLEncoder.encode(auid != null ? auid : "", "UTF-8") + "&firstlaunch=" + (isFirstLaunch ? 1 : 0));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Conversion not tracked: HTTP " + connection.getResponseCode());
			}
		} finally {
			connection.disconnect();
		}
	}
}
