package com.rentavik.lib.util;

import java.util.Hashtable;

/**
 * Hashtable that skips a put with a null key or value instead of throwing.
 */
public class NullSafeHashtable<K, V> extends Hashtable<K, V> {

    private static final long serialVersionUID = 2204370918254396917L;

    @Override
    public synchronized V put(final K key, final V value) {
        if (key == null || value == null) {
            return null;
        }
        return super.put(key, value);
    }
}
