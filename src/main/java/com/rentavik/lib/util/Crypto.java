package com.rentavik.lib.util;

import android.util.Base64;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to provide all crypto operations required for control. Encrypted data
 * is encoded with the base64 implementation of this package.
 *
 */
final class Crypto {

    /**
     * Constant for AES algorithm
     */
    private static final String AES = "AES";

    /**
     * Constant for ASCII charset
     */
    private static final String ASCII = "ASCII";

    /**
     * Constructs initialized instance
     */
    private Crypto() {
        // do nothing
    }

    /**
     * Encrypts given message using AES algorithm
     * 
     * @param key
     *            Encryption key
     * @param msg
     *            Holds message that must be encrypted
     * @return Encrypted string endoded using base64 method
     * @throws UnsupportedEncodingException
     *             Thrown if ASCII unsupported
     * @throws InvalidAlgorithmParameterException
     *             Thrown if invalid algorithm supplied to encrypt data
     * @throws InvalidKeyException
     *             Thrown if invalid encryption key supplied
     * @throws NoSuchAlgorithmException
     *             Thrown if doesn't support encrypting using AES
     * @throws BadPaddingException
     *             Thrown if data does not contain valid padding
     * @throws IllegalBlockSizeException
     *             Thrown if data does not contain valid AES block
     * @throws NoSuchPaddingException
     *             Thrown if no such padding used
     */
    static String encrypt(final String key, final String msg) throws UnsupportedEncodingException, 
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        final byte[] buff = encrypt(key.getBytes(), msg.getBytes(ASCII));
        return new String(base64Encode(buff));
    }
    
    /**
     * Decrypts given message using AES algorithm
     *
     * @param key
     *            Decryption (encryption is the same) key
     * @param msg
     *            Holds message that must be decrypted
     * @return Decrypted string
     * @throws UnsupportedEncodingException
     *             Thrown if ASCII unsupported
     * @throws InvalidAlgorithmParameterException
     *             Thrown if invalid algorithm supplied to decrypt data
     * @throws InvalidKeyException
     *             Thrown if invalid decryption key supplied
     * @throws NoSuchAlgorithmException
     *             Thrown if doesn't support encrypting using AES
     * @throws BadPaddingException
     *             Thrown if data does not contain valid padding
     * @throws IllegalBlockSizeException
     *             Thrown if data does not contain valid AES block
     * @throws NoSuchPaddingException
     *             Thrown if no such padding used
     */
    static String decrypt(final String key, final String msg) throws UnsupportedEncodingException,
        InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = base64Decode(msg.getBytes(ASCII));
        // decrypt bytes using encryption key
        byte[] buff = Crypto.decrypt(key.getBytes(ASCII), raw);
        // and create string from encrypted buffer
        return new String(buff);
    }
    
    /**
     * Encrypts given message using AES algorithm
     * 
     * @param key
     *            Encryption key
     * @param message
     *            Holds message that must be encrypted
     * @return Encrypted byte buffer
     * @throws InvalidAlgorithmParameterException
     *             Thrown if invalid algorithm supplied to encrypt data
     * @throws InvalidKeyException
     *             Thrown if invalid encryption key supplied
     * @throws NoSuchAlgorithmException
     *             Thrown if doesn't support encrypting using AES
     * @throws BadPaddingException
     *             Thrown if data does not contain valid padding
     * @throws IllegalBlockSizeException
     *             Thrown if data does not contain valid AES block
     * @throws NoSuchPaddingException
     *             Thrown if no such padding used
     */
    private static byte[] encrypt(final byte[] key, final byte[] message) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // create a copy of original message adding 1 byte at the end of buffer
        final byte[] msg = copyOf(message, message.length + 1);

        final SecretKeySpec keySpec = new SecretKeySpec(key, AES);

        // get encryptor and check buffers
        final Cipher encryptor = Cipher.getInstance("AES/CBC/ZeroBytePadding");
        
        // initialize encryptor
        encryptor.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(new byte[16]));

        // encrypt message using schema described above
        return encryptor.doFinal(msg);
    }
    
    /**
     * Copies the specified array, truncating or padding with zero bytes
     * if necessary, so the copy has the specified length. For all indices
     * that are valid in both the original array and the copy, the two
     * arrays will contain identical values. For any indices that are
     * valid in the copy but not the original, the copy will contain
     * (byte)0. Such indices will exist if and only if the specified
     * length is greater than that of the original array.
     *
     * @param original the array to be copied
     * @param newLength the length of the copy to be returned
     * @return a copy of the original array, truncated or padded with
     *     zeros to obtain the specified length
     * @exception NullPointerException if <tt>original</tt> is null
     * @exception NegativeArraySizeException if <tt>newLength</tt> is
     *     negative
     */
    private static byte[] copyOf(byte[] original, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(original, 0, copy, 0, 
                         Math.min(original.length, newLength));
        return copy;
    }
    
    /**
     * Decrypts given message using AES algorithm
     *
     * @param key
     *            Decryption key
     * @param message
     *            Holds message that must be decrypted
     * @return Decrypted byte buffer
     * @throws InvalidAlgorithmParameterException
     *             Thrown if invalid algorithm supplied to decrypt data
     * @throws InvalidKeyException
     *             Thrown if invalid encryption key supplied
     * @throws NoSuchAlgorithmException
     *             Thrown if doesn't support encrypting using AES
     * @throws BadPaddingException
     *             Thrown if data does not contain valid padding
     * @throws IllegalBlockSizeException
     *             Thrown if data does not contain valid AES block
     * @throws NoSuchPaddingException
     *             Thrown if no such padding used
     */
    private static byte[] decrypt(final byte[] key, final byte[] message) throws InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException {

        SecretKeySpec keySpec = new SecretKeySpec(key, AES);

        Cipher decryptor = Cipher.getInstance("AES/CBC/ZeroBytePadding");

        // initialize decryptor
        decryptor.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[16]));

        // decrypt data
        return decryptor.doFinal(message);
    }
    
    /**
     * Encode using base64 algorithm without line wrapping
     * 
     * @param value
     *            Buffer that must be encoded
     * @return Base 64 encoded string
     */
    private static String base64Encode(final byte[] value) {
            return Base64.encodeToString(value, Base64.NO_WRAP);
    }
    
    /**
     * Decodes given buffer using base64 algorithm without line wrapping
     *
     * @param value
     *            Buffer that must be decoded
     * @return Base64 decoded string
     */
    private static byte[] base64Decode(final byte[] value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }
}
