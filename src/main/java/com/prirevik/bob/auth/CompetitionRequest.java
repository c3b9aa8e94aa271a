package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks the server for the player's competition ("RequestYourCompetition1"): the device, its
 * platform and the player's Facebook friends. The tagged form holds the friends as a group with
 * the count, the ids column and the names column; V1 writes the count and each friend whole.
 */
public final class CompetitionRequest extends GruntMessage {
	public String deviceId = "";
	public Platform platform = Platform.DEFAULT;
	/**
	 * Elements must be FacebookFriend.
	 */
	public List friends = new ArrayList(0);

	public CompetitionRequest() {
		super("RequestYourCompetition1");
	}

	public CompetitionRequest(GruntInputStream in) throws IOException {
		super("RequestYourCompetition1", in);
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		}

		int header = in.read();
		switch (header) {
			case 43 : {
				readTaggedFields(in);
			}
			break;
			case 42 : {
				if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
					setVersion(GruntVersion.V1);
					readV1Fields(in);
				}
			}
			break;
			default: {
				throw new RuntimeException("Incompatable grunt version '" + header +"'");
			}
		}
	}

	private void readTaggedFields(GruntInputStream in) throws IOException {
		if (in.available() == 0) {
			return;
		}
		switch (shouldReadNext(0x10, in)) {
			case READ:
				deviceId = PackingUtils.unpackString(in);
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
				platform = ordinal < 0 || ordinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[ordinal];
			break;
			case RETURN:
				return;
		}
		if (in.available() == 0) {
			return;
		}
		switch (shouldReadNext(0x10, in)) {
			case READ:
				in.enterGroup();
				int size = readCount(in);
				friends = new ArrayList(size);
				for (int i = 0; i < size; i++) {
					friends.add(new FacebookFriend());
				}
				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							for (Iterator iter = friends.iterator(); iter.hasNext();) {
								((FacebookFriend)iter.next()).id = PackingUtils.unpackString(in);
							}
						break;
						case RETURN:
							return;
					}
				}
				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							for (Iterator iter = friends.iterator(); iter.hasNext();) {
								((FacebookFriend)iter.next()).name = PackingUtils.unpackString(in);
							}
						break;
						case RETURN:
							return;
					}
				}
				in.exitGroup();
			break;
		}
	}

	private void readV1Fields(GruntInputStream in) throws IOException {
		deviceId = PackingUtils.unpackString(in);
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) {
			return;
		}
		int ordinal = PackingUtils.unpackInt(in);
		platform = ordinal < 0 || ordinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[ordinal];
		if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) {
			return;
		}
		int size = readCount(in);
		friends = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			FacebookFriend friend = new FacebookFriend();
			friend.readV1Fields(in, false);
			friends.add(friend);
		}
	}

	// every encoded friend occupies at least one byte of the remaining input
	private static int readCount(GruntInputStream in) throws IOException {
		int size = PackingUtils.unpackInt(in);
		if (size < 0 || size > in.available()) {
			throw new IOException("Invalid friend count '" + size + "'");
		}
		return size;
	}

	@Override
	public final void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		PackingUtils.packString(out, deviceId);
		out.write(0x10);
		PackingUtils.packInt(out, platform.ordinal());
		out.write(0x10);
		out.enterGroup();
		PackingUtils.packInt(out, friends.size());
		out.write(0x10);
		for (Iterator iter = friends.iterator(); iter.hasNext();) {
			PackingUtils.packString(out, ((FacebookFriend)iter.next()).id);
		}
		out.write(0x10);
		for (Iterator iter = friends.iterator(); iter.hasNext();) {
			PackingUtils.packString(out, ((FacebookFriend)iter.next()).name);
		}
		out.exitGroup();
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, deviceId);
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, platform.ordinal());
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, friends.size());
		for (Iterator iter = friends.iterator(); iter.hasNext();) {
			((FacebookFriend)iter.next()).writeDataV1(out);
		}
	}
}
