/*
 * Stores typed key-value settings in a private Android SharedPreferences file named by the caller.
 * Reads go straight to the preferences object, while every put and clear is only staged on one
 * editor made in the constructor and reaches storage only when commit is called.
 */
package com.rentavik.lib.persistance.preferences.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.persistance.IPreferences;

public class FileBasedPreferences implements IPreferences {

    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;

    public FileBasedPreferences(Context context, String preferencesName) {
        mPrefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime, so writes from all put methods pile up in
        // it until commit; reads made before commit still return the old stored values.
        mEditor = mPrefs.edit();
    }

    @Override
    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mEditor.putString(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    @Override
    public void clear() {
        // Clearing is staged like the puts and removes nothing until commit; in that commit
        // Android applies the clear before any puts of the same batch, whatever order they were
        // called in.
        mEditor.clear();
    }

    @Override
    public boolean commit() {
        // Writes the staged changes synchronously and returns false if storing them fails.
        return mEditor.commit();
    }

}
