package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * "PushNotifOpened1": no caller reads or sets a field, the body is only the version header.
 */
public final class PushNotifOpenedMessage extends GruntMessage {
	public PushNotifOpenedMessage() {
		super("PushNotifOpened1");
	}

	public PushNotifOpenedMessage(GruntInputStream in) throws IOException {
		super("PushNotifOpened1", in);
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		}

		int header = in.read();
		switch (header) {
			case 43 : {
			}
			break;
			case 42 : {
				if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
					setVersion(GruntVersion.V1);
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
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		// The V1 header alone, so the message can be followed by others in one stream
		PackingUtils.packInt(out, 42);
	}
}
