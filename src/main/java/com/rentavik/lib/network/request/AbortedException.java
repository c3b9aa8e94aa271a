package com.rentavik.lib.network.request;

/**
 * Signals that further execution of the current task should be ignored and
 * aborted.
 */
class AbortedException extends RuntimeException {

    /**
     * Serial UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The message details of cause for exception to be thrown.
     */
    private final String mMessage;

    /**
     * Constructs new instance of exception with the details of cause provided
     * as string.
     * 
     * @param aMessage
     *            message with details of cause for exception to be thrown.
     */
    AbortedException(final String aMessage) {
        // The message is stored only in this field and not passed to RuntimeException, so
        // getMessage() returns null. Callers read it through getError().
        mMessage = aMessage;
    }

    /**
     * Gets message with details for cause of this exception.
     * 
     * @return message with details for cause of this exception.
     */
    String getError() {
        return mMessage;
    }

}
