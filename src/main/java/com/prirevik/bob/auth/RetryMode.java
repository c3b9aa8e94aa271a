package com.prirevik.bob.auth;

/**
 * Retry mode carried by an error response.
 */
public enum RetryMode {
    /**
     * Sent as an ordinal, so new constants must be appended.
     */
    DEFAULT,
    RETRY,
}
