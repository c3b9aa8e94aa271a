package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;

/**
 * Click tracking request; its cookie array is filled from CookieManager through setValidCookies.
 */
public class TrackClickRequest implements ICookieRequest {

    private final Request data = new Request();

    public Request getData() {
        return data;
    }

    @Override
    public void setValidCookies() {
        data.setCookie(CookieManager.getValidCookies());
    }

    /**
     * Fields posted for a click.
     */
    public static class Request {
        private String Id;
        private String encData;
        private CookieHolder[] cookie;
        private String deviceID;
        private String appUserId;
        private String encDevId;

        public void setId(final String id) {
            Id = id;
        }

        public void setEncData(final String encData) {
            this.encData = encData;
        }

        public void setCookie(final CookieHolder[] cookie) {
            this.cookie = cookie;
        }

        public void setDeviceID(final String deviceID) {
            this.deviceID = deviceID;
        }

        public void setAppUserId(final String appUserId) {
            this.appUserId = appUserId;
        }

        public void setEncDevId(final String encDevId) {
            this.encDevId = encDevId;
        }
    }
}
