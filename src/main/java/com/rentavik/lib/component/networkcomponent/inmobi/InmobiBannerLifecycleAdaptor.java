package com.rentavik.lib.component.networkcomponent.inmobi;

import com.rentavik.lib.component.networkcomponent.AbstractLifecycleAdaptor;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
 * Lifecycle adaptor converts requests from wrapper to verbotin format and vice versa.
 * For each request life cycle object is created
 *
 */
final class InmobiBannerLifecycleAdaptor extends AbstractLifecycleAdaptor implements IMAdListener {

	/**
	 * This listener receives the SDK results only after they pass through the base-class success
	 * and fail dispatch.
	 */
	private final IMAdListener mListener;
	
	InmobiBannerLifecycleAdaptor(IMAdListener listener, String viewId) {
		super(viewId + " InmobiBannerLifecycleAdaptor");
		this.mListener = listener;
	}

	@Override
	protected final void invokeFailImpl(Object adView, Object[] parameters) {
		// Bridges the generic hook to the typed overload. An adView that is not an IMAdView
		// throws ClassCastException.
		invokeFailImpl((IMAdView)adView, parameters);
	}

	@Override
	protected final void invokeSuccessImpl(Object adView, Object[] parameters) {
		invokeSuccessImpl((IMAdView)adView, parameters);
	}

	/**
	 * @see IMAdListener#onAdRequestCompleted(IMAdView)
	 */
	@Override
	public final void onAdRequestCompleted(IMAdView adView) {
		// The result goes through the base class instead of directly to mListener.
		success(adView);
	}

	/**
	 * @see IMAdListener#onAdRequestFailed(IMAdView, IMAdRequest.ErrorCode)
	 */
	@Override
	public final void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
		// The error code is the only extra argument, and invokeFailImpl reads it at index 0.
		fail(adView, errorCode);
	}

	/**
	 * @see IMAdListener#onDismissAdScreen(IMAdView) 
	 */
	@Override
	public final void onDismissAdScreen(IMAdView adView) {
	}

	/**
	 * @see IMAdListener#onLeaveApplication(IMAdView)
	 */
	@Override
	public final void onLeaveApplication(IMAdView adView) {
	}

	/**
	 * @see IMAdListener#onShowAdScreen(IMAdView)
	 */
	@Override
	public final void onShowAdScreen(IMAdView adView) {
	}
	
	/**
	 * @see AbstractLifecycleAdaptor#invokeSuccessImpl(Object, Object...)
	 */
	protected final void invokeSuccessImpl(IMAdView adView, Object... parameters) {
		mListener.onAdRequestCompleted(adView);
	}
	
	/**
	 * Create invocation context
	 * @see AbstractLifecycleAdaptor#invokeFailImpl(Object, Object[])
	 */
	protected final void invokeFailImpl(IMAdView adView, Object... parameters) {
		// Missing or empty parameters give a null error code. A first element that is not an
		// ErrorCode throws ClassCastException.
		if (parameters != null && parameters.length > 0) {
			mListener.onAdRequestFailed(adView, (IMAdRequest.ErrorCode)parameters[0]);
		} else {
			mListener.onAdRequestFailed(adView, null);
		}
	}

}
