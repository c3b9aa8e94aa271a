/*
 * Wraps one named SharedPreferences file, reading and writing boolean, int, long and String values
 * by PreferenceKey or by raw string key. The enum overloads use the constant's toString(), which
 * for PreferenceKey is its name, so PreferenceKey.APP_BOOTS and the string "APP_BOOTS" address the
 * same entry. All setters share a single Editor made in the constructor and call commit() right
 * after each put, so every value is written before the setter returns.
 */
package com.prirevik.promoter.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.logging.Logger;

public class PreferenceManager {	
	
	/* Constants */
	private final static Logger LOGGER = Logger.getLogger(PreferenceManager.class.getSimpleName());
	private final static String PREF_NAME = "PrirevikPromoter";
	
	private SharedPreferences settings;
	/**
	 * Shared by all setters; because each put is committed straight away, no change is left
	 * pending for a later setter to flush.
	 */
	private SharedPreferences.Editor editor;
		
	public PreferenceManager (Context context) {		
		// MODE_MULTI_PROCESS lets this instance see values written by other processes using the
		// same file name.
		this.settings = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
		this.editor = this.settings.edit();
		
	}
	
	public boolean getBoolean( PreferenceKey theKey, boolean theDefault) {
		return settings.getBoolean( theKey.toString(), theDefault);
	}
	public void setBoolean(PreferenceKey toKey, boolean value) {
		this.editor.putBoolean(toKey.toString(),  value);
		this.editor.commit();
	}
	
	public boolean getBoolean( String theKey, boolean theDefault) {
		return settings.getBoolean( theKey, theDefault);
	}
	public void setBoolean(String key, boolean value) {
		this.editor.putBoolean(key,  value);
		this.editor.commit();
	}
		
	/**
	 * Returns theDefault when the key is absent; a key stored as another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public int getInteger ( PreferenceKey theKey, int theDefault ) {
		return this.settings.getInt(theKey.toString(), theDefault);
	}
	
	public int getInteger ( String theKey, int theDefault ) {
		return this.settings.getInt(theKey, theDefault);
	}

	public void setInteger (PreferenceKey theKey, int theValue)
	{
		LOGGER.info("setting " + theKey + " " + theValue);
		this.editor.putInt( theKey.toString(), theValue );
		this.editor.commit();
	}
	
	public void setInteger (String theKey, int theValue)
	{
		this.editor.putInt( theKey, theValue );
		this.editor.commit();
	}
	
	public long getLong ( PreferenceKey theKey, long theDefault ) {
		return this.settings.getLong(theKey.toString(), theDefault);
	}

	public void setLong(PreferenceKey theKey, long theValue) {
		this.editor.putLong( theKey.toString(), theValue );
		this.editor.commit();
	}

	public String getString ( PreferenceKey theKey, String theDefault ) {
		return this.settings.getString(theKey.toString(), theDefault);
		
	}
	
	public String getString ( String theKey, String theDefault ) {
		// toString() on a String returns the same key, so this behaves like a plain lookup; a null
		// key throws NullPointerException here.
		return this.settings.getString(theKey.toString(), theDefault);		
	}
	
	public void setString(PreferenceKey theKey, String theValue) {
		LOGGER.info("putting string - " + theKey.toString() + ", " + theValue);
		this.editor.putString( theKey.toString(), theValue );
		this.editor.commit();
	}
	
	public void setString(String theKey, String theValue) {
		LOGGER.info("putting string - " + theKey + ", " + theValue);
		this.editor.putString( theKey, theValue );
		this.editor.commit();
	}
}
