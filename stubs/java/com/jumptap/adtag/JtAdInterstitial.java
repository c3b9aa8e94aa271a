// Stand-in for the Jumptap SDK (com.jumptap.adtag): an interstitial view, loaded like JtAdView. Shown in a window it
// carries a dismiss button with the settings' label and closes itself after the show time; either way the listener
// hears onInterstitialDismissed. No ad network is reached.
package com.jumptap.adtag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.jumptap.adtag.utils.JtException;

public class JtAdInterstitial extends JtAdView {
	private final Runnable dismiss = new Runnable() {
		public void run() {
			if (listener != null) {
				listener.onInterstitialDismissed(JtAdInterstitial.this, INTERSTITIAL);
			}
		}
	};

	public JtAdInterstitial(Context context, JtAdWidgetSettings settings) throws JtException {
		super(context, settings);
		Button button = new Button(context);
		button.setText(settings.dismissButtonLabel);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeCallbacks(dismiss);
				dismiss.run();
			}
		});
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	@Override
	int adType() {
		return INTERSTITIAL;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (settings.interstitialShowTime > 0) {
			postDelayed(dismiss, settings.interstitialShowTime * 1000L);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(dismiss);
		super.onDetachedFromWindow();
	}
}
