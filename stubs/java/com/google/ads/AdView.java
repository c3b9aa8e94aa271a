// Stand-in for the AdMob SDK (com.google.ads): a banner view. It does not reach any ad network: its request loads,
// fails, loads and is then tapped, or gets no answer, as the setting in stubs.AdNetworks ("admob") says, and it
// calls back the listener it was given. A tap on it leaves the app for the ad's page (onPresentScreen,
// onLeaveApplication).
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stubs.AdNetworks;

public class AdView extends RelativeLayout implements Ad {
	private AdListener listener;
	private Runnable pending;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		float dp = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth(size.width > 0 ? (int) (size.width * dp) : activity.getResources().getDisplayMetrics().widthPixels);
		setMinimumHeight((int) (size.height * dp));
		setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
		TextView label = new TextView(activity);
		label.setText("AdMob ad " + publisherId);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onPresentScreen(AdView.this);
					listener.onLeaveApplication(AdView.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		stopLoading();
		pending = AdNetworks.answer("admob", this, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest$ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void stopLoading() {
		AdNetworks.cancel(pending);
		pending = null;
	}

	public void destroy() {
		stopLoading();
		listener = null;
	}
}
