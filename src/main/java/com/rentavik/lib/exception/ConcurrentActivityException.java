package com.rentavik.lib.exception;

public class ConcurrentActivityException extends Exception {

    private static final long serialVersionUID = 8767157263418775229L;

    /**
     * Nothing is passed to super, so getMessage is overridden to return this field; toString
     * reaches it through getMessage.
     */
    private final String mMessage;

    /**
     * Creates new ConcurrentActivityException with the detail message which should clarify
     * where exception occurs.
     *
     * @param message Message
     */
    public ConcurrentActivityException(final String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
