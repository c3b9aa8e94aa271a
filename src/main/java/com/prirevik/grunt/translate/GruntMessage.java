package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * A message on the wire is its full name (a packed string) followed by its body: the byte '+' and
 * the tagged fields of writeData, or, for a V1 message, the fields of writeDataV1 (whose first int
 * 42 is the V1 header).
 */
public abstract class GruntMessage {
	private final String fullName;
	private GruntVersion version = GruntVersion.V2;
	// One-shot reply listener, handed to the connection that sends this message
	Class listenerClass;
	GruntListener listener;

	protected GruntMessage(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * The factory has already read the name; the subclass reads the body after this.
	 */
	protected GruntMessage(String fullName, GruntInputStream in) throws IOException {
		this.fullName = fullName;
	}

	protected final void setVersion(GruntVersion version) {
		this.version = version;
	}

	/**
	 * Tagged layout: the field's tag means READ, a zero byte means the field was left out (SKIP),
	 * anything else is left unread for the caller and means RETURN.
	 */
	protected ReadAction shouldReadNext(int tag, GruntInputStream in) throws IOException {
		in.mark(1);
		int next = in.read();
		if (next == (tag & 0xff)) {
			return ReadAction.READ;
		}
		if (next == 0) {
			return ReadAction.SKIP;
		}
		in.reset();
		return ReadAction.RETURN;
	}

	public abstract void writeData(GruntOutputStream out) throws IOException;

	public abstract void writeDataV1(GruntOutputStream out) throws IOException;

	public void writeAll(GruntOutputStream out) throws IOException {
		PackingUtils.packString(out, this.fullName);
		if (this.version == GruntVersion.V1) {
			writeDataV1(out);
		} else {
			out.write(0x2B);
			writeData(out);
		}
	}

	public String getFullName() {
		return this.fullName;
	}

	/**
	 * The first message of responseType that arrives on the connection this message is sent on
	 * goes to listener, once.
	 */
	public void setListener(Class responseType, GruntListener listener) {
		this.listenerClass = responseType;
		this.listener = listener;
	}
}
