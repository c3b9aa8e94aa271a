package com.rentavik.lib.network.beans.cookie;

/**
 * This is transport object. Used during data exchanges
 * between cookie holder and cookie storage. It will move
 * only required data. No extra information.
 */
final class CookieTO {

    /**
     * Name.
     */
    private final String mName;

    /**
     * The cookie content.
     */
    private final String mCookieContent;

    /***
     * The cookie expiration time.
     */
    private final Long mExpires;

    /**
     * Constructor. Makes sure that fields are assigned.
     * 
     * @param name - the cookie name.
     * @param content - the cookie content.
     * @param expirationTime - the cookie expiration time.
     */
    CookieTO(final String name, final String content, final Long expirationTime) {
        // Immutable carrier of name, content and expiration between a holder and a storage.
        super();
        mName = name;
        mCookieContent = content;
        // Expiration is a boxed Long and may be null.
        mExpires = expirationTime;
    }


    /**
     * Getter for name.
     * @return the name.
     */
    final String getName() {
        return mName;
    }

    /**
     * Getter for content.
     * @return the content.
     */
    final String getCookieContent() {
        return mCookieContent;
    }

    /**
     * Getter for expiration time.
     * @return the expiration time.
     */
    final Long getExpirationTime() {
        return mExpires;
    }
}
