/*
 * Caches values under a fixed number of keys, with one hash index per key position, and tracks
 * entries in a priority queue ordered by insert time. put adds an entry to every index, rolls back
 * on a duplicate key, then queues the entry and may evict. touch only stamps lastAccess; the queue
 * is reordered lazily when pollOldest meets a touched entry and requeues it with its new time.
 * evict removes up to sizer.size() of the least recently used entries from the indexes and reports
 * each one to the listener.
 */
package com.prirevik.bob.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

public final class MultiKeyCache {

    private final Sizer sizer;
    private final boolean evictOnPut;
    private final EvictionListener evictionListener;
    
    /**
     * Fixed at 1 by the constructor, so put accepts exactly one key.
     */
    private final int keyCount;
    @SuppressWarnings("unchecked")
    private final Map[] indexes;
    
    /**
     * Ordered by CacheEntry.compareTo. Touched entries keep their old position until pollOldest
     * requeues them.
     */
    private final Queue entryQueue;
    /**
     * Incremented by put and decremented once per evicted entry.
     */
    private int entryCount;
    private static Runtime runtime = Runtime.getRuntime();
    
    @SuppressWarnings("unchecked")
    public MultiKeyCache(Sizer sizer, boolean evictOnPut, EvictionListener evictionListener) {
        super();
        this.sizer = sizer;
        this.evictOnPut = evictOnPut;
        this.evictionListener = evictionListener;
        this.keyCount = 1;
        this.entryQueue = new PriorityBlockingQueue(16);
        this.indexes = new Map[1];
        // Builds one HashMap per key position; with keyCount 1 this is a single index.
        for( int i = 0; i <= 0; ++i ) {
            this.indexes[i] = new HashMap(16);
        }
    }
    
    public final void put(Object element, Object... keys) throws DuplicateKeyException {
        if (keys.length != this.keyCount) {
            throw new IllegalArgumentException("Expecting "+this.keyCount+" keys, but found "+keys.length);
        }
        CacheEntry entry = new CacheEntry();
            entry.value = element;
            entry.keys = keys;
            entry.insertTime = System.currentTimeMillis();
            entry.lastAccess = entry.insertTime;
        
        for (int keyIndex = 0; keyIndex < this.keyCount; keyIndex++) {
            // Map.put returns the previous mapping, so a duplicate is detected only after it has
            // been overwritten, which is why the old entry is put back.
            final CacheEntry old = (CacheEntry)this.indexes[keyIndex].put(entry.keys[keyIndex], entry);
            if (old != null) {
                // restore the previous entry and undo the keys already added
                indexes[keyIndex].put(entry.keys[keyIndex], old);
                for (int i=0 ; i < keyIndex ; i++) {
                    indexes[i].remove(entry.keys[i]);
                }
                throw new DuplicateKeyException(old.value, element, keyIndex, keys[keyIndex], old.keys[keyIndex]);
            }
        }
        // Queued only after every index has accepted its key, so a rejected put leaves the queue
        // unchanged.
        entryQueue.add(entry);
        this.entryCount++;
        if (this.evictOnPut) {
            this.evict();
        }
    }
    
    public final void touch(Object key) {
    	// Looks the key up in the first index only.
    	CacheEntry entry = (CacheEntry) indexes[0].get(key);
    	if (entry != null) {
    		// The queue position is left unchanged here; pollOldest moves the entry later.
    		entry.lastAccess = System.currentTimeMillis();
    	}
    }
    
    public final void evict() {
        long runtime_freeMemory = runtime.freeMemory();
        long runtime_maxMemory = runtime.maxMemory();
        // When the queue is empty, eviction ends here without consulting the sizer.
        CacheEntry entry = pollOldest();
        if (entry != null) {
            long now = System.currentTimeMillis();
            long oldest = entry.lastAccess;
            int size = entryCount;
            int sizeLimit = sizer.size();
            // put the polled entry back before evicting
            entryQueue.add(entry);
            // Each pass removes the least recently used remaining entry from every index and
            // reports it. The loop stops early if the queue empties; for example, a limit of 5
            // with 3 entries evicts 3.
            for (int i=0 ; i < sizeLimit ; i++) {
                CacheEntry current = pollOldest();
                if (current == null) {
                    break;
                }
                for (int keyIndex = 0; keyIndex < this.keyCount; keyIndex++) {
                    indexes[keyIndex].remove(current.keys[keyIndex]);
                }
                evictionListener.onEvicted(current.value);
                entryCount--;
            }
        }
    }

    // skips removed entries and requeues entries touched since they were queued
    private CacheEntry pollOldest() {
        CacheEntry entry = (CacheEntry)entryQueue.poll();
        while (entry != null && (entry.removed || entry.lastAccess != entry.insertTime)) {
            if (entry.removed) {
                entry = (CacheEntry)entryQueue.poll();
            }
            else {
                // Entry A inserted at 100 and touched at 300 gets insertTime 300 and now sorts
                // behind B inserted at 200, so B is returned. A's lastAccess then equals its
                // insertTime, so A is not requeued again.
                entry.insertTime = entry.lastAccess;
                entryQueue.add(entry);
                entry = (CacheEntry) entryQueue.poll();
            }
        }
        return entry;
    }
    

}
