package com.rentavik.lib.feature.apptracker;

/**
 * Interface of the listener of the event when data required for publisher targeting are
 * available
 *
 */
public interface IAppTrackingListener {

    /**
     * Invokes to notify that the publisher targeting data request has completed.
     *
     * @param pubTargetingString data required for the publisher targeting.
     */
    void getPubTargetingStringComplete(String pubTargetingString);

}
