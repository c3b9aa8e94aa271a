/*
 * Unchecked exception whose optional detail message goes unchanged to RuntimeException.
 */
package com.rentavik.lib.exception;

public class WrongThreadException extends RuntimeException {
	private static final long serialVersionUID = 4805643257530585987L;

	public WrongThreadException() {
		super();
	}

	public WrongThreadException(final String detail) {
		super(detail);
	}
}
