// Stand-in for the InMobi SDK (com.inmobi.androidsdk): a banner view. It does not reach any ad network: its request
// loads, fails, loads and is then tapped, or gets no answer, as the setting in stubs.AdNetworks ("inmobi") says, and
// it calls back the listener it was given. A tap opens the ad's page (onShowAdScreen, onLeaveApplication).
package com.inmobi.androidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stubs.AdNetworks;

public class IMAdView extends RelativeLayout {
	private IMAdListener listener;
	int refreshInterval;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
		TextView label = new TextView(activity);
		label.setText("InMobi ad " + appId + " unit " + adUnit);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onShowAdScreen(IMAdView.this);
					listener.onLeaveApplication(IMAdView.this);
				}
			}
		});
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	public void loadNewAd(IMAdRequest request) {
		AdNetworks.answer("inmobi", this, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdRequestCompleted(IMAdView.this);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}
}
