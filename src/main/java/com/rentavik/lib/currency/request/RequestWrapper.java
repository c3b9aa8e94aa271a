package com.rentavik.lib.currency.request;

/**
 * JSON envelope of an encrypted currency request.
 */
public class RequestWrapper {

    private final String Request;

    public RequestWrapper(final String encryptedRequest) {
        Request = encryptedRequest;
    }
}
