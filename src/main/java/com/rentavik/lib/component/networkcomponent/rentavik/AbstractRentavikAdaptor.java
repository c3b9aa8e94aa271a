/*
 * Keeps the ad response beans taken from the load params and hands them to click tracking and to
 * fullscreen launches. checkParameters fills both fields, getResponseHandler wraps their current
 * values in a new handler, and destroy clears them after the superclass has cleaned up. As its own
 * launcher source, the adaptor supplies a blank intent and reports a failed launch to its listener
 * as a load failure. The nested LauncherScriptSource builds the intent that opens the fullscreen
 * activity with the script implementation.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ScriptFullscreen;
import com.rentavik.lib.network.beans.ResponseBean;

import java.util.Map;

/**
 * Base for Rentavik adaptors: keeps the ad response beans from the params and acts as its own
 * activity launcher source.
 */
public abstract class AbstractRentavikAdaptor extends AbstractAdaptor implements IActivityLauncherSource{
	protected ResponseBean.ResponseData mResponseData;
	protected ResponseBean mFullResponse;

	public AbstractRentavikAdaptor (Context context, String viewId) {
        super(context, viewId);
    }
	
	/**
	 * Reads both beans without checks; a missing key leaves that field null, and a value of
	 * another type fails the cast.
	 */
	protected void checkParameters(Map params) {
		mResponseData = (ResponseBean.ResponseData) params.get("currentAdData"); 
		mFullResponse = (ResponseBean) params.get("fullResponse");
	}
	
	/**
	 * Builds a fresh handler from the fields as they are now, so calling it after releaseResponses
	 * passes nulls.
	 */
	public ITrackClickResponseHandler getResponseHandler() {
		return new RentavikTrackClickResponseHandler(this.getContext(), mResponseData, mFullResponse);
	}
	
	public ResponseBean.ResponseData getResponseData() {
		return mResponseData;
	}
	
	protected ResponseBean getFullResponse() {
		return mFullResponse;
	}
	
	protected void releaseResponses() {
		mResponseData = null;
		mFullResponse = null;
	}
	
	public void destroy() {
		// Superclass cleanup runs before the beans are dropped.
		super.destroy();
		releaseResponses();
	}

	//IActivityLauncherSource methods
	public void beforeLaunch() {
		// do nothing
	}

	public Intent getIntent() {
		// An empty intent with no target component or extras.
		return new Intent();
	}

	public void onActivityNotFound(String errorMsg) {
		// nothing to do
	}

	public void onFailToLaunch(String errorMsg) {
		// A failed launch is reported as a failed load under this adaptor's network name, with the
		// error message passed through.
		getAdaptorListener().failedToLoad(getNetworkName(), true, errorMsg);
	}

	public void onSuccesToLaunch() {
		// do nothing
	}
	
	public boolean isAllowedToLaunch() {
		// The adaptor never blocks its own launch.
		return true;
	}

	/**
	 * Launcher source that opens RentavikFullscreenActivity with the script implementation for a
	 * redirect URL.
	 */
	static class LauncherScriptSource implements IActivityLauncherSource {
		private final String mRedirectUrl;
		private final Context mContext;
		private final ResponseBean.ResponseData mResponseData;
		private final ResponseBean mFullResponseData;
	
		LauncherScriptSource(Context context, String redirectUrl, ResponseBean.ResponseData responseData, ResponseBean fullResponseData) {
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
	
		/**
		 * Refuses a launch while the static ScriptFullscreen.sIsShowing flag is set, so a second
		 * script fullscreen cannot open over one already showing.
		 */
		public boolean isAllowedToLaunch() {
			return !ScriptFullscreen.sIsShowing;
		}

		public Intent getIntent() {
			// Targets RentavikFullscreenActivity through the application context. It passes the
			// script implementation id, the redirect URL, a show time and both response beans as
			// extras.
			Intent intent = new Intent(mContext.getApplicationContext(),
			           RentavikFullscreenActivity.class);
			intent.putExtra(RentavikFullscreenActivity.IMPLEMENTATION_ID_KEY, ScriptFullscreen.IMPLEMENTATION_ID);
			intent.putExtra("url", mRedirectUrl);
			intent.putExtra("interstitialShowtime", 5000000);
		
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
}
