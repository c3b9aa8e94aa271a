/*
 * Holds library-wide constants: fixed view and content-type tags, plus a few values read once from
 * RentavikProperties when the class is first initialized, so those properties must be loadable by
 * then.
 */
package com.rentavik.lib.constants;

/**
 * The class contains useful constants used by the internal implementation.
 */
public final class Constants {

	/**
	 * Indicates the library is working in debug mode
	 */
	public static final boolean IS_DEBUG_MODE = Boolean.parseBoolean(
			RentavikProperties.getString("isDebug"));
	public static final String DEFAULT_VIEW_ID = "RentavikViewSingleInstanceId";
	/**
	 * Fixed factor of 1000; multiplying a count by it scales it a thousandfold, e.g. 3 becomes
	 * 3000.
	 */
	public static final int MILLIS = 1000;
	public static final String SDK_VERSION = RentavikProperties.getString("sdk.version");
	/**
	 * Kept as the raw property string, so any caller needing a number must parse it itself.
	 */
	public static final String GLOBAL_ADAPTOR_TIMEOUT = RentavikProperties.getString("globalAdaptorTimeout");
	public static final String TYPE_KEY = "TYPE_KEY";

	/**
	 * Each of these four tags equals its own field name and is compared as a plain string.
	 */
	public static final String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";
	public static final String RENTAVIK_TEXT = "RENTAVIK_TEXT";
	public static final String RENTAVIK_VIDEO = "RENTAVIK_VIDEO";
	public static final String RENTAVIK_SCRIPT = "RENTAVIK_SCRIPT";
	public static final String YES = "YES";

	private Constants() {}
}
