/*
 * Plain parameter object for building an AdaptorController.
 * ComponentQueueElement.createControllerConfig fills every field from its own state plus the
 * context and adaptor, then passes the object to the AdaptorController constructor. It performs no
 * checks, so a field stays null if its setter is never called or is given null.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;

class ControllerConfig {

    private String mRentavikViewId;
    private Context mContext;
    private IRentavikAdaptor mAdaptor;
    private ResponseBean mResponseBean;
    /**
     * Creative data is the selected ResponseData entry, kept beside the full ResponseBean it
     * belongs to.
     */
    private ResponseBean.ResponseData mCreativeData;
    private RequestData mRequestData;

    String getRentavikViewId() {
        return mRentavikViewId;
    }

    void setRentavikViewId(String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
    }

    Context getContext() {
        return mContext;
    }

    void setContext(Context context) {
        mContext = context;
    }

    IRentavikAdaptor getAdaptor() {
        return mAdaptor;
    }

    void setAdaptor(IRentavikAdaptor adaptor) {
        mAdaptor = adaptor;
    }

    ResponseBean getResponseBean() {
        return mResponseBean;
    }

    void setResponseBean(ResponseBean responseBean) {
        mResponseBean = responseBean;
    }

    ResponseBean.ResponseData getCreativeData() {
        return mCreativeData;
    }

    void setCreativeData(ResponseBean.ResponseData creativeData) {
        mCreativeData = creativeData;
    }

    RequestData getRequestData() {
        return mRequestData;
    }

    void setRequestData(RequestData requestData) {
        mRequestData = requestData;
    }
}
