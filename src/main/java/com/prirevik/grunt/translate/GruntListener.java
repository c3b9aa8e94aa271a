package com.prirevik.grunt.translate;

/**
 * Receives a message that arrived on a connection.
 */
public interface GruntListener {
	void onReceive(GruntConnection connection, GruntMessage message);
}
