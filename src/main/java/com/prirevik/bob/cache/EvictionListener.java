/*
 * Callback that MultiKeyCache.evict calls once for each value it removes.
 */
package com.prirevik.bob.cache;

public interface EvictionListener {

    public void onEvicted(Object value);
}
