package com.rentavik.lib.persistance;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.ServerConfigurationService.IServerConfigurable;

/**
 * The interface which is used to access the state of {@link IRentavikView} instance across the 
 * reboots and configuration changes.
 * 
 */
public interface IRentavikState extends IServerConfigurable {

	/**
	 * Get the publisher Id which must be used for {@link IRentavikView}
	 * instance.
	 * 
	 * @return the publisher Id.
	 */
	String getPublisherId();

	/**
	 * Sets the new publisher Id to state.
	 * @param aPublisherId the new publisher id.
	 */
	void setPublisherId(final String aPublisherId);

	/**
	 * Get the zone Id which must be used by {@link IRentavikView} instance.
	 * @return the zone Id.
	 */
	String getZoneId();

	/**
	 * Sets new zone id to state.
	 * @param aZoneId the new zone id.
	 */
	void setZoneId(final String aZoneId);

	/**
	 * Get the intent refresh interval which was last configured by user.
	 * 
	 * @return the refresh interval.
	 */
	int getRefreshInterval();

	/**
	 * Get the pause state value of the {@link IRentavikView} instance.
	 * 
	 * <p>
	 * {@link IRentavikView} instance uses this value to identify the pause state
	 * which actually indicates only whether this view should display again or
	 * not. To pause or resume the {@link IRentavikView} instance the
	 * {@link IRentavikView#pause()} or {@link IRentavikView#resume()} method must
	 * be invoked instead.
	 * </p>
	 * 
	 * @return boolean value which represents the pause state.
	 * 
	 */
	boolean isPaused();

	/**
	 * Restore all state values which actually set during 
	 * {@link IRentavikView} lifecycle.
	 */
	void restoreState();
	
	/**
	 * Save all state values which actually set during {@link IRentavikView} lifecycle.
	 */
	void saveState();
	
	/**
	 * Clears the whole state of this object.
	 */
	void clearState();

	/**
	 * Resets the paused state of {@link IRentavikView} instance.
	 * @param aIsPaused the state which will be set to {@link IRentavikView}
	 * instance.
	 */
	void setPaused(boolean aIsPaused);

	/**
	 * Resets the refresh interval. This method will reset the refresh interval
	 * value.
	 * 
	 * @param aRefreshInterval
	 *            the intent refresh interval. The new intent refresh interval
	 *            to set to this {@link IRentavikView} instance.
	 *            
	 */
	void setRefreshInterval(final int aRefreshInterval);
	
	/**
	 * Returns the last response from server which associated with current {@link IRentavikView}
	 * instance.
	 * @return the last response from server. There is possibility to get
	 * {@code null} if there was no response from server yet.
	 */
	ResponseBean getLastResponseBean();
	
	/**
	 * Sets the last response from server.
	 * 
	 * @param aResponse the last response from server.
	 */
	void setLastResponseBean(final ResponseBean aResponse);
	
	/**
	 * Returns server side refresh interval.
	 * @return the server side refresh interval.
	 */
	int getServerSideRefreshInterval();
	
	/**
	 * Sets the server side refresh interval.
	 * 
	 * @param aRefreshInt the server side refresh interval.
	 */
	void setServerSideRefreshInterval(final int aRefreshInt);

}
