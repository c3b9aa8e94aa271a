package com.braneria.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbHelper extends SQLiteOpenHelper {

    public static final Logger2 log = new Logger2(DbHelper.class, Log.ERROR);

    public DbHelper(Context context) {
        super(context, "gsdb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        log.verbose("onOpen()", new Object[0]);
        super.onOpen(db);
    }
}
