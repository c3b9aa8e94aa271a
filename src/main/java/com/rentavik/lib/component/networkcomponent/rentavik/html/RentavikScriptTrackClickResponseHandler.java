/*
 * Extends the base click tracking handler so the overridden location URL is read from a
 * UrlProvider shared with the script adaptor at call time, reflecting any URL its WebView client
 * captured after the page loaded.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikTrackClickResponseHandler;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;

public class RentavikScriptTrackClickResponseHandler extends RentavikTrackClickResponseHandler {

    private final UrlProvider mUrlProvider;

    public RentavikScriptTrackClickResponseHandler(Context context, ResponseData responseData,
            UrlProvider urlProvider, ResponseBean fullResponse) {
        super(context, responseData, fullResponse);
        mTag = "RentavikScriptTrackClickRequestHandler";
        mUrlProvider = urlProvider;
    }
    
    @Override
    protected String getOverridenLocationUrl() {
        // Returns null when the provider holds no URL, as when the ad was built only from script
        // content.
        return mUrlProvider.getUrl();
    }

}
