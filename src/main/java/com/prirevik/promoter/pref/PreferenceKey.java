package com.prirevik.promoter.pref;

public enum PreferenceKey {
	/** The number of times the application booted */
	APP_BOOTS;
}
