// Stand-in for the Millennial Media SDK (com.millennialmedia.android): the ad view. It does not reach any ad network:
// callForAd() and fetch() load, fail, load and are then tapped, or get no answer, as the setting in stubs.AdNetworks
// ("millennial") says, and call back the listener it was given. A full-screen ad type, or display() of a fetched ad,
// opens the ad over the activity (MMAdOverlayLaunched); a tap opens the ad's page (MMAdClickedToNewBrowser). The goal
// tracker runs the SDK's own ConversionThread. The nested MMAdListener is the first commit's
// MMAdView$MMAdListener.java, joined here in the nested form its callers use.
package com.millennialmedia.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Hashtable;

import stubs.AdNetworks;

public class MMAdView extends FrameLayout implements View.OnClickListener {
	String _goalId;
	private final Activity activity;
	private final String apid;
	String adType;
	int refreshInterval;
	boolean ignoresDensityScaling;
	Hashtable metaValues;
	Location location;
	private MMAdListener listener;
	private boolean fetched;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
		this.activity = activity;
		this.apid = apid;
		this.adType = adType;
		this.refreshInterval = refreshInterval;
		float dp = activity.getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (50 * dp));
		setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
		addView(label("Millennial ad " + apid), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(this);
	}

	private TextView label(String text) {
		TextView label = new TextView(activity);
		label.setText(text);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.rgb(0x6A, 0x1B, 0x9A));
		label.setGravity(Gravity.CENTER);
		return label;
	}

	public void setIgnoresDensityScaling(boolean ignores) {
		ignoresDensityScaling = ignores;
	}

	public void startConversionTrackerWithGoalId(String goalId) {
		_goalId = goalId;
		SharedPreferences prefs = activity.getSharedPreferences("MillennialMediaSettings", 0);
		boolean firstLaunch = !prefs.getBoolean("goal_" + goalId, false);
		prefs.edit().putBoolean("goal_" + goalId, true).apply();
		String auid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		new ConversionThread(this, auid, firstLaunch).start();
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public void setMetaValues(Hashtable metaValues) {
		this.metaValues = metaValues;
	}

	public void updateUserLocation(Location location) {
		this.location = location;
	}

	public void callForAd() {
		AdNetworks.answer("millennial", this, new Runnable() {
			public void run() {
				if (adType != null && adType.startsWith("MMFullScreen")) {
					overlay();
				}
				if (listener != null) {
					listener.MMAdReturned(MMAdView.this);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.MMAdFailed(MMAdView.this);
				}
			}
		});
	}

	public void fetch() {
		if (listener != null) {
			listener.MMAdRequestIsCaching(this);
		}
		AdNetworks.answer("millennial", null, new Runnable() {
			public void run() {
				fetched = true;
				if (listener != null) {
					listener.MMAdCachingCompleted(MMAdView.this, true);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.MMAdCachingCompleted(MMAdView.this, false);
				}
			}
		});
	}

	public boolean check() {
		return fetched;
	}

	public void display() {
		if (fetched) {
			fetched = false;
			overlay();
		}
	}

	private void overlay() {
		AdNetworks.showFullScreen(activity, label("Millennial interstitial " + apid), new Runnable() {
			public void run() {
			}
		});
		if (listener != null) {
			listener.MMAdOverlayLaunched(this);
		}
	}

	public void onClick(View v) {
		if (listener != null) {
			listener.MMAdClickedToNewBrowser(this);
		}
	}

	/**
	 * Callbacks reporting an ad view's request outcome, clicks, overlay launch and caching progress.
	 */
	public interface MMAdListener {
	    public void MMAdReturned(MMAdView adView);
	    public void MMAdFailed(MMAdView adView);
	    public void MMAdClickedToOverlay(MMAdView adView);
	    public void MMAdOverlayLaunched(MMAdView adView);
	    public void MMAdClickedToNewBrowser(MMAdView adView);
	    public void MMAdCachingCompleted(MMAdView adView, boolean success);
	    public void MMAdRequestIsCaching(MMAdView adView);
	}
}
