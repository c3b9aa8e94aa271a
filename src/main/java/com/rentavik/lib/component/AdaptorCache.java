/*
 * Keeps one adaptor cache per view id in a static map, and each cache maps a network name to a
 * soft-referenced adaptor that the garbage collector may reclaim. get creates a cache on first use
 * for an id and returns the same one afterwards. getAdaptor yields null for an unknown name or a
 * reclaimed adaptor. clearCache destroys the adaptors still reachable, empties the cache and
 * removes it from the global map, so the next get for that id builds a fresh cache.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class AdaptorCache {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final Map GLOBAL_ADAPTOR_CACHE = new HashMap();

    private final Map mCache;
    private final String mRentavikViewId;
    private final String mLogTag;

    private AdaptorCache(String rentavikViewId) {
        mCache = new HashMap();
        mRentavikViewId = rentavikViewId;
        mLogTag = "Adaptor cache " + mRentavikViewId;
    }

    public static AdaptorCache get(String rentavikViewId) {
        AdaptorCache cache = (AdaptorCache) GLOBAL_ADAPTOR_CACHE.get(rentavikViewId);
        if (cache == null) {
            cache = new AdaptorCache(rentavikViewId);
            GLOBAL_ADAPTOR_CACHE.put(rentavikViewId, cache);
        }
        return cache;
    }

    final IRentavikAdaptor getAdaptor(String networkName) {
        IRentavikAdaptor ret = null;
        SoftReference softReference = (SoftReference) mCache.get(networkName);
        if (softReference != null) {
            ret = (IRentavikAdaptor) softReference.get();
        }
        return ret;
    }

    /**
     * Putting under a name already present replaces the old reference without destroying the
     * adaptor it held.
     */
    final void putAdaptor(String networkName, IRentavikAdaptor adaptor) {
        mCache.put(networkName, new SoftReference(adaptor));
    }

    public final void clearCache() {
        LOG.logDebug(mLogTag, "Clearing cache...");
        Iterator it = mCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            IRentavikAdaptor adaptor = (IRentavikAdaptor) ((SoftReference) me.getValue()).get();
            if (adaptor != null) {
                LOG.logDebug(mLogTag, "Clearing cache for {0}", adaptor);
                adaptor.destroy();
            }
        }
        mCache.clear();
        // After this, get for the same id returns a new instance, while a caller still holding
        // this one keeps an empty cache.
        GLOBAL_ADAPTOR_CACHE.remove(mRentavikViewId);
    }
}
