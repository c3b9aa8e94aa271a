/*
 * Callback pair that tells whether a BannerView received an ad or failed to receive one.
 */
package com.braneria.android.sdk;

public interface BannerListener {
	public void onReceivedAd(BannerView banner);

	public void onFailedToReceiveAd(BannerView banner);
}
