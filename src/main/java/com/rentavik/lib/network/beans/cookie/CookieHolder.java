package com.rentavik.lib.network.beans.cookie;

import com.rentavik.lib.util.LoggerExt;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * This class is used as request/holder of cookie data.
 */
public class CookieHolder implements Serializable, Cloneable {
    /**
     * Logger tag.
     */
    protected static final String TAG = "CookieHolder";
    
    /**
     * Serialization version.
     */
    private static final long serialVersionUID = -6865683656316770538L;

    /**
     * Default logger object.
     */
    protected static final LoggerExt LOG =
            LoggerExt.getInstance();

    /** Name. */
    private String name;
    /** Value. */
    private String value;
    /** Domain. */
    private transient String domain;
    /** Expiration. */
    private transient String expires;
    /** Max age. */
    private Integer maxage;
    /** Path. */
    private transient String path;

    /**
     * Gets the name.
     * @return the name
     */
    public String getName() {
        return name;
    }
    /**
     * Sets the name.
     * @param value the name to set
     */
    public void setName(final String value) {
        this.name = value;
    }
    /**
     * Gets the value.
     * @return the value
     */
    public String getValue() {
        return value;
    }
    /**
     * Sets the value.
     * @param value the value to set
     */
    public void setValue(final String value) {
        this.value = value;
    }
    /**
     * Gets the domain.
     * @return the domain
     */
    public String getDomain() {
        return domain;
    }
    /**
     * Sets the domain.
     * @param value the domain to set
     */
    public void setDomain(final String value) {
        this.domain = value;
    }
    /**
     * Gets the expires.
     * @return the expires
     */
    public String getExpires() {
        return expires;
    }
    /**
     * Sets the expires.
     * @param value the expires to set
     */
    public void setExpires(final String value) {
        this.expires = value;
    }
    /**
     * Gets the maxage.
     * @return the maxage
     */
    public Integer getMaxage() {
        return maxage;
    }
    /**
     * Sets the maxage.
     * @param value the maxage to set
     */
    public void setMaxage(final Integer value) {
        this.maxage = value;
    }
    /**
     * Gets the path.
     * @return the path
     */
    public String getPath() {
        return path;
    }
    /**
     * Sets the path.
     * @param value the path to set
     */
    public void setPath(final String value) {
        this.path = value;
    }
    
    /**
     * Leaves every field null. When serialized, only name, value and maxage are kept; domain,
     * expires and path are transient and come back null.
     */
    public CookieHolder() {
        super();
    }
    /**
     * Constructor.
     * @param name - the cookie name.
     * @param value - the cookie value.
     */
    public CookieHolder(final String name, final String value) {
        super();
        this.name = name;
        this.value = value;
    }

    /**
     * Constructor.
     * @param name - the cookie name.
     * @param value - the cookie value.
     * @param maxage - the cookie maxage.
     */
    public CookieHolder(final String name, final String value, 
            final Integer maxage) {
        // maxage may be null. CookieHolderWrapper(CookieHolder) unboxes it, so such a holder
        // cannot be wrapped that way.
        this(name, value);
        this.maxage = maxage;
    }

    /**
     * Constructor.
     * @param name - the cookie name.
     * @param value - the cookie value.
     * @param domain - the cookie domain.
     * @param expires - the cookie expires.
     * @param maxage - the cookie maxage.
     * @param path - the cookie path.
     */
    public CookieHolder(final String name, final String value, 
            final String domain, final String expires, final Integer maxage, 
            final String path) {
        this(name, value, maxage);
        this.domain = domain;
        this.expires = expires;
        this.path = path;
    }

    /**
     * Identity is the name only: for a null name the hash is 31 * 1 + 0 = 31. Two cookies with the
     * same name and different values are equal, so sets and maps treat them as one cookie.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;      
        result = prime * result 
            + ((this.name == null) ? 0 : this.name.hashCode());       
        return result;
    }
    
    @Override
    public boolean equals(final Object object) {
        boolean result = true;       
        if (this == object) {
            result = true;
        } else if (object == null) {
            result = false;
        } else if (getClass() != object.getClass()) {
            result = false;
        } else {
            CookieHolder other = (CookieHolder) object;
            if (this.name == null) {
                if (other.name != null) {
                    result = false;
                }
            } else if (!this.name.equals(other.name)) {
                result = false;
            }
        }
        return result;
    }
    
    @Override
    public String toString() {
        // domain, expires and path are not shown.
        return MessageFormat.format("CookieHolder [name={0}, value={1}, " +
            "maxage={2}]", this.name, this.value, this.maxage);
    }
    
    @Override
    public CookieHolder clone() {
        CookieHolder result = null;
        try {
            // Shallow copy. All fields are Strings or an Integer, so the clone shares no mutable
            // state.
            result = (CookieHolder)super.clone();   
        } catch (CloneNotSupportedException e) {
            LOG.logThrowable(TAG, e);
        }        
        return result;
    }
}
