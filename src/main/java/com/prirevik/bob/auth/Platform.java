/*
 * Client platforms; each ordinal is the wire code, so constant order matters.
 */
package com.prirevik.bob.auth;

public enum Platform
{


    DEFAULT,

    ANDROID,

    IPHONE,

    IPAD,

    WEB;

}
