package com.prirevik.bob.frame.cache;

/**
 * Tells a PageCache how many entries to evict when it overflows.
 */
public interface Sized {
    
    /**
     * Returns the number of entries to evict
     * @return
     */
    int size();
    
}
