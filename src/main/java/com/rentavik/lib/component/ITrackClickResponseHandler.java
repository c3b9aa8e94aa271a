/*
 * Single-method contract for receiving the result of a click-tracking request.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.TrackClickResult;

public interface ITrackClickResponseHandler {
	void handleResponse(final TrackClickResult response);
}
