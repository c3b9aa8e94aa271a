package com.rentavik.lib.util;

/**
 * Constants and conversions used for cached values.
 * 
 */
public final class CacheUtils {

	/** Amount of hours in one day */
	public static final int HOURS_IN_DAY = 24;

	/** Amount of bytes in one megabyte. */
	public static final int BYTES_IN_MB = 1024 * 1024;

	/** Milliseconds in one hour. */
	public static final long MILLIS_IN_HOUR = 3600000L;

	/**
	 * Converts days to milliseconds
	 * 
	 * @param days
	 *            Amount of days that must be converted to milliseconds
	 * @return Amount of milliseconds in number of days that provided as method
	 *         call parameter.
	 */
	public static long getMillisFromDays(final int days) {
		return days * HOURS_IN_DAY * MILLIS_IN_HOUR;
	}

	/**
	 * Converts millis to days
	 * 
	 * @param millis
	 *            Amount of millis that must be converted to days
	 * @return Amount of days in number of millis that provided as method call
	 *         parameter.
	 */
	public static int getDaysFromMillis(final long millis) {
		return (int)(millis/HOURS_IN_DAY/MILLIS_IN_HOUR);
	}
	/**
	 * Empty constructor.
	 */
	private CacheUtils() {
		// do nothing
	}
}
