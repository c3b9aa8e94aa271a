/*
 * Stores cookies in one SQLite table keyed by cookie name. Each row holds the cookie serialized to
 * JSON and an absolute expiry time in milliseconds. The storage class drives it: it begins a
 * transaction, calls exists to choose insert or update, writes or deletes rows, then commits.
 * Reads return raw rows as CookieTO values, which the caller filters and decodes. One writable
 * handle is opened in the constructor and reused by every operation.
 */
package com.rentavik.lib.network.beans.cookie;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper class for loading/saving/deleting cookies to database.
 * 
 */
class CookiePersistanceManager extends SQLiteOpenHelper {

    /**
     * SQL query to check cookie with given name.
     */
    private static final String EXIST_COOKIE_SQL = "SELECT name FROM cookie WHERE name=?";

    /**
     * Create table cookie SQL statement.
     */
    private static final String COOKIE_TABLE_CREATE = "CREATE TABLE cookie (name  TEXT PRIMARY KEY, cookie_content TEXT, expires INTEGER);";
    
    /**
     * Cookie database name.
     */
    private static final String COOKIE_DB_NAME = "cookiedb";

    /**
     * Cookie table name.
     */
    static final String TABLE_NAME = "cookie";

    /**
     * Database version.
     */
    private static final int DATABASE_VERSION = 2;
    
    /**
     * Opened once and shared by all methods, including the transaction calls, so every statement
     * between beginTransaction and commit runs on the same connection.
     */
    final SQLiteDatabase mWritableDatabase;

    CookiePersistanceManager(Context context) {
        super(context.getApplicationContext(), COOKIE_DB_NAME, null, DATABASE_VERSION);
        
        // Opening the database here runs onCreate or onUpgrade at once, so a schema or disk error
        // is thrown from the constructor rather than on first use.
        mWritableDatabase = getWritableDatabase();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(COOKIE_TABLE_CREATE);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SQLiteCookieStorage.LOG.logWarning("SQLiteCookieStorage", "Upgrading database from version {0} to {1}, which will destroy all old data", 
                oldVersion, newVersion);
        // Any version change drops the table and recreates it, so stored cookies are discarded
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS cookie");
        onCreate(db);
    }

    /**
     * Begins transaction.
     */
    final void beginTransaction() {
        mWritableDatabase.beginTransaction();
    }
    
    /**
     * Commits transaction.
     */
    final void commit() {
        // Marks the transaction successful before ending it; endTransaction alone would roll back
        // every write made since beginTransaction.
        mWritableDatabase.setTransactionSuccessful();
        mWritableDatabase.endTransaction();
    }
    
    /**
     * Saves or updates cookie.
     * 
     * @param cookieHolder cookie to save.
     * @param isNew if true, cookie will be saved to database. otherwise - it exists and
     * just updated with new properties.
     * @param expirationTime expiration time in milliseconds.
     */
    final void saveOrUpdateCookie(CookieHolder cookieHolder, boolean isNew, long expirationTime) {
        // The whole holder is stored as JSON so the caller can rebuild it with Utils.fromJson.
        // Name and expiry are kept in their own columns for lookup and expiry checks.
        final String cookieJSONContent = Utils.toJson(cookieHolder);
        final String name = cookieHolder.getName();
        final ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("cookie_content", cookieJSONContent);
        cv.put("expires", Long.valueOf(expirationTime));
        
        // The caller makes this choice through exists(). Name is the primary key, so inserting a
        // name that is already stored makes insert return -1 and leaves the old row, and updating
        // a name that is not stored changes nothing.
        if (isNew == false) {
            SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Updating cookie {0}", cookieHolder);
            mWritableDatabase.update(TABLE_NAME, cv, "name=?", new String[] {
                name
            });
        } else {
            SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Saving cookie {0}", cookieHolder);
            mWritableDatabase.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Load cookies from database.
     * 
     * @return loaded cookies.
     */
    final List getSavedCookies() {
        List cookies = new ArrayList();
        
        SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Loading cookies from DB...");
        // Reads every row, expired or not; filtering on the expires column is left to the caller.
        Cursor cursor = mWritableDatabase.rawQuery("SELECT name, cookie_content, expires FROM cookie", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the SELECT order: 0 is the name, 1 the JSON content, 2
                    // the expiry in milliseconds.
                    cookies.add(new CookieTO(cursor.getString(0), cursor.getString(1), Long.valueOf(cursor.getLong(2))));
                } while (cursor.moveToNext());
                
                SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Cookies were successfully loaded from DB.");
            }
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        
        if (cookies.isEmpty()) {
            SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "No saved cookies in DB.");
        }
        
        return cookies;
    }
    
    boolean exists(String cookieName) {
        boolean exists = false;
        
        Cursor cursor = mWritableDatabase.rawQuery(EXIST_COOKIE_SQL, new String[] {cookieName});
        if (cursor != null) {
            // moveToFirst is true only when a row matched; with name as primary key that is at
            // most one row.
            exists = cursor.moveToFirst();
            if (cursor.isClosed() == false) {
                cursor.close();
            }
        }
        
        return exists;
    }
    
    /**
     * Delete cookie.
     * 
     * @param cookieName cookie name.
     */
    void deleteCookie(String cookieName) {
        SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Deleting ''{0}'' cookie from DB...", cookieName);
        mWritableDatabase.delete(TABLE_NAME, "name=?", new String[] {
            cookieName
        });
        
        SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Cookie ''{0}'' deleted.", cookieName);
    }

    /**
     * Delete all cookies.
     */
    void deleteAll() {
        SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "Deleting all cookies from DB...");
        // A null where clause deletes every row but keeps the table.
        mWritableDatabase.delete(TABLE_NAME, null, null);
        SQLiteCookieStorage.LOG.logDebug("SQLiteCookieStorage", "All cookies are deleted.");
    }

}
