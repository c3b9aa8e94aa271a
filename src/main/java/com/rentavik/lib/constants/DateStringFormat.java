/*
 * Pattern strings for date formatting: dd is the two-digit day, MM the two-digit month (uppercase,
 * because lowercase mm means minutes) and yyyy the four-digit year. The patterns differ only in
 * field order and separator.
 */
package com.rentavik.lib.constants;

/**
 * This class contains constants for date string formatting
 */
public final class DateStringFormat {

	public static final String DDMMYYYY = "ddMMyyyy";
	public static final String DD_HYPHEN_MM_HYPHEN_YYYY = "dd-MM-yyyy";
	public static final String MM_HYPHEN_DD_HYPHEN_YYYY = "MM-dd-yyyy";
	public static final String DD_SLASH_MM_SLASH_YYYY = "dd/MM/yyyy";
	public static final String MM_SLASH_DD_SLASH_YYYY = "MM/dd/yyyy";
	public static final String YYYYMMDD = "yyyyMMdd";

	private DateStringFormat() {
	}
}
