/*
 * Empty class; only TargetingParameter$Inmobi$Keys holds constants for this group.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Inmobi {


}
