/*
 * Creative kinds as bit-flag values: each of the first seven sets a single bit, OfferWall takes
 * 0x0010 and offerpage 0x0200, and MaskAllText, 0x000C, is the OR of text 0x0004 and xml 0x0008.
 */
package com.rentavik.lib.network.beans;

public enum CreativeDataType {
    CreativeDataType_script         (0x0001),
    CreativeDataType_redirect       (0x0002),
    CreativeDataType_text           (0x0004),
    CreativeDataType_xml            (0x0008),
    CreativeDataType_client         (0x0020),
    CreativeDataType_image          (0x0040),
    CreativeDataType_video          (0x0080),

    CreativeDataType_MaskAllText    (0x000C),
    OfferWall                       (0x0010),
    CreativeDataType_offerpage      (0x0200);

    private final transient Integer mValue;

    private CreativeDataType(final Integer value) {
        mValue = value;
    }

    public final Integer getValue() {
        return mValue;
    }
}
