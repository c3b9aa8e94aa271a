package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * A Facebook friend of the player ("Friend1"): id and name, in that order in both layouts.
 */
public final class FacebookFriend extends GruntMessage {
	public String id = "";
	public String name = "";

	public FacebookFriend() {
		super("Friend1");
	}

	public FacebookFriend(GruntInputStream in) throws IOException {
		super("Friend1", in);
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		}

		int header = in.read();
		switch (header) {
			case 43 : {
				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							id = PackingUtils.unpackString(in);
						break;
						case RETURN:
							return;
					}
				}
				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							name = PackingUtils.unpackString(in);
						break;
						case RETURN:
							return;
					}
				}
			}
			break;
			case 42 : {
				if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
					setVersion(GruntVersion.V1);
					readV1Fields(in, true);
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
		if (!skipMarker && (in.available() == 0 || PackingUtils.unpackInt(in) != 42)) {
			return;
		}
		id = PackingUtils.unpackString(in);
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) {
			return;
		}
		name = PackingUtils.unpackString(in);
	}

	@Override
	public final void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		PackingUtils.packString(out, id);
		out.write(0x10);
		PackingUtils.packString(out, name);
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, id);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, name);
	}
}
