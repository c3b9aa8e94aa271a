package com.prirevik.bob.messages;

/**
 * Written and read by ordinal, so constant order is part of the wire format.
 */
public enum Platform
{


    DEFAULT,

    ANDROID,

    IPHONE,

    IPAD,

    WEB;

}
