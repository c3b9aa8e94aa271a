package com.rentavik.lib.network.beans.cookie;

import java.util.Date;

/**
 * The CookieHolderWrapper is wrapper for CookieHolder
 * to keep extra data about cookie. For example, about
 * expiration time, etc.
 * So, CookieHolderWrapper == CookieHolder + extra data.
 */
public final class CookieHolderWrapper {
    
    /**
     * The holder is kept by reference, not copied. setNewMaxAge changes the caller's CookieHolder
     * too.
     */
    private final CookieHolder mCookie;
    private long mExpirationTime;

    /**
     * Constructor. Assigns cookie and expiration time.
     * 
     * @param cookie - the cookie.
     * @param expirationTime - the cookie's expiration time.
     */
    CookieHolderWrapper(final CookieHolder cookie,
            final long expirationTime) {
        super();
        this.mCookie = cookie;
        this.mExpirationTime = expirationTime;
    }

    /**
     * Constructor. Assigns the cookie and adds 
     * expiration time to the current time.
     * 
     * @param cookie - the cookie.
     */
    CookieHolderWrapper(CookieHolder cookie) {
        // Unboxes maxage, so a holder with a null maxage throws NullPointerException here.
        this(cookie, extendLifetime(cookie.getMaxage().intValue()));
    }
    
    /**
     * @return the cookie
     */
    public final CookieHolder getCookie() {
        return this.mCookie;
    }

    /**
     * @return the expirationTime
     */
    public final long getExpirationTime() {
        return this.mExpirationTime;
    }
    
    
    /**
     * Keeps the holder's maxage and the absolute expiration in step. The new lifetime counts from
     * now, not from the original save.
     */
    final void setNewMaxAge(final int newMaxage) {
        mCookie.setMaxage(newMaxage);
        this.mExpirationTime = extendLifetime(newMaxage);
    }
    
    /**
     * Converts an age in seconds into an absolute time in milliseconds
     * counted from now.
     * @param age - the age in seconds.
     * @return the expiration time.
     */
    private static long extendLifetime(final long age) {
        // Example: age 3600 at now = 1,000,000 ms gives 3,601,000 ms. The int argument is widened
        // to long before multiplying, so large ages do not overflow.
        return (age * 1000L) + System.currentTimeMillis();
    }

    /**
     * Equality and hash come from the wrapped cookie, i.e. its name. Expiration time is ignored.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCookie == null) ? 0 : mCookie.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result = true;        
        if (this == object) {
            result = true;
        } else if (object == null) {
            result = false;
        } else if (getClass() != object.getClass()) {
            result = false;
        } else {
            final CookieHolderWrapper other = (CookieHolderWrapper) object;
            if (mCookie == null) {
                if (other.mCookie != null) {
                    result = false;
                } 
            } else if (!mCookie.equals(other.mCookie)) {
                result = false;
            }
        }
        return result;
    }
    
    @Override
    public final String toString() {
        return new StringBuilder().append("CookieHolderWrapper [cookie=").
            append(mCookie).append(", expirationTime=").append(new Date(
            mExpirationTime)).append("]").toString();
    }
}
