/*
 * Acts on a click-tracking result by taking the user to the ad's destination. handleResponse stops
 * when the destination type is None, then takes a URL from the result or from a subclass override.
 * A video URL plays fullscreen. Destination types that open a new window go through
 * ActivtyLauncher with a LauncherScriptSource. Anything else goes to whichever app handles
 * ACTION_VIEW.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoFullscreen;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoPlayerParams;
import com.rentavik.lib.network.beans.DestinationType;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;

public class RentavikTrackClickResponseHandler implements ITrackClickResponseHandler {
	
	protected static final LoggerExt LOG = LoggerExt.getInstance();
	
	private final Context mContext;
	private ResponseBean.ResponseData mResponseData;
	private final ResponseBean mFullresponse;
	/**
	 * Set in the constructor and protected, so subclasses can replace it. The tag is used for
	 * logging and passed on to the video player and the launcher.
	 */
	protected String mTag ;


	public RentavikTrackClickResponseHandler(Context context, ResponseBean.ResponseData responseData, ResponseBean fullResponseBean) {
		mContext = context;
		mResponseData = responseData;
		mFullresponse = fullResponseBean;
		mTag = "RentavikTrackClickRequestHandler";
	}


	@Override
	public void handleResponse(TrackClickResult result) {
		if (DestinationType.None.equals(Utils.getDestinationByCode(mResponseData.getDestType()))) {
			LOG.logDebug(mTag, "DestType is None. Skipped post click action.");
			return;
		}
		String redirectUrl = getUrl(result);
		LOG.logDebug(mTag, "Url to go by click is :{0}", redirectUrl);
		if (redirectUrl == null) {
			LOG.logWarning(mTag, "Invalid redirect url: null");
			return;
		}
		if (Utils.isVideoUrl(redirectUrl)) {
			// Only one video plays at a time; a click while VideoFullscreen is showing only logs a
			// warning.
			if (!VideoFullscreen.sIsShowingVideoNow) {
				VideoPlayerParams parameters = createParametersObject(redirectUrl);
				RentavikVideoAdaptor.showActivity(mContext, redirectUrl, parameters, mTag);
			} else {
				LOG.logWarning(mTag, "Can not play video because video is playing right now. Close it and try to request video again.");
			}
		} else {
			// True only for the destination types listed in openInNewWindow; others open the URI
			// with ACTION_VIEW.
			if (openInNewWindow()) {
				new ActivtyLauncher(new AbstractRentavikAdaptor.LauncherScriptSource(mContext, redirectUrl, mResponseData, mFullresponse),
						mContext).setTag(mTag)
						.setNetworkName("rentavikScript")
						.launchActivity();
 			} else {
				try {
					Uri uri = Uri.parse(redirectUrl);
					Intent launch = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(launch);
				} catch (ActivityNotFoundException e) {
					LOG.logError(mTag, e.getMessage());
				}
			}

		}
	}

	private VideoPlayerParams createParametersObject(String videoUrl) {
		VideoPlayerParams result = new VideoPlayerParams();
		// The player gets an empty weak reference, so no component is attached. The mid-video and
		// end-of-video callbacks come from the response data.
		result.mComponent = new WeakReference<>(null);
		result.mMiddleVideoCallback = mResponseData.getValidCbmArray();
		result.mEndVideoCallback = mResponseData.getValidCbeArray();

		return result;
	}

	private String getUrl(TrackClickResult result) {
		String rawUrl = result.getLocation();
		String overridenLocationUrl = getOverridenLocationUrl();
		// The result's location wins, and the override is used only when the location is null;
		// either one is trimmed. When both are null the method returns null, which handleResponse
		// rejects with a warning.
		String url = rawUrl != null ? rawUrl.trim() :
			overridenLocationUrl != null ? overridenLocationUrl.trim() : null;
		return url;
	}

	private boolean openInNewWindow() {
		boolean result = false;
		Integer destType = mResponseData.getDestType();
		// A null destination type gives false, so the URL goes to ACTION_VIEW.
		if (destType != null) {
			DestinationType destinationType = Utils.getDestinationByCode(destType);
			// Five destination types open a new window; every other type takes the default branch
			// and returns false.
			switch (destinationType) {
			case OfferDownload:
			case OfferFlipbook:
			case OfferPromotion:
			case OfferWatch:
			case DestinationType_NewWindow:
				result = true;
				break;
			default:
			}
		}
		return result;
	}

	/**
	 * This method can be overriden to change location url.
	 * Null must be returned if no overrides.
	 */
	protected String getOverridenLocationUrl() {
		return null;
	}

}
