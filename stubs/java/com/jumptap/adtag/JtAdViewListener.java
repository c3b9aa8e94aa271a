// Stand-in for the Jumptap SDK (com.jumptap.adtag): the callbacks a view gives its listener.
package com.jumptap.adtag;

public interface JtAdViewListener {
	void onNewAd(JtAdView view, int adType, String adInfo);

	void onNoAdFound(JtAdView view, int adType);

	void onAdError(JtAdView view, int adType, int errorCode);

	void onFocusChange(JtAdView view, int adType, boolean hasFocus);

	void onInterstitialDismissed(JtAdView view, int adType);
}
