package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 *  Interface representing the communication protocol between HTML page and native java code.
 *
 */
public interface IJsBridge {
	/**
	 * Closes the current Activity.
	 */
	void closeActivity();
	/**
	 * open an external url
	 * @param strUrl - url
	 */
	void openExternalURL(String strUrl);
}
