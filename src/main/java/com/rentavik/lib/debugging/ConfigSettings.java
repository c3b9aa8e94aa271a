package com.rentavik.lib.debugging;

/**
 * Configuration settings from rentavik db.
 */
/* package */class ConfigSettings {
    /** server host. */
    String mServer;
}
