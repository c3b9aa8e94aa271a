package com.prirevik.grunt.translate;

/**
 * What a tagged reader does with the next field: read it, leave it at its default, or stop.
 */
public enum ReadAction {
	READ,
	SKIP,
	RETURN
}
