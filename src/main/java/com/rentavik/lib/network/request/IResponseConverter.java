package com.rentavik.lib.network.request;

/**
 * Turns the raw server answer into the request's target object.
 */
public interface IResponseConverter {

    Object convertResponse(String response);
}
