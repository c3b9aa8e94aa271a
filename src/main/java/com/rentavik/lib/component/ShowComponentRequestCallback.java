/*
 * Logs the outcome of a show-tracking request for an AdaptorController that is held weakly, so the
 * pending request does not keep it alive. The server reply is a string read as a boolean.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.lang.ref.WeakReference;

class ShowComponentRequestCallback extends DefaultRequestCallback<String> {
    private final String mLogTag;
    private final WeakReference mComponent;

    ShowComponentRequestCallback(final AdaptorController component, final String logTag) {
        super();
        mLogTag = logTag;
        mComponent = new WeakReference(component);
    }

    @Override
    public void onFailUi(final String trackResult) {
        TrackRequestSender.LOG.logError(mLogTag, "Error tracking show. Track result is null");
    }

    @Override
    public void onSuccessUi(final String trackResult) {
        final AdaptorController component = (AdaptorController) mComponent.get();

        // Nothing is logged once the controller has been collected.
        if (component != null) {
            // Boolean.parseBoolean accepts only "true", ignoring case; any other text, or null, is
            // logged as not tracked.
            if (Boolean.parseBoolean(trackResult)) {
                TrackRequestSender.LOG.logInfo(mLogTag, "Showing advertise successfully tracked on server. Track result: {0}",
                        trackResult);
            } else {
                TrackRequestSender.LOG.logInfo(mLogTag, "Showing advertise wasn't tracked on server. Track result: {0}",
                        trackResult);
            }
        }
    }
}
