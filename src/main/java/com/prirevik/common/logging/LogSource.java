package com.prirevik.common.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out the commons-logging log named after the class that asks for it.
 */
public final class LogSource {
	private LogSource() {
	}

	public static Log getLog() {
		return LogFactory.getLog(new Throwable().getStackTrace()[1].getClassName());
	}
}
