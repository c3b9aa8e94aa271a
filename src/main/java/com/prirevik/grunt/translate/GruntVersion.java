package com.prirevik.grunt.translate;

/**
 * Layout a message is written in: V1 puts the int 42 before each field, V2 (the current one) a
 * '+' header and a tag byte before each field.
 */
public enum GruntVersion {
	V1,
	V2
}
