package com.prirevik.bob.auth;

/**
 * Which try of a challenge the player is on. Written and read by ordinal; out-of-range ordinals
 * read as NONE.
 */
public enum Rank {
	NONE,
	FIRST,
	SECOND,
	THIRD
}
