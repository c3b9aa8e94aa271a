/*
 * Text ad variants whose codes 0 to 3 match their declaration order, returned as boxed Integers by
 * getValue.
 */
package com.rentavik.lib.network.beans;

public enum TextAdType {

    TextAdType_none         (0),
    TextAdType_text         (1),
    TextAdType_mobile       (2),
    TextAdType_mobileIcon   (3);

    private final transient Integer mValue;

    private TextAdType(final Integer value) {
        mValue = value;
    }

    public final Integer getValue() {
        return mValue;
    }

}
