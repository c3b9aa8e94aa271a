/*
 * Session record as a message carrying a token, a Platform status, start and end times and a
 * count. It decodes from a stream in one of two layouts and encodes in either. A leading 43
 * selects fields each behind a 0x10 tag checked by shouldReadNext. 42 with three zero bytes
 * selects readV1Fields, where a packed 42 precedes each field. Sessions also calls readV1Fields
 * for each entry of a V1 list, so its marker handling and field order are shared with that class.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class Session extends GruntMessage {
	public String token = "";
	/**
	 * Status is stored on the wire by ordinal, so reordering or inserting Platform constants
	 * changes how existing encodings decode.
	 */
	public Platform status = Platform.DEFAULT;
	public Date startTime = new Date(0L);
	public Date endTime = new Date(0L);
	public Integer count = 0;
	
	public Session() {
		super("Session1");
	}
	
	public Session(GruntInputStream in) throws IOException {
		super("Session1", in);
		// Empty input after the base header counts as V1 with every field at its default.
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		}

		int header = in.read();
		switch (header) {
			case 43 : {
				if (in.available() == 0) {
					return;
				}

				// READ consumes the field, and RETURN ends decoding with the rest at defaults. The
				// guard repeats per field in writeData's order.
				switch (shouldReadNext(0x10, in)) {
					case READ:
						token = PackingUtils.unpackString(in);
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						int ordinal = PackingUtils.unpackInt(in);
						// Out-of-range ordinals fall back to DEFAULT instead of throwing. For
						// example, -1 or any value equal to or above Platform.values().length
						// yields DEFAULT, while 0 yields the first constant.
						status = ordinal < 0 || ordinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[ordinal];;
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						startTime = new Date(PackingUtils.unpackLong(in));
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						endTime = new Date(PackingUtils.unpackLong(in));
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						count = PackingUtils.unpackInt(in);
					break;
				}
			}
			break;
			case 42 : {
				// Any non-zero byte among the three after 42 leaves the version unset and no field
				// read.
				if (in.read() == 0) {
					if (in.read() == 0) {
						if (in.read() == 0) {
							setVersion(GruntVersion.V1);
							readV1Fields(in, true);
						}
					}
				}
			}
			break;
			default: {
				throw new RuntimeException("Incompatable grunt version '" + header +"'");
			}
		}
	}
	
	// skipMarker is set when the leading 42 marker has already been consumed by the header
	protected final void readV1Fields(GruntInputStream in, boolean skipMarker) throws IOException {
		// Sessions passes false, so each list entry must start with its own packed 42, as
		// writeDataV1 emits. If that marker is missing or different, this session keeps all
		// defaults.
		if (!skipMarker) {
			if (in.available() == 0) {
				return;
			}

			if (PackingUtils.unpackInt(in) != 42) {
				return;
			}

		}
		token = PackingUtils.unpackString(in);
		if (in.available() == 0) {
			return;
		}

		// A mismatched marker is consumed and ends decoding, leaving this and later fields at
		// defaults.
		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		int ordinal = PackingUtils.unpackInt(in);
		status = ordinal < 0 || ordinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[ordinal];;
		if (in.available() == 0) {
			return;
		}

		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		startTime = new Date(PackingUtils.unpackLong(in));
		if (in.available() == 0) {
			return;
		}

		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		endTime = new Date(PackingUtils.unpackLong(in));
		if (in.available() == 0) {
			return;
		}

		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		count = PackingUtils.unpackInt(in);
		return;
	}

	@Override
	public final void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		PackingUtils.packString(out, token);
		out.write(0x10);
		PackingUtils.packInt(out, status.ordinal());
		out.write(0x10);
		PackingUtils.packLong(out, startTime.getTime());
		out.write(0x10);
		PackingUtils.packLong(out, endTime.getTime());
		out.write(0x10);
		PackingUtils.packInt(out, count);
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, token);
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, status.ordinal());
		PackingUtils.packInt(out, 42);
		PackingUtils.packLong(out, startTime.getTime());
		PackingUtils.packInt(out, 42);
		PackingUtils.packLong(out, endTime.getTime());
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, count);
		return;
	}

}
