package com.rentavik.lib.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains routine to create signature for string according to urn and secret
 *
 */
public final class Signature {

    /**
     * Current class tag.
     */
    private static final String LOG_TAG = "Signature";

    /**
     * Logger instance.
     */
    protected final static LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Constructs instance
     */
    private Signature() {
        // only private constructor inside
    }

    /**
     * Calculates HMAC-SHA1 signature for string according to secret.
     * 
     * @param urn
     *            Unique resource name
     * @param secret
     *            Shared secret
     * @return Signature in form of lower case hex string, or empty string on
     *         failure
     */
    public static String getSignature(final String urn, final String secret) {
        String result = "";

        try {

            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
            final byte[] digest = mac.doFinal(urn.getBytes());
            result = String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));

        } catch (final NoSuchAlgorithmException noSuchAlgorithmException) {
            // Log the exception.
            LOG.logThrowable(LOG_TAG, noSuchAlgorithmException);
        } catch (final InvalidKeyException invalidKeyException) {
            // Log the exception.
            LOG.logThrowable(LOG_TAG, invalidKeyException);
        }

        return result;
    }
}
