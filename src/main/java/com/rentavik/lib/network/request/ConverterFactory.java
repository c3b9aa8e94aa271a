package com.rentavik.lib.network.request;

import com.rentavik.lib.util.Utils;

/**
 * Picks the converter for a request's target class: a String target gets the raw answer, any other
 * class is read from JSON.
 */
final class ConverterFactory {

    private ConverterFactory() {
    }

    static IResponseConverter getConverter(final Class targetClass) {
        if (String.class.equals(targetClass)) {
            return new IResponseConverter() {
                @Override
                public Object convertResponse(final String response) {
                    return response;
                }
            };
        }
        return new IResponseConverter() {
            @Override
            public Object convertResponse(final String response) {
                return Utils.fromJson(response, targetClass);
            }
        };
    }
}
