package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Launcher source that opens RentavikFullscreenActivity with the script implementation for a
 * redirect URL.
 */
class AbstractRentavikAdaptor$LauncherScriptSource implements IActivityLauncherSource {
	private final String mRedirectUrl;
	private final Context mContext;
	private final ResponseBean.ResponseData mResponseData;
	private final ResponseBean mFullResponseData;
	
	AbstractRentavikAdaptor$LauncherScriptSource(Context context, String redirectUrl, ResponseBean.ResponseData responseData, ResponseBean fullResponseData) {
		mRedirectUrl = redirectUrl;
		mContext = context;
		mResponseData = responseData;
		mFullResponseData = fullResponseData;
	}
	
	public void onSuccesToLaunch() {
		// do nothing
	}

	public void onFailToLaunch(String errorMsg) {
		// do nothing
	}
	
	public boolean isAllowedToLaunch() {
		// Refuses to launch while a script fullscreen is already showing, so two are never
		// stacked.
		return !ScriptFullscreen.sIsShowing;
	}

	public Intent getIntent() {
		Intent intent = new Intent(mContext.getApplicationContext(),
		           RentavikFullscreenActivity.class);
		intent.putExtra(RentavikFullscreenActivity.IMPLEMENTATION_ID_KEY, ScriptFullscreen.IMPLEMENTATION_ID);
		intent.putExtra("url", mRedirectUrl);
		intent.putExtra("interstitialShowtime", 5000000);
		
		// The response beans travel as intent extras, so they must stay types that putExtra
		// accepts.
		intent.putExtra("responseData", mResponseData);
		intent.putExtra("fullResponseData", mFullResponseData);
		
		return intent;
	}

	public void beforeLaunch() {
		// do nothing
		
	}

	public void onActivityNotFound(String errorMsg) {
		// do nothing
		
	}
}
