/*
 * Sends a conversion-tracking request off the calling thread for a goal id fixed when the thread
 * is built.
 */
package com.millennialmedia.android;

final class GoalConversionThread extends Thread {
	final String auid;
	final String goalId;
	final boolean isFirstLaunch;
	
	GoalConversionThread(String goalId, String auid, boolean isFirstLaunch) {
		this.goalId = goalId;
		this.auid = auid;
		this.isFirstLaunch = isFirstLaunch;
	}
	
	@Override
	public final void run() {
		HttpGetRequest httpGetRequest = new HttpGetRequest();
		
		try {
			// Any exception from the request is printed and goes no further, so a failed report is
			// not retried.
			httpGetRequest.trackConversion(goalId, auid, isFirstLaunch);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
