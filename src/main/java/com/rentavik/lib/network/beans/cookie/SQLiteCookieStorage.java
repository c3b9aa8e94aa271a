/*
 * Keeps cookies in SQLite through CookiePersistanceManager, converting between CookieHolder
 * objects and JSON rows with absolute expiry times. If the database cannot be opened, the instance
 * stays unusable, and every method then does nothing or returns an empty list. Reads delete
 * expired rows and decode the rest. Writes compute expiry from max-age and choose insert or update
 * per name, and each batch runs in one transaction.
 */
package com.rentavik.lib.network.beans.cookie;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * SQLite cookie storage implementation.
 */
public final class SQLiteCookieStorage implements ICookieStorage {

    private static final String TAG = "SQLiteCookieStorage";
    

    /**
     * Package-visible so CookiePersistanceManager logs through the same logger.
     */
    static final LoggerExt LOG = LoggerExt.getInstance();
    
    private CookiePersistanceManager mCookieDatabase;
    
    /**
     * Set true only after the database opened. Each public method checks it first, so
     * mCookieDatabase is never dereferenced while null.
     */
    private volatile boolean mUsableState;

    public SQLiteCookieStorage(Context context) {
        try {
            mCookieDatabase = new CookiePersistanceManager(context);
            mUsableState = true;
            
            LOG.logDebug(TAG, "Initialization completed.");
        } catch (Throwable ex) {
            LOG.logWarning(TAG, "Exception during initialization sql database.");
            LOG.logThrowable(TAG, ex);
            
            mCookieDatabase = null;
        }
    }
    
    public final Collection getValidCookies() {                
        if (!mUsableState) {
            return Collections.emptyList();
        }
        
        List savedCookies = mCookieDatabase.getSavedCookies();
        
        if (savedCookies == null || savedCookies.isEmpty()) {
            return Collections.emptyList();
        }
        
        List result = new ArrayList();
        
        long currentTime = System.currentTimeMillis();
                
        // Deleting expired rows and decoding the rest share one transaction, so all deletions
        // commit together.
        mCookieDatabase.beginTransaction();
        for (Iterator iterator = savedCookies.iterator(); iterator.hasNext();) {
            CookieTO cookieTO = (CookieTO) iterator.next();
            
            long expires = cookieTO.getExpirationTime();
            
            // Only a time strictly before now counts as expired; a cookie expiring at the current
            // millisecond is still returned.
            if (expires < currentTime) {
                mCookieDatabase.deleteCookie(cookieTO.getName());

                LOG.logDebug(TAG, "Cookie expired: {0}. Expiration time: {1}", cookieTO, new Date(expires));
            } else {
                // Rebuilds the holder from its stored JSON and pairs it with the stored expiry
                // rather than computing a new one.
                result.add(new CookieHolderWrapper((CookieHolder) Utils.fromJson(cookieTO.getCookieContent(), CookieHolder.class), cookieTO.getExpirationTime().longValue()));
            }
        }
        mCookieDatabase.commit();
        
        if (result.size() > 0) {
            return result;
        }
        
        return Collections.emptyList();
    }
    
    public final void processCookies(Collection cookies) {
        if (cookies == null) {
            throw new IllegalArgumentException("Cannot process null-referenced list of cookies.");
        }
        
        if (!mUsableState || cookies.isEmpty() != false) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        
        mCookieDatabase.beginTransaction();
        for (Iterator iterator = cookies.iterator(); iterator.hasNext();) {
            CookieHolder holder = (CookieHolder) iterator.next();
            if (holder != null) {
                // Existence is checked per cookie inside the transaction, so two cookies with the
                // same name in one batch give an insert and then an update.
                boolean isNew = mCookieDatabase.exists(holder.getName()) == false;
                // Multiplying max-age by 1000L makes the arithmetic long, so a large int does not
                // overflow. For example, max-age 3600 gives now plus 3,600,000 ms. A negative
                // max-age gives a time in the past, and the row is deleted on the next read.
                long expirationTime = currentTime + (holder.getMaxage().intValue() * 1000L);
                
                mCookieDatabase.saveOrUpdateCookie(holder, isNew, expirationTime);
                if (isNew == false) {
                    LOG.logDebug(TAG, "Cookie updated: {0}. Expiration time: {1}", holder, new Date(expirationTime));
                } else {
                    LOG.logDebug(TAG, "New cookie added: {0}. Expiration time: {1}", holder, new Date(expirationTime));
                }
            }
        }
        mCookieDatabase.commit();
    }
    
    public final void deleteCookie(String cookieName) {
        if (cookieName == null || !mUsableState) {
            return;
        }
        
        // Even a single delete is wrapped in a transaction, because commit is what ends it.
        mCookieDatabase.beginTransaction();
        mCookieDatabase.deleteCookie(cookieName);
        mCookieDatabase.commit();
    }
    
    public final void clear() {
        if (!mUsableState) {
            return;
        }
        
        mCookieDatabase.beginTransaction();
        mCookieDatabase.deleteAll();
        mCookieDatabase.commit();
    }

}
