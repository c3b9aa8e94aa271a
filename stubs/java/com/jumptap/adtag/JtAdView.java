// Stand-in for the Jumptap SDK (com.jumptap.adtag): a banner view. It does not reach any ad network. Like the SDK it
// asks for its ad once its window is visible (loadUrlIfVisible, isWindowVisible); the answer loads, fails, loads and
// is then tapped, or never comes, as the setting in stubs.AdNetworks ("jumptap") says, and goes to the listener it
// was given. A tap opens the ad's page, which takes the focus (onFocusChange).
package com.jumptap.adtag;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jumptap.adtag.utils.JtException;

import stubs.AdNetworks;

public class JtAdView extends FrameLayout {
	static final int BANNER = 0;
	static final int INTERSTITIAL = 1;

	final JtAdWidgetSettings settings;
	JtAdViewListener listener;
	private boolean isWindowVisible;
	private boolean requested;

	public JtAdView(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context);
		if (settings == null || settings.publisherId == null) {
			throw new JtException("No publisher id in the widget settings.");
		}
		this.settings = settings;
		setBackgroundColor(settings.backgroundColor != null ? settings.backgroundColor : Color.rgb(0xEF, 0x6C, 0x00));
		float dp = context.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (320 * dp));
		setMinimumHeight((int) (50 * dp));
		TextView label = new TextView(context);
		label.setText("Jumptap ad " + settings.publisherId);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onFocusChange(JtAdView.this, adType(), false);
				}
			}
		});
	}

	int adType() {
		return BANNER;
	}

	public void setAdViewListener(JtAdViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		isWindowVisible = visibility == VISIBLE;
		loadUrlIfVisible();
	}

	private void loadUrlIfVisible() {
		if (!isWindowVisible || getVisibility() != VISIBLE || requested) {
			return;
		}
		requested = true;
		AdNetworks.answer("jumptap", this, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNewAd(JtAdView.this, adType(), settings.publisherId);
				}
			}
		}, new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onNoAdFound(JtAdView.this, adType());
				}
			}
		});
	}
}
