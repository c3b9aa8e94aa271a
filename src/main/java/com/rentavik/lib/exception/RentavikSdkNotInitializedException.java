/*
 * Plain unchecked exception with two constructors, one without a message and one passing a detail
 * message to RuntimeException.
 */
package com.rentavik.lib.exception;

public class RentavikSdkNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = -2144212875548958963L;

    public RentavikSdkNotInitializedException() {
        super();
    }

    public RentavikSdkNotInitializedException(final String details) {
        super(details);
    }
}
