// Stand-in for the Prisadex SDK (com.prisadex.advertising): a banner for one slot. prepare() (called once the ad list
// is synced) loads, finds no ad, loads and is then tapped, or gets no answer, as the setting in stubs.AdNetworks
// ("prisadex") says, and calls back the listener it was given. No ad network is reached.
package com.prisadex.advertising;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import stubs.AdNetworks;

public class BannerAdView extends AdView {
	String slotName;
	String slotKeywords;
	String blockedKeywords;
	private final TextView label;

	public BannerAdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setClickable(true);
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
		label.setText("Prisadex ad " + slotName);
	}

	public void setSlotKeywords(String keywords) {
		slotKeywords = keywords;
	}

	public void setBlockedKeywords(String keywords) {
		blockedKeywords = keywords;
	}

	public void setWidth(Integer width) {
		setMinimumWidth(width != null ? width : 0);
	}

	public void setHeight(Integer height) {
		setMinimumHeight(height != null ? height : 0);
	}

	public void prepare() {
		AdNetworks.answer("prisadex", this, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFinishedLoadingView(BannerAdView.this);
					listener.onAdVisible(BannerAdView.this);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNoAdsAvailable(BannerAdView.this);
				}
			}
		});
	}
}
