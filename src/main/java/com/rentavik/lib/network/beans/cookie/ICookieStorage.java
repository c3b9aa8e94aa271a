package com.rentavik.lib.network.beans.cookie;

import java.util.Collection;

/**
 * Store of the cookies the ad server hands out.
 */
public interface ICookieStorage {

    Collection getValidCookies();

    void processCookies(Collection cookies);

    void deleteCookie(String cookieName);

    void clear();
}
