/*
 * Controller for Rentavik's own creatives. It fills a ResponseObject from the current response
 * data and processes it, and it routes click-tracking results to the shown adaptor's response
 * handler.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.TrackClickResult;

public class RentavikAdaptorController extends AdaptorController {
	
	private ITrackClickResponseHandler mClickHandler;
	
	RentavikAdaptorController(ControllerConfig confgi) {
		super(confgi);
	}
	
	protected void getDataForComponent() {
        // A destroyed view skips the rest of the lifecycle, so no load or failure callback is
        // sent.
        if (!mDestroyed) {
            ResponseObject obj = new ResponseObject();
            fillUpWithCurrentResponseData(obj, this);
            try {
                beginTransaction(obj);
                if (isContinueProcessing(obj)) {
                    handleServerResponse(this);
                } else {
                    LOG.logError(mTag, "Parsed response is null or parameters for this network are incorrect.");
                    // Reports failure with an empty message, relying on the error logged just
                    // above.
                    mAdaptorListener.failedToLoad(mNetworkName, mIsInterstitial, "");
                }
            } catch (Throwable ex) {
                // Any Throwable, errors included, goes to the shared error flow instead of
                // escaping to the caller.
                handleErrorFlow(this, ex);
            }
        } else {
            LOG.logWarning(mTag, "Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
        }
    }

    public void showComponent() {
        super.showComponent();
        if (mAdaptor instanceof AbstractRentavikAdaptor) {
            AbstractRentavikAdaptor rentavikAdaptor = (AbstractRentavikAdaptor) mAdaptor;
            // The handler is captured after super.showComponent runs; defaultPostClickCallback
            // fetches it lazily if a click result arrives first.
            mClickHandler = rentavikAdaptor.getResponseHandler();
        }
    }
    
    /**
     * Passes the click tracking result to the adaptor's response handler.
     * 
     * @param extra click tracking result
     */
    protected void defaultPostClickCallback(TrackClickResult extra) {
        if (mAdaptor instanceof AbstractRentavikAdaptor) {
            AbstractRentavikAdaptor rentavikAdaptor = (AbstractRentavikAdaptor) mAdaptor;
            
            // The click result is dropped if the adaptor is not a Rentavik one or has been
            // destroyed.
            if (!rentavikAdaptor.isDestroyed()) {
                if (mClickHandler == null) {
                    mClickHandler = rentavikAdaptor.getResponseHandler();
                }
                mClickHandler.handleResponse(extra);
            }
        }
    }
}
