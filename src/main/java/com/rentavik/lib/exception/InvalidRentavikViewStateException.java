/*
 * Unchecked exception holding the publisher, zone and view ids given at construction. The message
 * is never passed to the superclass; it lives in a separate mutable field set through setMessage,
 * so getMessage returns null until that is called.
 */
package com.rentavik.lib.exception;

public class InvalidRentavikViewStateException extends RuntimeException {

    private static final long serialVersionUID = 3628009044132480290L;

    private final String mPubId;
    private final String mZoneId;
    private final String mViewId;

    private String mMessage;

    public InvalidRentavikViewStateException(final String pubId, final String zoneId,
            final String viewId) {
        mPubId = pubId;
        mZoneId = zoneId;
        mViewId = viewId;
    }

    public String getPubId() {
        return mPubId;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public String getViewId() {
        return mViewId;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        // Lists all four fields, so the output has the same shape whether or not a message was
        // set; unset values print as null.
        return "InvalidRentavikViewStateException [mPubId=" + mPubId + ", mZoneId=" + mZoneId
                + ", mViewId=" + mViewId + ", mMessage=" + mMessage + "]";
    }
}
