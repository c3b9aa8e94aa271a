/*
 * Gives the largest number of entries that MultiKeyCache.evict may remove in one call.
 */
package com.prirevik.bob.cache;

public interface Sizer {

    public int size();
}
