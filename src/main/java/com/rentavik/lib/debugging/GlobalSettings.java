package com.rentavik.lib.debugging;

/**
 * Global settings from Rentavik Debug DB.
 */
/* package */class GlobalSettings {
    /** Logging. */
    boolean mLogAll;
}
