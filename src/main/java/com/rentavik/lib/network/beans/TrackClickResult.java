/*
 * Plain holder for a click-tracking reply; fields are public and only location has a getter.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;

public class TrackClickResult {
    public String Id;
    public String type;
    public CookieHolder[] cookie;
    public String location;
    public String message;
    public String getLocation() {
        return location;
    }

}
