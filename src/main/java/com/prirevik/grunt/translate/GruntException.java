package com.prirevik.grunt.translate;

/**
 * A connection could not be built, opened or written to.
 */
public class GruntException extends Exception {
	public GruntException(String message) {
		super(message);
	}
}
