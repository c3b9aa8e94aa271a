// Stand-in for the AdMob SDK (com.google.ads): the targeting of one request; the stand-in keeps it and sends nothing.
package com.google.ads;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	Date birthday;
	AdRequest$Gender gender;
	Set keywords;
	final Set<String> testDevices = new HashSet<String>();
	boolean testing;

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setGender(AdRequest$Gender gender) {
		this.gender = gender;
	}

	public void setKeywords(Set keywords) {
		this.keywords = keywords;
	}

	public void addTestDevice(String deviceId) {
		testDevices.add(deviceId);
	}

	public void setTesting(boolean testing) {
		this.testing = testing;
	}
}
