package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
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
	
	protected void checkParameters(Map params) {
		// Either bean stays null when its key is absent from params.
		mResponseData = (ResponseBean.ResponseData) params.get("currentAdData"); 
		mFullResponse = (ResponseBean) params.get("fullResponse");
	}
	
	public ITrackClickResponseHandler getResponseHandler() {
		// A new handler is built on each call from the current beans, so after releaseResponses it
		// receives nulls.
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
		super.destroy();
		// The beans are cleared only after the superclass has been destroyed.
		releaseResponses();
	}

	//IActivityLauncherSource methods
	public void beforeLaunch() {
		// do nothing
	}

	public Intent getIntent() {
		return new Intent();
	}

	public void onActivityNotFound(String errorMsg) {
		// nothing to do
	}

	public void onFailToLaunch(String errorMsg) {
		// A failed launch is reported to the listener as a load failure for this network.
		getAdaptorListener().failedToLoad(getNetworkName(), true, errorMsg);
	}

	public void onSuccesToLaunch() {
		// do nothing
	}
	
	public boolean isAllowedToLaunch() {
		return true;
	}
}
