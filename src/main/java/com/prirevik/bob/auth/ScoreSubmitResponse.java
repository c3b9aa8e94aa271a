/*
 * A message holding one integer result. It is decoded from either a 43 header with one 0x10-tagged
 * field or a 42 header with three zero bytes and a packed int, and written in the matching two
 * forms.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ScoreSubmitResponse extends GruntMessage {
	public Integer result = 0;
	
	public ScoreSubmitResponse() {
		super("ScoreSubmitResponse1");
	}
	
	public ScoreSubmitResponse(GruntInputStream in) throws IOException {
		super("ScoreSubmitResponse1", in);
		// Empty input after the base header means V1 with result left at 0.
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

				// If shouldReadNext yields anything but READ, result stays 0.
				switch (shouldReadNext(0x10, in)) {
					case READ:
						result = PackingUtils.unpackInt(in);
					break;
				}
			}
			break;
			case 42 : {
				if (in.read() == 0) {
					if (in.read() == 0) {
						// Any non-zero byte among the three after 42 leaves the version unset and
						// result at 0.
						if (in.read() == 0) {
							setVersion(GruntVersion.V1);
							result = PackingUtils.unpackInt(in);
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

	@Override
	public void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		PackingUtils.packInt(out, result);
	}

	@Override
	public void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, result);
		return;
	}

}
