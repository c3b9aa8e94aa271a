/*
 * Launches the custom fullscreen interstitial. showActivity hands this object to ActivtyLauncher,
 * which asks it for the Intent that opens RentavikFullscreenActivity with the network name, the
 * CustomFullscreen implementation id and a show time. The view to display travels through a static
 * field rather than the Intent, and the activity reads it with getView. Each new starter replaces
 * that view for everyone.
 */
package com.rentavik.lib.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.CustomFullscreen;

public final class CustomInterstitialStarter implements IActivityLauncherSource {
	private final Context mContext;
	private final String mNetworkName;
	private final Integer mInterstitialShowtime;
	/**
	 * Static and shared by all instances, so the last constructor call or setView call decides
	 * which view is shown.
	 */
	private static View sView;

	CustomInterstitialStarter(Context context, View view, final String networkName, final Integer interstitialShowtime) {
        mContext			= context;
        sView				= view;
        mNetworkName		= networkName;
        // A null show time falls back to 15.
        mInterstitialShowtime	= (interstitialShowtime == null ? 15 : interstitialShowtime);
	}

	final void showActivity() {
		new ActivtyLauncher(this, mContext).setNetworkName(mNetworkName).launchActivity();
	}

	@Override
	public final Intent getIntent() {
		final Intent intent = new Intent(mContext, RentavikFullscreenActivity.class);

		intent.putExtra("networkName", mNetworkName);
		intent.putExtra("imlementationIdKey", CustomFullscreen.IMPLEMENTATION_ID);
		intent.putExtra("interstitialShowtime", mInterstitialShowtime);

		return intent;
	}

	/**
	 * The launch outcome hooks are left empty, and isAllowedToLaunch always returns true.
	 */
	@Override
	public final void onFailToLaunch(final String errorMessage) {
	}

	@Override
	public final void onSuccesToLaunch() {
	}

	@Override
	public final void beforeLaunch() {
	}

	@Override
	public final void onActivityNotFound(String errorMessage) {
	}

	@Override
	public final boolean isAllowedToLaunch() {
		return true;
	}

	/**
	 * Returns the view shown in the fullscreen interstitial activity.
	 */
	public static View getView() {
		return sView;
	}

    /**
     * Set view to show in interstitial activity.
     *
     * @param view
     */
    public static void setView(final View view) {
    	sView = view;
    }
}
