package com.rentavik.lib.network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * HashMap whose get also searches nested map values when a key is absent at the top level. A key
 * mapped to null is treated the same as a missing key.
 */
public final class ResponseObject extends HashMap {
    private static final long serialVersionUID = -5778096122792330226L;

    private boolean mSuperGet;

    public ResponseObject() {
        super();
    }

    public ResponseObject(final Map map) {
        super(map);
    }

    @Override
    public final Object get(final Object key) {
        // The flag forces a plain HashMap lookup while getValueFromMap reads this same map.
        // Without it, get would call itself again and never stop.
        if (mSuperGet)
            return super.get(key);
        return getValueFromMap(key, this);
    }

    /**
     * Looks the key up in the map, descending into the first nested map when absent.
     */
    private Object getValueFromMap(final Object key, final Map object) {
        mSuperGet = true;
        Object value = object.get(key);
        mSuperGet = false;
        if (value == null) {
            @SuppressWarnings("unchecked")
            final Iterator<Map.Entry> objectIterator = object.entrySet().iterator();
            // Only the first Map value met in iteration order is searched, and its result is
            // returned even if null. Later nested maps are never examined, and HashMap iteration
            // order is unspecified.
            while (objectIterator.hasNext()) {
                final Map.Entry entry = objectIterator.next();
                if (entry.getValue() instanceof Map) {
                    return getValueFromMap(key, (Map)entry.getValue());
                }
            }
        }
        return value;
    }
}
