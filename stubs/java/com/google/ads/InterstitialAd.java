// Stand-in for the AdMob SDK (com.google.ads): an interstitial. Its request loads, fails, or gets no answer as the
// setting in stubs.AdNetworks ("admob") says; show() opens it full screen over the activity (onPresentScreen) and
// closing it calls onDismissScreen. No ad network is reached.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import stubs.AdNetworks;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private final String publisherId;
	private AdListener listener;
	private Runnable pending;
	private boolean ready;

	public InterstitialAd(Activity activity, String publisherId) {
		this.activity = activity;
		this.publisherId = publisherId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		stopLoading();
		pending = AdNetworks.answer("admob", null, new Runnable() {
			public void run() {
				ready = true;
				if (listener != null) {
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest$ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		TextView ad = new TextView(activity);
		ad.setText("AdMob interstitial " + publisherId);
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
		ad.setGravity(Gravity.CENTER);
		AdNetworks.showFullScreen(activity, ad, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}

	public void stopLoading() {
		AdNetworks.cancel(pending);
		pending = null;
	}
}
