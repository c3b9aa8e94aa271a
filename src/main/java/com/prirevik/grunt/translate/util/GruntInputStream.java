package com.prirevik.grunt.translate.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * Reads messages from a byte array. Inside a group (an int length and that many bytes) available()
 * and read() end at the group's end; exitGroup skips what the reader left of it.
 */
public class GruntInputStream extends InputStream {
	private final byte[] data;
	private int position;
	private int limit;
	private int mark;
	private final ArrayDeque<Integer> limits = new ArrayDeque<>();

	public GruntInputStream(byte[] data) {
		this.data = data;
		this.limit = data.length;
	}

	@Override
	public int available() {
		return this.limit - this.position;
	}

	@Override
	public int read() {
		if (this.position >= this.limit) {
			return -1;
		}
		return this.data[this.position++] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {
		if (length == 0) {
			return 0;
		}
		int count = Math.min(length, available());
		if (count <= 0) {
			return -1;
		}
		System.arraycopy(this.data, this.position, buffer, offset, count);
		this.position += count;
		return count;
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int readLimit) {
		this.mark = this.position;
	}

	@Override
	public void reset() {
		this.position = this.mark;
	}

	public void enterGroup() throws IOException {
		int length = PackingUtils.unpackInt(this);
		if (length < 0 || length > available()) {
			throw new IOException("Invalid group length " + length);
		}
		this.limits.push(this.limit);
		this.limit = this.position + length;
	}

	public void exitGroup() throws IOException {
		if (this.limits.isEmpty()) {
			throw new IOException("Not in a group");
		}
		this.position = this.limit;
		this.limit = this.limits.pop();
	}
}
