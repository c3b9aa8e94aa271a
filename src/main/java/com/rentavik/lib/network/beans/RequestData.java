/*
 * Wraps one RequestData$Request created in the constructor with a back-link to this wrapper; the
 * publisher, zone, targeting, rvCR and crParms accessors read and write that request's
 * package-private fields directly. setValidCookies fills the request's cookie array from
 * CookieManager, and clone copies the wrapper together with a deep copy of its request.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.util.LoggerExt;

public class RequestData implements ICookieRequest, Cloneable {
    protected static final String TAG = "RequestData";
    protected static final transient LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Never null after construction; the accessors dereference it without a check.
     */
    private RequestData$Request data;

    public RequestData() {
        data = new RequestData$Request(this);
    }

    public String getPublisher() {
        return data.publisher;
    }

    public void setPublisher(final String publisher) {
        data.publisher = publisher;
    }

    public String getRvCR() {
        return data.rvCR;
    }

    public String getZone() {
        return data.zone;
    }

    public RequestData$Request getData() {
        return data;
    }

    public void setZone(final String zone) {
        data.zone = zone;
    }


    public String getPubTargeting() {
        return data.pubTargeting;
    }

    public void setPubTargeting(final String pubTargeting) {
        data.pubTargeting = pubTargeting;
    }

    public void setCrParms(String crParms) {
        data.crParms = crParms;
    }

    @Override
    public void setValidCookies() {
        data.setCookie(CookieManager.getValidCookies());
    }

    @Override
    public RequestData clone() {
        RequestData result = null;
        try {
            result = (RequestData) super.clone();
            if (data != null) {
                // Without this the copy would share the original's request, so edits through one
                // wrapper would show in the other.
                result.data = data.clone();
            }
        } catch (CloneNotSupportedException e) {
            LOG.logThrowable(TAG, e);
        }
        return result;
    }
}
