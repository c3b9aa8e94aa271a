package com.prirevik.grunt.translate.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Field encodings: int 4 bytes and long 8 bytes little-endian, float as its int bits, boolean one
 * byte, string an int byte count and the UTF-8 bytes.
 */
public final class PackingUtils {
	private PackingUtils() {
	}

	public static void packInt(OutputStream out, int value) throws IOException {
		out.write(value);
		out.write(value >> 8);
		out.write(value >> 16);
		out.write(value >> 24);
	}

	public static void packLong(OutputStream out, long value) throws IOException {
		packInt(out, (int)value);
		packInt(out, (int)(value >> 32));
	}

	public static void packFloat(OutputStream out, float value) throws IOException {
		packInt(out, Float.floatToIntBits(value));
	}

	public static void packBoolean(OutputStream out, boolean value) throws IOException {
		out.write(value ? 1 : 0);
	}

	public static void packString(OutputStream out, String value) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		packInt(out, bytes.length);
		out.write(bytes);
	}

	private static int readByte(InputStream in) throws IOException {
		int value = in.read();
		if (value < 0) {
			throw new EOFException("Unexpected end of message");
		}
		return value;
	}

	public static int unpackInt(InputStream in) throws IOException {
		return readByte(in) | readByte(in) << 8 | readByte(in) << 16 | readByte(in) << 24;
	}

	public static long unpackLong(InputStream in) throws IOException {
		return (unpackInt(in) & 0xffffffffL) | (long)unpackInt(in) << 32;
	}

	public static float unpackFloat(InputStream in) throws IOException {
		return Float.intBitsToFloat(unpackInt(in));
	}

	public static boolean unpackBoolean(InputStream in) throws IOException {
		return readByte(in) != 0;
	}

	public static String unpackString(InputStream in) throws IOException {
		return unpackString(in, Integer.MAX_VALUE);
	}

	/**
	 * A length below zero, above maxLength or beyond the bytes left is an IOException.
	 */
	public static String unpackString(InputStream in, int maxLength) throws IOException {
		int length = unpackInt(in);
		if (length < 0 || length > maxLength || length > in.available()) {
			throw new IOException("Invalid string length " + length);
		}
		byte[] bytes = new byte[length];
		int read = 0;
		while (read < length) {
			int count = in.read(bytes, read, length - read);
			if (count < 0) {
				throw new EOFException("Unexpected end of message");
			}
			read += count;
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
