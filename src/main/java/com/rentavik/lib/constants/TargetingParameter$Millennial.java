/*
 * Empty class; its $Keys and $Values classes hold this group's constants.
 */
package com.rentavik.lib.constants;

public class TargetingParameter$Millennial {


}
