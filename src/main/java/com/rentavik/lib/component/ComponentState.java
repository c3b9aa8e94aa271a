/*
 * Mutable holder for the three parts of one ad exchange: the full server response, the chosen
 * creative's response data and the request that produced them. With the no-argument constructor
 * all fields start null. The setters replace them one at a time, and clearState resets all three
 * together, so readers such as the tracking code must cope with any of them being null.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Holds the full response, the response data and the request data of an ad.
 */
final class ComponentState {
    private ResponseBean mFullResponse;
    private ResponseBean.ResponseData mResponseData;
    private RequestData mRequestData;

    ComponentState() {
    }

    ComponentState(ResponseBean fullResponse, ResponseBean.ResponseData responseData, RequestData requestData) {
        mFullResponse = fullResponse;
        mResponseData = responseData;
        mRequestData = requestData;
    }

    final ResponseBean getFullResponse() {
        return mFullResponse;
    }

    final ResponseBean.ResponseData getResponseData() {
        return mResponseData;
    }

    final RequestData getRequestData() {
        return mRequestData;
    }

    final void setFullResponse(ResponseBean fullResponse) {
        mFullResponse = fullResponse;
    }

    final void setResponseData(ResponseBean.ResponseData responseData) {
        mResponseData = responseData;
    }

    final void setRequestData(RequestData requestData) {
        mRequestData = requestData;
    }

    /**
     * Resets all three fields together so no part of an earlier ad stays paired with a later one.
     */
    final void clearState() {
        mFullResponse = null;
        mResponseData = null;
        mRequestData = null;
    }

    @Override
    public final String toString() {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("ComponentState [mFullResponse=" + mFullResponse + ", mResponseData=" + mResponseData
                + ", mRequestData=" + mRequestData + "]");

        return strBuilder.toString();
    }
}
