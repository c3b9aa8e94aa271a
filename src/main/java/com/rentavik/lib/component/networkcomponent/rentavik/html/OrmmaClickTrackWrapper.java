/*
 * Passes listener events through, but reports a click only while tracking is enabled; a click
 * disables tracking until onCollapse enables it again, so repeated clicks in between are counted
 * once.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.component.RentavikAdaptorListenerWrapper;
import com.rentavik.lib.component.IRentavikAdaptorListener;

/**
 * RentavikAdaptorListenerWrapper that tracks Ormma click events going through webview
 * to prevent multiple clicks counting.
 */
final class OrmmaClickTrackWrapper extends RentavikAdaptorListenerWrapper {
	/**
	 * Starts true, so the first click is reported.
	 */
	private boolean mAllowedToTrack = true;
	
	OrmmaClickTrackWrapper(IRentavikAdaptorListener listener) {
		super(listener);
	}

	@Override
	public final void adWasClicked(String adapterName, boolean adUnitDidLeaveApplication) {
		if(mAllowedToTrack) {
			mAllowedToTrack = false;
			super.adWasClicked(adapterName, adUnitDidLeaveApplication);
		}
	}

	
	@Override
	public final void onCollapse(String adapterName) {
		// Re-enabled before forwarding, so the next click after a collapse counts again.
		mAllowedToTrack = true;
		super.onCollapse(adapterName);
	}
	
}
