package com.rentavik.lib.feature.dtracker;

import android.content.Context;

/**
 * Interface to track downloads of application.
 *
 */
public interface IDownloadTracker {

    /**
     * Method sends a download tracking request if it is needed.
     *
     * @param context Application-wide parameter: instance of {@link Context} object
     */
    void sendDTRequestIfNeeded(Context context);

}
