/*
 * Score data as a message that decodes itself from a stream in either of two layouts and encodes
 * itself in either. The constructor picks the layout from the first byte. With 43, each field sits
 * behind a 0x10 tag checked by shouldReadNext. With 42 plus three zero bytes, readV1Fields runs,
 * and a packed 42 precedes each field. Both writers must keep the field order the readers use.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public final class Score extends GruntMessage {
	public Integer score = 0;
	public Date date = new Date(0L);
	public String playerName = "";
	public Long sequence = 0L;
	public String note = "";
	
	public Score() {
		super("Score1");
	}
	
	public Score(GruntInputStream in) throws IOException {
		super("Score1", in);
		// With nothing after the base header, the message counts as V1 and keeps all defaults.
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

				// READ consumes the field, while RETURN stops decoding with this and later fields
				// at their defaults. The same guard repeats for each later field, in the order
				// writeData emits them.
				switch (shouldReadNext(0x10, in)) {
					case READ:
						score = PackingUtils.unpackInt(in);
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						// Dates travel as epoch milliseconds, matching date.getTime() in the
						// writers.
						date = new Date(PackingUtils.unpackLong(in));
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						playerName = PackingUtils.unpackString(in);
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						sequence = PackingUtils.unpackLong(in);
					break;
					case RETURN:
						return;
				}
				if (in.available() == 0) {
					return;
				}

				switch (shouldReadNext(0x10, in)) {
					case READ:
						note = PackingUtils.unpackString(in);
					break;
				}
			}
			break;
			case 42 : {
				// Unless all three bytes after 42 are zero, the version is not set and every field
				// keeps its default. This includes end of stream, where read returns -1.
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
				// Unknown headers raise an unchecked exception, not an IOException, so callers
				// catching IOException alone will not see it.
				throw new RuntimeException("Incompatable grunt version '" + header +"'");
			}
		}
	}
	
	// skipMarker is set when the leading 42 marker has already been consumed by the header
	protected final void readV1Fields(GruntInputStream in, boolean skipMarker) throws IOException {
		if (!skipMarker) {
			if (in.available() == 0) {
				return;
			}

			if (PackingUtils.unpackInt(in) != 42) {
				return;
			}

		}
		score = PackingUtils.unpackInt(in);
		if (in.available() == 0) {
			return;
		}

		// Each later field needs a packed 42 first. Any other value is consumed and ends decoding,
		// with this and later fields left at defaults.
		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		date = new Date(PackingUtils.unpackLong(in));
		if (in.available() == 0) {
			return;
		}

		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		playerName = PackingUtils.unpackString(in);
		if (in.available() == 0) {
			return;
		}

		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		sequence = PackingUtils.unpackLong(in);
		if (in.available() == 0) {
			return;
		}

		if (PackingUtils.unpackInt(in) != 42) {
			return;
		}

		note = PackingUtils.unpackString(in);
		return;
	}

	@Override
	public final void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		PackingUtils.packInt(out, score);
		out.write(0x10);
		PackingUtils.packLong(out, date.getTime());
		out.write(0x10);
		PackingUtils.packString(out, playerName);
		out.write(0x10);
		PackingUtils.packLong(out, sequence);
		out.write(0x10);
		PackingUtils.packString(out, note);
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, score);
		PackingUtils.packInt(out, 42);
		PackingUtils.packLong(out, date.getTime());
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, playerName);
		PackingUtils.packInt(out, 42);
		PackingUtils.packLong(out, sequence);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, note);
		return;
	}

}
