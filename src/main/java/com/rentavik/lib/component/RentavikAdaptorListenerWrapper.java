/*
 * Forwards each adaptor listener callback unchanged to a wrapped listener, so a subclass can
 * override one callback and keep the rest. A null wrapped listener is allowed and turns every
 * callback into a no-op, since each method checks it before delegating.
 */
package com.rentavik.lib.component;

/**
 * To provide full functionality of wrapped interface but give an ability for inheritor to re-definition one of the methods
 *
 */
public class RentavikAdaptorListenerWrapper implements IRentavikAdaptorListener {

	/**
	 * Fixed at construction; the target cannot be replaced later.
	 */
	private final IRentavikAdaptorListener mListener;
	
	public RentavikAdaptorListenerWrapper(IRentavikAdaptorListener toWrap) {
		mListener = toWrap;
	}
	
	@Override
	public void failedToLoad(String networkName, boolean isInterstitial, String message) {
		if (mListener != null) {
			// Arguments pass through untouched, including a null or empty message.
			mListener.failedToLoad(networkName, isInterstitial, message);
		}
	}

	@Override
	public void didLoad(String networkName, boolean isInterstitial) {
		if (mListener != null) {
			mListener.didLoad(networkName, isInterstitial);
		}
	}

	@Override
	public void adWasClicked(String networkName, boolean isInterstitial) {
		if (mListener != null) {
			mListener.adWasClicked(networkName, isInterstitial);
		}
	}

	@Override
	public void onExpand(String networkName, boolean fullscreenOpen) {
		if (mListener != null) {
			mListener.onExpand(networkName, fullscreenOpen);
		}
		
	}

	@Override
	public void onCollapse(String networkName) {
		if (mListener != null) {
			mListener.onCollapse(networkName);
		}
		
	}

	@Override
	public void onShow(String networkName) {
		if (mListener != null) {
			mListener.onShow(networkName);
		}
		
	}

	@Override
	public void onHide(String networkName) {
		if (mListener != null) {
			mListener.onHide(networkName);
		}
	}
}
