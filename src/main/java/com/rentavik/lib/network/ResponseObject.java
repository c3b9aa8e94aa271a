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
     * Looks the key up in the map, descending into nested maps when absent.
     */
    private Object getValueFromMap(final Object key, final Map object) {
        mSuperGet = true;
        Object value = object.get(key);
        mSuperGet = false;
        if (value == null) {
            @SuppressWarnings("unchecked")
            final Iterator<Map.Entry> objectIterator = object.entrySet().iterator();
            // Each Map value is searched in iteration order and the first non-null result is
            // returned. HashMap iteration order is unspecified.
            while (objectIterator.hasNext()) {
                final Map.Entry entry = objectIterator.next();
                if (entry.getValue() instanceof Map) {
                    final Object nested = getValueFromMap(key, (Map)entry.getValue());
                    if (nested != null)
                        return nested;
                }
            }
        }
        return value;
    }
}
