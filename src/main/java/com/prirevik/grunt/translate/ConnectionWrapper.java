package com.prirevik.grunt.translate;

import java.io.IOException;

/**
 * Transforms each frame a connection sends (wrapOut) and receives (wrapIn). A connection makes
 * its own instance through the no-argument constructor.
 */
public interface ConnectionWrapper {
	byte[] wrapIn(byte[] data) throws IOException;

	byte[] wrapOut(byte[] data) throws IOException;

	void closeIn();

	void closeOut();
}
