// Stand-in for the Prisadex SDK (com.prisadex.advertising): the base of its ad views, with the listener they call
// back and dismiss().
package com.prisadex.advertising;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public interface AdListener {
		void onAdVisible(AdView adView);

		void onFinishedLoadingView(AdView adView);

		void onInterstitialDismissed(AdView adView);

		void onNoAdsAvailable(AdView adView);
	}

	AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void dismiss() {
		setVisibility(GONE);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
