package com.rentavik.lib.persistance.preferences.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentavik.lib.persistance.IPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences kept in a SQLite table, for devices whose shared preferences files are unreliable.
 * Puts and clear are staged and written by commit.
 */
public class DatabaseBasedPreferences implements IPreferences {

    private static final String DB_NAME = "rentavik_preferences.db";
    private static final String TABLE = "preferences";

    private final SQLiteOpenHelper mHelper;

    /** Staged values by key; a null value is a removal. */
    private final Map<String, String> mPending = new HashMap<String, String>();

    private boolean mClearPending;

    public DatabaseBasedPreferences(final Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
    }

    @Override
    public synchronized void putLong(final String key, final long value) {
        mPending.put(key, String.valueOf(value));
    }

    @Override
    public synchronized void putInt(final String key, final int value) {
        mPending.put(key, String.valueOf(value));
    }

    @Override
    public synchronized void putBoolean(final String key, final boolean value) {
        mPending.put(key, String.valueOf(value));
    }

    @Override
    public synchronized void putString(final String key, final String value) {
        mPending.put(key, value);
    }

    @Override
    public long getLong(final String key, final long defaultValue) {
        final String value = read(key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String value = read(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        final String value = read(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
        final String value = read(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private String read(final String key) {
        final Cursor cursor = mHelper.getReadableDatabase().query(TABLE, new String[] {"value"}, "key = ?",
                new String[] {key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void clear() {
        mPending.clear();
        mClearPending = true;
    }

    @Override
    public synchronized boolean commit() {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (mClearPending) {
                db.delete(TABLE, null, null);
            }
            for (final Map.Entry<String, String> entry : mPending.entrySet()) {
                if (entry.getValue() == null) {
                    db.delete(TABLE, "key = ?", new String[] {entry.getKey()});
                } else {
                    final ContentValues values = new ContentValues();
                    values.put("key", entry.getKey());
                    values.put("value", entry.getValue());
                    db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            mPending.clear();
            mClearPending = false;
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
