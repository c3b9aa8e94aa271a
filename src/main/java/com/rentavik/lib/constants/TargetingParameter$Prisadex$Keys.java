/*
 * Key strings for the TargetingParameter$Prisadex group: a slot name, keywords for that slot and
 * keywords to block.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Prisadex$Keys {


    public static final String SLOT_NAME = "slotName";

    public static final String SLOT_KEYWORDS = "slotKeywords";

    public static final String BLOCKED_KEYWORDS = "blockedKeywords";

}
