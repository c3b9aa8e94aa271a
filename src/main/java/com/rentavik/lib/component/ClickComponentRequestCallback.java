/*
 * Handles the server reply to a click-tracking request for an AdaptorController that is held only
 * weakly, so a pending request does not keep the controller alive. On success it saves the
 * returned cookies and hands the result to the controller. On failure and before sending it only
 * logs.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.lang.ref.WeakReference;

/**
 * Callback for the track click request of an {@code AdaptorController}.
 */
class ClickComponentRequestCallback extends DefaultRequestCallback<TrackClickResult> {
    private final String mLogTag;
    /**
     * Raw weak reference; onSuccessUi casts its referent back to AdaptorController.
     */
    private final WeakReference mComponent;

    ClickComponentRequestCallback(final AdaptorController component, final String logTag) {
        super();
        mLogTag = logTag;
        mComponent = new WeakReference(component);
    }

    @Override
    public void onFailUi(final TrackClickResult result) {
        TrackRequestSender.LOG.logInfo(mLogTag, "Click track response is not valid.");
    }

    @Override
    public void onSuccessUi(final TrackClickResult result) {
        final AdaptorController component = (AdaptorController) mComponent.get();

        // If the controller has already been collected, nothing happens: no cookies are saved and
        // no callback runs.
        if (component != null) {
            CookieManager.saveCookies(result.cookie);
            component.defaultPostClickCallback(result);
            TrackRequestSender.LOG.logInfo(mLogTag, "Click tracked.");
        }
    }

    @Override
    public void preExecute() {
        TrackRequestSender.LOG.logInfo(mLogTag, "Tracking advertise click...");
    }
}
