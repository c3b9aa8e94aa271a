/*
 * Keeps cookies in a HashMap keyed by cookie name, each stored as a CookieHolderWrapper that
 * carries its expiry time. After construction all access goes through one lock. Reading valid
 * cookies first removes expired entries, then returns a copy, so callers never iterate the live
 * map. Adding a cookie whose name is already stored replaces the old entry.
 */
package com.rentavik.lib.network.beans.cookie;

import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * In-memory storage for cookies.
 */
public final class MemoryCookieStorage implements ICookieStorage {

    private static final String TAG = "MemoryCookieStorage";

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final Object mLock = new Object();

    /**
     * Maps cookie name to CookieHolderWrapper; guarded by mLock everywhere except the constructor.
     */
    private final Map mCookies;

    
    public MemoryCookieStorage(Collection cookies) {
        mCookies = new HashMap(66);

        // Null or empty input gives an empty store. Null elements are skipped, and a later wrapper
        // with the same name overwrites an earlier one.
        if (cookies != null && cookies.isEmpty() == false) {
            for (Iterator iterator = cookies.iterator(); iterator.hasNext();) {
                CookieHolderWrapper wrapper = (CookieHolderWrapper) iterator.next();
                if (wrapper != null) {
                    mCookies.put(wrapper.getCookie().getName(), wrapper);
                }
            }
        }
        
        LOG.logDebug(TAG, "Initialization completed.");
    }

    public final Collection getValidCookies() {
        synchronized (mLock) {
            deleteInvalidCookies();
            
            if (mCookies.isEmpty() == false) {
                // Returns a snapshot copy, so callers can iterate it without holding the lock.
                return new ArrayList(mCookies.values());
            }
            
            return Collections.emptyList();
        }
    }
    
    /**
     * Must be called with mLock held. Only expiry times strictly before now are removed: expiry
     * 1000 with now 1001 is dropped, while expiry 1001 with now 1001 is kept.
     */
    private void deleteInvalidCookies() {
        long currentTime = System.currentTimeMillis();
        
        if (!mCookies.isEmpty()) {
           // Entries are removed through the iterator because removing through the map during
           // iteration would throw ConcurrentModificationException.
           for (Iterator iterator = mCookies.entrySet().iterator(); iterator.hasNext();) {
                CookieHolderWrapper wrapper = (CookieHolderWrapper) ((Map.Entry) iterator.next()).getValue();
                long age = wrapper.getExpirationTime();
                if (age < currentTime) {
                    LOG.logDebug(TAG, "Cookie expired: {0}. Expiration time: {1}", wrapper.getCookie(), new Date(age));
                    iterator.remove();
                }
            }
        }        
    }

    public final void processCookies(Collection cookies) {
        if (cookies == null) {
            throw new IllegalArgumentException("Cannot process null-referenced list of cookies.");
        }
        
        // Empty input returns without taking the lock.
        if (cookies.isEmpty() != false) {
            return;
        }
        
        synchronized (mLock) {
            for (Iterator iterator = cookies.iterator(); iterator.hasNext();) {
                CookieHolder holder = (CookieHolder) iterator.next();
                if (holder != null) {
                    // put returns the previous wrapper only when the name was already stored, and
                    // that choice selects the update message over the add message.
                    CookieHolderWrapper wrapper = new CookieHolderWrapper(holder);
                    if (mCookies.put(holder.getName(), wrapper) != null) {
                        LOG.logDebug(TAG, "Cookie updated: {0}. Expiration time: {1}", holder, new Date(wrapper.getExpirationTime()));
                    } else {
                        LOG.logDebug(TAG, "New cookie added: {0}. Expiration time: {1}", holder, new Date(wrapper.getExpirationTime()));
                    }
                }
            }
        }
    }
    
    public final void deleteCookie(String cookieName) {
        if (cookieName != null) {
            synchronized (mLock) {
                mCookies.remove(cookieName);
            }
        }
    }
    
    public final void clear() {
        synchronized (mLock) {
            mCookies.clear();
        }
    }

}
