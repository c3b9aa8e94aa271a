package com.rentavik.lib.network.beans.cookie;

/**
 * An interface for an entities which can set valid cookies to themselfs
 *  for using in request. 
 */
public interface ICookieRequest {
    
    /**
     * Sets all valid cookies for using in some request.
     */
    void setValidCookies();
}
