/*
 * Adapts the Inmobi SDK to the AbstractAdaptor contract, choosing banner or interstitial from the
 * configurator that checkParameters fills from the parameter map. A banner request builds an
 * IMAdView, wraps it in a click-aware FrameLayout and returns it, while an interstitial request
 * returns null and reports its outcome later through the adaptor listener. Each request routes SDK
 * callbacks through a lifecycle adaptor, registered with the base class, into a listener that
 * holds this adaptor weakly. The latest interstitial is kept so a precached one can be shown on
 * demand.
 */
package com.rentavik.lib.component.networkcomponent.inmobi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.AbstractAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitial$State;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.util.Map;

final class InmobiAdaptor extends AbstractAdaptor {

	private static final String NETWORK_NAME = "inmobi";
	private static final String NOT_READY_MESSAGE = "Inmobi interstitial ad is not in READY state.";
	
	private final InmobiConfigurator mConfigurator;
	/**
	 * Latest interstitial created; replaced by each createInterstitialAd call, cleared by destroy,
	 * and read by showPrecachedInterstitialAd.
	 */
	IMAdInterstitial mAdInterstitial;
	
	
	InmobiAdaptor(Context context, String viewId) {
		super(context, viewId);
		mTag = viewId + " InmobiAdaptor";
		mConfigurator = new InmobiConfigurator();
	}

	@Override
	public final View getNewAd() {
		LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId());
		if (mConfigurator.isInterstitial()) {
			// Interstitials are not returned as a view; false makes the listener show the ad as
			// soon as it is READY.
			createInterstitialAd(false);
			return null;
		} else {
			return createBannerAd();
		}
	}

	/**
	 * @param isPrecacheRequest
	 * - true if interstitial should be prechaced
	 */
	private void createInterstitialAd(boolean isPrecacheRequest) {
		IMAdRequest request = new IMAdRequest();
		mConfigurator.configure(request);
		// The context is cast to Activity, so a non-Activity context throws ClassCastException
		// here.
		mAdInterstitial = new IMAdInterstitial((Activity)getContext(), mConfigurator.getAppId());
		InmobiInterstitialLifecycleAdaptor lifecycleAdaptor = new InmobiInterstitialLifecycleAdaptor(
				new InmobiAdaptor$InterstitiaInmobiListener(this, isPrecacheRequest), getViewId()
		);
		
		setInterstitialLifecycle(lifecycleAdaptor);
		mAdInterstitial.setImAdInterstitialListener(lifecycleAdaptor);
		mAdInterstitial.loadNewAd(request);
	}

	private View createBannerAd() {
		IMAdRequest request = new IMAdRequest();
		mConfigurator.configure(request);
		IMAdView adView = new IMAdView((Activity)getContext(), mConfigurator.getAdUnit(), mConfigurator.getAppId());
		InmobiBannerLifecycleAdaptor lifecycleAdaptor = new InmobiBannerLifecycleAdaptor(
				new InmobiAdaptor$BannerInmobiListener(this), getViewId());
		
		setBannerLifecycle(lifecycleAdaptor);
		adView.setIMAdListener(lifecycleAdaptor);
		// automatic refresh is turned off
		adView.setRefreshInterval(-1);
		adView.loadNewAd(request);
		return wrapView(adView);
	}
	
	private FrameLayout wrapView(View view) {
		FrameLayout container = new ClickAwareWrapper(getContext(), getAdaptorListener(), getViewId(), NETWORK_NAME);
		// The resolved layout params are resized by the configurator before the SDK view is added
		// with them.
		ViewGroup.LayoutParams parameters = getLayoutParamsResolver().resolveParameters();
		mConfigurator.setSizeToParams(parameters);
		container.addView(view, parameters);
		return container;
	}
	
	
	@Override
	public final View precacheAd() {
		// For an interstitial configuration this starts a non-precache load that shows on arrival
		// and returns null.
		return getNewAd();
	}

	@Override
	public final void precacheInterstitialAd() {
		LOG.logInfo(mTag, "Inmobi appId: {0}", mConfigurator.getAppId());
		createInterstitialAd(true);
	}
	
	@Override
	public final void showPrecachedInterstitialAd() {
		// an interstitial can only be shown if it was precached before
		if (mAdInterstitial == null) {
			getAdaptorListener().failedToLoad(NETWORK_NAME, 
					mConfigurator.isInterstitial(), "Interstitial ad instance is null.");
		} else {
			// A loaded instance that is not READY is reported as a failure; only a READY ad is
			// shown and reported as loaded.
			if (!IMAdInterstitial$State.READY.equals(mAdInterstitial.getState())) {
				getAdaptorListener().failedToLoad(NETWORK_NAME, 
						mConfigurator.isInterstitial(), NOT_READY_MESSAGE);
			} else {
				mAdInterstitial.show();
				getAdaptorListener().didLoad(NETWORK_NAME, 
						mConfigurator.isInterstitial());
			}
		}
	}
	
	@Override
	public final String getNetworkName() {
		return NETWORK_NAME;
	}

	@Override
	public final boolean supports(String feature) {
		// Every feature string is accepted, including null.
		return true;
	}

	@Override
	public final IRentavikAdaptor$RentavikAdType getAdType() {
		return mConfigurator.isInterstitial() ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE
				: IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected final void checkParameters(Map parameters) {
		mConfigurator.initConfigurator(parameters);
	}

	@Override
	public final void destroy() {
		// Clearing the reference makes a later showPrecachedInterstitialAd report a null instance.
		mAdInterstitial = null;
		super.destroy();
	}
	
}
