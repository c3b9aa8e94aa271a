// Stand-in for the InMobi SDK (com.inmobi.androidsdk): where an interstitial is in its life.
package com.inmobi.androidsdk;

public enum IMAdInterstitial$State {
	INIT, LOADING, READY, ACTIVE
}
