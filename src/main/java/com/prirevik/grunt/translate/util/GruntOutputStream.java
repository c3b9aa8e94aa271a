package com.prirevik.grunt.translate.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;

/**
 * Collects a message in memory. What is written between enterGroup and exitGroup goes out as an
 * int length and the bytes, so a reader can skip a group it doesn't read to its end.
 */
public class GruntOutputStream extends OutputStream {
	private final ArrayDeque<ByteArrayOutputStream> groups = new ArrayDeque<>();
	private ByteArrayOutputStream current = new ByteArrayOutputStream();

	public GruntOutputStream() {
	}

	@Override
	public void write(int value) {
		this.current.write(value);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
		this.current.write(buffer, offset, length);
	}

	public void enterGroup() {
		this.groups.push(this.current);
		this.current = new ByteArrayOutputStream();
	}

	public void exitGroup() throws IOException {
		if (this.groups.isEmpty()) {
			throw new IOException("Not in a group");
		}
		ByteArrayOutputStream group = this.current;
		this.current = this.groups.pop();
		PackingUtils.packInt(this.current, group.size());
		group.writeTo(this.current);
	}

	public void reset() {
		while (!this.groups.isEmpty()) {
			this.current = this.groups.pop();
		}
		this.current.reset();
	}

	public byte[] toByteArray() {
		return this.current.toByteArray();
	}
}
