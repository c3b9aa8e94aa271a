package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;

import java.io.IOException;

/**
 * Reads a message name from the stream and builds the message whose constructor reads the body.
 */
public interface GruntMessageFactory {
	GruntMessage readMessage(GruntInputStream in) throws IOException;
}
