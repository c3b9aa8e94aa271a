// Stand-in for the InMobi SDK (com.inmobi.androidsdk): an interstitial. Its request loads (READY), fails or gets
// no answer as the setting in stubs.AdNetworks ("inmobi") says; show() opens it full screen over the activity
// (onShowAdScreen) and closing it calls onDismissAdScreen. No ad network is reached.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import stubs.AdNetworks;

public class IMAdInterstitial {
	private final Activity activity;
	private final String appId;
	private IMAdInterstitialListener listener;
	private IMAdInterstitial$State state = IMAdInterstitial$State.INIT;

	public IMAdInterstitial(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void setImAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public IMAdInterstitial$State getState() {
		return state;
	}

	public void loadNewAd(IMAdRequest request) {
		state = IMAdInterstitial$State.LOADING;
		AdNetworks.answer("inmobi", null, new Runnable() {
			public void run() {
				state = IMAdInterstitial$State.READY;
				if (listener != null) {
					listener.onAdRequestLoaded(IMAdInterstitial.this);
				}
			}
		}, new Runnable() {
			public void run() {
				state = IMAdInterstitial$State.INIT;
				if (listener != null) {
					listener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void show() {
		if (state != IMAdInterstitial$State.READY) {
			return;
		}
		state = IMAdInterstitial$State.ACTIVE;
		TextView ad = new TextView(activity);
		ad.setText("InMobi interstitial " + appId);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		ad.setGravity(Gravity.CENTER);
		AdNetworks.showFullScreen(activity, ad, new Runnable() {
			public void run() {
				state = IMAdInterstitial$State.INIT;
				if (listener != null) {
					listener.onDismissAdScreen(IMAdInterstitial.this);
				}
			}
		});
		if (listener != null) {
			listener.onShowAdScreen(this);
		}
	}
}
