/*
 * Sends a conversion-tracking request off the calling thread, using the ad view's goal id with the
 * stored auid and first-launch flag.
 */
package com.millennialmedia.android;

class ConversionThread extends Thread {
	final String auid;
	final MMAdView adView;
	final boolean isFirstLaunch;
	
	ConversionThread(MMAdView adView, String auid, boolean isFirstLaunch) {
		this.adView = adView;
		this.auid = auid;
		this.isFirstLaunch = isFirstLaunch;
	}
	
	@Override
	public void run() {
		HttpGetRequest httpGetRequest = new HttpGetRequest();
		
		try {
			// The goal id is read from the ad view when the thread runs, not when it is built. Any
			// exception is printed and then dropped.
			httpGetRequest.trackConversion(adView._goalId, auid, isFirstLaunch);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
