/*
 * Holds a cached value with its keys and timestamps. Entries order by insertTime, oldest first,
 * with ties split by hash code so that two distinct entries never compare as 0.
 */
package com.prirevik.bob.cache;

final class CacheEntry implements Comparable {
    public long insertTime;
    /**
     * Moved forward by touch; pollOldest copies it into insertTime when requeuing the entry.
     */
    public long lastAccess;
    public boolean removed;
    public Object[] keys;
    public Object value;

    @Override
    public int compareTo(Object o) {
        CacheEntry e = (CacheEntry) o;
        if (this.equals(e)) {
            return 0;
        }
        long i = this.insertTime - e.insertTime;
        if (i == 0) {
            return this.hashCode() <= e.hashCode() ? -1 : 1;
        }
        return i <= 0 ? -1 : 1;
    }
}
