/*
 * Reports ad shows and clicks for one AdaptorController. onShow and onClick read the controller's
 * current ComponentState and fill the request bean obtained from the controller. They post it to
 * the single-track or track-click URI with a callback that reports back to the controller, then
 * fire the creative's external callback URLs through RequestManager. Only setRentavikViewId builds
 * the log tag that is also handed to those callbacks, so it should be called before any tracking;
 * until then mTag is null. Shows are not tracked for prefetch requests, but clicks are tracked
 * either way.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackShowRequest;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * TrackRequestSender is responsible for sending track show/click to the server
 * and track shows/click to the CB's URL.
 */
class TrackRequestSender {

    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Source of the state, request beans, view id, context and network name; it must be non-null
     * because every method dereferences it.
     */
    private AdaptorController mController;

    /**
     * Log tag. Contains the view id and the network name.
     */
    private String mTag;

    public TrackRequestSender(AdaptorController controller) {
        this.mController = controller;
    }

    /**
     * Tracks show of the ad unit on device.
     */
    void onShow() {
        // Prefetch requests report no show at all, neither to the server nor to external URLs.
        if (!mController.mIsPrefetchRequest) {
            final ComponentState current = mController.getCurrentState();

            if (current != null) {
                final ResponseData creativeData = current.getResponseData();
                final ResponseBean fullResponse = current.getFullResponse();
                final RequestData requestData = current.getRequestData();
                final TrackShowRequest showRequest = mController.getTrackShowRequest();
                final TrackShowRequest.Request data = showRequest.getData();
                // Publisher, zone and failed-creative values are copied from the original request
                // before the creative data is checked, so they are set even when no show is sent.
                data.setPublisher(requestData.getPublisher());
                data.setZone(requestData.getZone());
                data.setFailedCR(requestData.getRvCR());

                if (creativeData != null && fullResponse != null) {
                    data.setEncData(creativeData.getiTrkData());
                    data.setCookie(fullResponse.getCookie());

                    // The server show request goes out first; the external impression URLs from
                    // getValidCbiArray follow only when that array is non-empty.
                    executeTrackShowRequest(showRequest);

                    String[] cbi = creativeData.getValidCbiArray();

                    if (cbi != null && cbi.length > 0) {
                        sendPixelsShowRequest(cbi);
                    }
                } else {
                    LOG.logError(mTag, "No current data! Can not track show request!");
                }
            }
        }
    }

    /**
     * Tracks on click on the ad unit.
     */
    void onClick() {
        final ComponentState current = mController.getCurrentState();

        if (current != null) {
            final ResponseData creativeData = current.getResponseData();
            final ResponseBean fullResponse = current.getFullResponse();

            if (creativeData != null && fullResponse != null) {
                // Each click gets a fresh id from Utils.generateUID.
                final String uid = Utils.generateUID();
                final TrackClickRequest trackClickRequest = mController.getTrackClickRequest();
                final TrackClickRequest.Request data = trackClickRequest.getData();

                data.setId(uid);
                data.setEncData(creativeData.getClkData());
                data.setCookie(fullResponse.getCookie());
                // Only the click request carries the device id and app user id; the show request
                // carries neither.
                data.setDeviceID(Utils.getDeviceId(mController.getContext()));
                setAppUserId(data);

                executeTrackClickRequest(trackClickRequest);

                // External click URLs follow the server request and are sent without waiting for
                // its result.
                sendExternalUrlsTrack(creativeData);
            } else {
                LOG.logError(mTag, "No current data! Can not track click request!");
            }
        } else {
            LOG.logWarning(mTag, "Can not track click. No current data.");
        }
    }

    /**
     * Tracks on show ad unit on external endpoints.
     * 'CBI' requests
     */
    private void sendPixelsShowRequest(final String[] callbackImp) {
        final String rentavikViewId = mController.getViewId();

        for (final String url : callbackImp) {
            // Null or empty entries are skipped; each remaining URL becomes its own request tagged
            // with the view id.
            if ((url != null) && !"".equals(url)) {
                RequestManager.makeTrackEventRequest(url, rentavikViewId);
            }
        }
    }

    private void setAppUserId(final TrackClickRequest.Request data) {
        // Starts as an empty string, which stays when there is no currency feature or it has no
        // user id.
        data.setAppUserId("");

        final ICurrencyManager currencyFeature = FeatureFactory.getCurrencyFeature();

        if (currencyFeature != null) {
            final String userID = currencyFeature.getUserId();

            if (userID != null) {
                data.setAppUserId(userID);
            }
        }
    }

    /**
     * Updates the log tag from the controller's view id and network name.
     *
     * @param rentavikViewId
     *            not used
     */
    void setRentavikViewId(String rentavikViewId) {
    	// Example: view id "v1" and network "net" give the tag "v1 track request sender -> net".
    	mTag = mController.getViewId() + " track request sender -> " + mController.mNetworkName;
    }

    private void sendExternalUrlsTrack(final ResponseData responseData) {
        final String[] cbca = responseData.getCbca();

        if (cbca != null && cbca.length > 0) {
            // Every entry of the array is sent as given, one request per URL.
            for (String url : cbca) {
                RequestManager.makeTrackEventRequest(url, mController.getViewId());
            }
        }
    }

    /**
     * Sends track show request.
     *
     * @param request
     * @return task which is connecting to server
     */
    private AbortableAsyncTask executeTrackShowRequest(TrackShowRequest request) {
        // The callback receives the tag current at send time; a later setRentavikViewId does not
        // change it.
        final RequestManager.RequestDataObject rDO = new RequestManager.RequestDataObject(UriConstants.SINGLE_TRACK_URI,
                request, mController.getViewId(), new ShowComponentRequestCallback(mController, mTag), String.class);

        return RequestManager.makeAdRequest(rDO, false);
    }

    /**
     * Sends TrackClickRequest.
     *
     * @param request
     * @return running task
     */
    private AbortableAsyncTask executeTrackClickRequest(TrackClickRequest request) {
        final RequestManager.RequestDataObject rDO = new RequestManager.RequestDataObject(
                UriConstants.SINGLE_TRACK_CLICK_URI, request, mController.getViewId(),
                new ClickComponentRequestCallback(mController, mTag), TrackClickResult.class);

        return RequestManager.makeAdRequest(rDO, false);
    }
}
