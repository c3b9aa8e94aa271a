// Stand-in for the Jumptap SDK (com.jumptap.adtag): the settings of one view. The stand-in reads the publisher id,
// the dismiss label, the interstitial's show time and the background; the targeting is kept and sent nowhere.
package com.jumptap.adtag;

import java.util.HashMap;
import java.util.Map;

public class JtAdWidgetSettings {
	String publisherId;
	String dismissButtonLabel = "Dismiss";
	int interstitialShowTime;
	Integer backgroundColor;
	int refreshPeriod;
	boolean shouldSendLocation;
	final Map<String, String> targeting = new HashMap<String, String>();

	JtAdWidgetSettings() {
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSpotId(String spotId) {
		targeting.put("spot", spotId);
	}

	public void setSiteId(String siteId) {
		targeting.put("site", siteId);
	}

	public void setLanguage(String language) {
		targeting.put("language", language);
	}

	public void setPostalCode(String postalCode) {
		targeting.put("postalCode", postalCode);
	}

	public void setCountry(String country) {
		targeting.put("country", country);
	}

	public void setAge(String age) {
		targeting.put("age", age);
	}

	public void setGender(String gender) {
		targeting.put("gender", gender);
	}

	public void setHHI(String hhi) {
		targeting.put("hhi", hhi);
	}

	public void setDismissButtonLabel(String label) {
		dismissButtonLabel = label;
	}

	public void setApplicationId(String applicationId) {
		targeting.put("applicationId", applicationId);
	}

	public void setApplicationVersion(String applicationVersion) {
		targeting.put("applicationVersion", applicationVersion);
	}

	public void setAdultContentType(String adultContentType) {
		targeting.put("adultContent", adultContentType);
	}

	public void setRefreshPeriod(int seconds) {
		refreshPeriod = seconds;
	}

	public void setShouldSendLocation(boolean send) {
		shouldSendLocation = send;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setInterstitialshowTime(int seconds) {
		interstitialShowTime = seconds;
	}
}
