/*
 * Callback that PageCache.evictOverflow invokes with each evicted value.
 */
package com.prirevik.bob.frame.cache;

public interface RemovalListener {

    void onRemoved(Object value);
    
}
