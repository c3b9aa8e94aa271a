/*
 * Supplies connection endpoints and hosts, read from RentavikProperties once at class
 * initialization, plus one primary host that can change at runtime. The single instance is built
 * lazily by InstanceHolder on the first getInstance call and registers itself with
 * ServerConfigurationService. When that service passes a map to configure, the primary host
 * switches to the map's "primaryhost" value or falls back to the property default. getPrimaryHost
 * returns whichever host configure last chose.
 */
package com.rentavik.lib.constants;

import com.rentavik.lib.service.ServerConfigurationService;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;
import com.rentavik.lib.util.LoggerExt;

import java.util.Map;

public final class UriConstants implements ServerConfigurationService.IServerConfigurable {
	
	public static final String AD_SERVER_URI = RentavikProperties.getString("connect.adServerList");
	public static final String SINGLE_AD_URI = RentavikProperties.getString("connect.singleAdUri");
	public static final String SINGLE_TRACK_CLICK_URI = RentavikProperties.getString("connect.singleTrackClickUri");
	public static final String SINGLE_TRACK_URI = RentavikProperties.getString("connect.singleTrackUri");
	public static final String SINGLE_DOWNLOAD_TRACK_URI = RentavikProperties.getString("connect.singleDownloadTrackUri");
	public static final String SECONDARY_HOST1 = RentavikProperties.getString("connect.singleAdHost1");
	public static final String SECONDARY_HOST2 = RentavikProperties.getString("connect.singleAdHost2");
	public static final String SECONDARY_HOST3 = RentavikProperties.getString("connect.singleAdHost3");
	public static final String CURRENCY_SERVER_LIST = RentavikProperties.getString("connect.serverList");
	public static final String CONFIGURATION_URI = RentavikProperties.getString("connect.confService");
	
	/**
	 * Fallback primary host, restored whenever a configuration map lacks the primary host key.
	 */
	private static final String PRIMARY_HOST_DEFAULT = RentavikProperties.getString("connect.singleAdHost");

	public static final String CURRENCY_SECURED_POINT = RentavikProperties.getString("currency.encrypted.point");
	public static final String CURRENCY_PRIMARY_HOST = RentavikProperties.getString("currency.host");	
	public static final String CURRENCY_SECONDARY_HOST1 = RentavikProperties.getString("currency.host1");	
	public static final String CURRENCY_SECONDARY_HOST2 = RentavikProperties.getString("currency.host2");	
	public static final String CURRENCY_SECONDARY_HOST3 = RentavikProperties.getString("currency.host3");    	

	
	/**
	 * Looked up case-sensitively in configure, so a map key spelled "primaryHost" would not match.
	 */
	private static final String PRIMARY_HOST_KEY = "primaryhost"; 

	/**
	 * Starts at the property default, so getPrimaryHost has a value before any configuration
	 * arrives.
	 */
	private String mPrimaryHost = PRIMARY_HOST_DEFAULT;
	
	/**
	 * Each construction registers another recipient with ServerConfigurationService; getInstance
	 * returns the one held by InstanceHolder.
	 */
	UriConstants() {
			ServerConfigurationService.addRecipient(this);
	}
	
	public static UriConstants getInstance() {
		return InstanceHolder.INSTANCE;
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public final void configure(Map map) {
		// A non-String value under this key makes the cast throw ClassCastException.
		String primaryHost = (String) map.get(PRIMARY_HOST_KEY);
		if(primaryHost != null) {
			LoggerExt.getInstance().logDebug(this.toString(), "New primary host {0}", primaryHost);
			mPrimaryHost = primaryHost;
		} else {
			// Resetting instead of keeping the old value makes each map fully decide the host: a
			// map without primaryhost undoes an earlier override.
			mPrimaryHost = PRIMARY_HOST_DEFAULT;
		}
	}

	@Override
	public final String toString() {
		return "UriConstants";
	}

	@Override
	public final boolean isConstantRecepient() {
		// Reports true unconditionally for every instance.
		return true;
	}
	
	public final String getPrimaryHost() {
		return mPrimaryHost;
	}
	
	static class InstanceHolder {

		/**
		 * Created the first time InstanceHolder is initialized, which the JVM does once under its
		 * class-initialization lock. So this path runs the constructor, and its registration,
		 * exactly once, even with concurrent getInstance calls.
		 */
		static final UriConstants INSTANCE = new UriConstants();

		private InstanceHolder() {
		}
	}
}
