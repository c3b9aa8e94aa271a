package com.rentavik.lib.debugging;

/**
 * Package settings from rentavik db.
 */
/* package */class AppSettings {
    /** logging. */
    boolean mLog;
}
