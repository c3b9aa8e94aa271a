/*
 * A message with no fields: decoding only checks the header, and both writers emit nothing.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;

public final class SuccessResponse extends GruntMessage {
	public SuccessResponse() {
		super("SuccessResponse1");
	}
	
	public SuccessResponse(GruntInputStream in) throws IOException {
		super("SuccessResponse1", in);
		// Empty input after the base header counts as V1.
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		}

		int header = in.read();
		switch (header) {
			// A 43 header carries no fields, so nothing more is read.
			case 43 : {
			}
			break;
			case 42 : {
				// The version becomes V1 only when the three bytes after 42 are all zero;
				// otherwise it is left unset.
				if (in.read() == 0) {
					if (in.read() == 0) {
						if (in.read() == 0) {
							setVersion(GruntVersion.V1);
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
	public final void writeData(GruntOutputStream out) {
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) {
	}

}
