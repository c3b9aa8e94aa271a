// Stand-in for the Facebook Android SDK's FacebookError: a Graph error answered by the stand-in.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
