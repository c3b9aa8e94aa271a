package com.prirevik.bob.frame.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * LRU cache; entries are indexed by key and evicted in accessedAt order, with touches applied
 * lazily at poll time.
 */
public final class PageCache {

    private static Runtime  runtime  = Runtime.getRuntime();
    
    // Config options for the cache
    private final Sized         sizer;
    private final boolean       evictOnAdd;
    private final RemovalListener listener;

    private final int           keyCount;

    // Queue ordered by time stamp to find the least recently used entries
    private final Queue         evictionQueue;
    
    // Indexes to each of the keys for each element
    private final Map[] indexes;
    
    private int count;
    
    /**
     * Creates a cache that stores each element under a single key
     */
    public PageCache(Sized sizer, boolean evictOnAdd, RemovalListener listener) {
        this.sizer = sizer;
        this.evictOnAdd = evictOnAdd;
        this.listener = listener;
        
        // Only one key per element is supported, so put needs exactly one key.
        keyCount = 1;

        evictionQueue = new PriorityBlockingQueue<CacheEntry>(16);
        
        indexes = new Map[keyCount];
        
        for (int i = 0; i <= 0; i += 1) {
            indexes[i] = new HashMap<Object, CacheEntry>(16);
        }
    }

    /**
     * Puts the specified element into the cache under the given keys
     * 
     * @param element
     * @param key
     * @throws DuplicateKeyException If there was already an entry with one of the keys.
     */
    public final void put(Object element, Object... key) throws DuplicateKeyException {
        // The number of keys must match keyCount.
        if (key.length != keyCount) {
            throw new IllegalArgumentException("Expecting " + keyCount + " keys, but found " + key.length);
        }

        CacheEntry entry = new CacheEntry();
        entry.value = element;
        entry.keys = key;
        entry.queuedAt = System.currentTimeMillis();
        entry.accessedAt = entry.queuedAt;
        
        int i = 0;
        for (; i < keyCount; ++i) {
            // On a duplicate, the old entry is restored and earlier indexes are rolled back, so
            // the cache stays unchanged before the throw.
            final CacheEntry existing = (CacheEntry) indexes[i].put(entry.keys[i], entry);
            if (existing != null) {
                // Add back the duplicate entry
                indexes[i].put(entry.keys[i], existing);
                
                // Pull out the entries we just put in for the earlier keys
                for (int j = 0; j < i; ++j) {
                    indexes[j].remove(entry.keys[j]);
                }
                
                throw new DuplicateKeyException(existing.value, element, i, key[i], existing.keys[i]);
            }
        }
        
        // Entries are queued only after every key is indexed.
        evictionQueue.add(entry);
        
        count += 1;
        
        if (evictOnAdd) {
            evictOverflow();
        }
    }
    
    /**
     * Tells the cache that the specified element has been accessed
     * @param key
     */
    public final void touch(Object key) {
        // Only accessedAt changes here; the entry keeps its place in the queue until pollEvictable
        // requeues it.
        final CacheEntry entry = (CacheEntry) indexes[0].get(key);
        if (entry != null) {
            entry.accessedAt = System.currentTimeMillis();
        }
    }
    
    /**
     * Removes as many of the least recently used entries as the sizer reports.
     */
    public final void evictOverflow() {
        final long freeMem = runtime.freeMemory();
        final long maxMem = runtime.maxMemory();
        
        // Polls the least recently used entry; it is put back so the loop below can remove it
        // first.
        final CacheEntry entry = pollEvictable();
        
        // Put the oldest entry back and evict from the front of the queue
        if (entry != null) {
            final long currentTime = System.currentTimeMillis();
            final long oldestStamp = entry.accessedAt;
            
            final Sized sizer = this.sizer;
            final int count = this.count;
            // The sizer decides how many entries to remove; 0 or less removes none.
            final int size = sizer.size();
            evictionQueue.add(entry);
            
            // We should always find at least the last entry to remove if there is one
            for (int j = 0; j < size; ++j) {
                final CacheEntry toRemove = pollEvictable();
                if (toRemove == null) {
                    break;
                }
                
                for (int i = 0; i < keyCount; i += 1) {
                    indexes[i].remove(toRemove.keys[i]);
                }
                listener.onRemoved(toRemove.value);
                this.count -= 1;
            }
        }
    }
    
    /**
     * Entries touched since they were queued are requeued under their new stamp; entries flagged
     * removed are skipped; returns null when none remain.
     */
    private CacheEntry pollEvictable() {
        CacheEntry entry = (CacheEntry) evictionQueue.poll();
        while (entry != null) {
            if (!entry.removed) {
                if (entry.accessedAt != entry.queuedAt) {
                    // Mark it as queued again
                    entry.queuedAt = entry.accessedAt;
                    evictionQueue.add(entry);                                
                } else {
                    break;
                }
            }
            
            // Pop up to the next one
            entry = (CacheEntry) evictionQueue.poll();
        }
        return entry;
    }
}
