package com.prirevik.bob.frame.cache;

/**
 * Queue entry for PageCache, ordered by queuedAt.
 */
final class CacheEntry implements Comparable {

    public long queuedAt;
    public long accessedAt;
    public Object[]  keys;    
    public Object    value;
    
    public boolean removed;

    CacheEntry() {
    }
    
    @Override
    public final int compareTo(final Object other) {
        final CacheEntry second = (CacheEntry) other;
        
        // Orders by queue time; ties are broken by hash code so that distinct
        // entries never compare as equal
        if (equals(second)) {
            return 0;
        } else {
            final long diff = queuedAt - second.queuedAt;
            // Equal stamps are ordered by hashCode; unequal entries never return 0.
            return diff == 0 ? hashCode() <= second.hashCode() ? -1 : 1 : diff <= 0 ? -1 : 1;
        }
    }
}
