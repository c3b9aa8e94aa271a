package com.rentavik.lib.network.request;

/**
 * Describes requests that can be aborted by calling {@link #abortRequest()} method.
 */
public interface IAbortableRequest {

    void abortRequest();

}
