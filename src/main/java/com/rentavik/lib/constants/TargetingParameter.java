/*
 * Top-level targeting names: the key for the client targeting parameters, and an opt-out key whose
 * accepted value is Constants.YES.
 */
package com.rentavik.lib.constants;

public final class TargetingParameter {

	public static final String KEY = "clientTargetingParams";
	public static final String REJECT_USER_TARGETING = "rejectUserTargeting";
	/**
	 * Shares the string "YES" with Constants, so changing Constants.YES changes this value too.
	 */
	public static final String REJECT_USER_TARGETING_YES = Constants.YES;

	private TargetingParameter() {
	}

}
