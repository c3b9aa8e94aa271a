package com.rentavik.lib.persistance;

/**
 * Key/value store of a view's state.
 */
public interface IPreferences {

    void putLong(String key, long value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    void clear();

    boolean commit();
}
