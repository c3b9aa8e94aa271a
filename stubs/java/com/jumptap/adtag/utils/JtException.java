// Stand-in for the Jumptap SDK (com.jumptap.adtag): a view that cannot be made from its settings.
package com.jumptap.adtag.utils;

public class JtException extends Exception {
	public JtException(String message) {
		super(message);
	}
}
