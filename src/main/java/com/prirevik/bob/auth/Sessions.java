/*
 * A list of Session records as a message, decoded in two layouts chosen by the first byte. With
 * 43, readGroupedFields reads one tagged group holding a count, then one tagged column per field,
 * each giving that field for every session in list order. writeData produces that layout between
 * enterGroup and exitGroup. With 42 and three zero bytes, readV1Sessions reads a count and then
 * each session's own V1 encoding, mirroring writeDataV1. readSessionCount bounds the count in both
 * paths.
 */
package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class Sessions extends GruntMessage {
	/**
	 * A raw list that the code casts to Session on every access, so any other element type throws
	 * ClassCastException when writing.
	 */
	public List sessions = new ArrayList(0);
	
	public Sessions() {
		super("Sessions1");
	}
	
	public Sessions(GruntInputStream in) throws IOException {
		super("Sessions1", in);
		// Empty input after the base header means V1 with an empty list.
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		}

		int header = in.read();
		switch (header) {
			case 43 : {
				readGroupedFields(in);
			}
			break;
			case 42 : {
				if (in.read() == 0) {
					if (in.read() == 0) {
						if (in.read() == 0) {
							setVersion(GruntVersion.V1);
							readV1Sessions(in);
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
	
	private void readGroupedFields(GruntInputStream in) throws IOException {
		if (in.available() == 0) {
			return;
		}

		switch (shouldReadNext(0x10, in)) {
			case READ:
				// The group is entered only after the 0x10 tag is accepted. Every return inside
				// must exit it first so the stream's group state stays balanced.
				in.enterGroup();
				int sessionCount = readSessionCount(in);
				sessions = new ArrayList(sessionCount);
				// Sessions are created up front with defaults so each column can fill them in
				// order. A missing column leaves that field at its default in every session.
				for (int i = 0; i < sessionCount; i++) {
					Session session = new Session();
					sessions.add(session);
				}
				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							// There is one value per session, in list order, so this loop must
							// match writeData's loop over the same list.
							for (Iterator iter = sessions.iterator(); iter.hasNext();) {
								((Session)iter.next()).token = PackingUtils.unpackString(in);
							}
						break;
						case RETURN:
							in.exitGroup();
							return;
					}
				}

				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							for (Iterator iter = sessions.iterator(); iter.hasNext();) {
								Session session = (Session)iter.next();
								int ordinal = PackingUtils.unpackInt(in);
								session.status = ordinal < 0 || ordinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[ordinal];;
							}
						break;
						case RETURN:
							in.exitGroup();
							return;
					}
				}

				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							for (Iterator iter = sessions.iterator(); iter.hasNext();) {
								((Session)iter.next()).startTime = new Date(PackingUtils.unpackLong(in));
							}
						break;
						case RETURN:
							in.exitGroup();
							return;
					}
				}

				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							for (Iterator iter = sessions.iterator(); iter.hasNext();) {
								((Session)iter.next()).endTime = new Date(PackingUtils.unpackLong(in));
							}
						break;
						case RETURN:
							in.exitGroup();
							return;
					}
				}

				if (in.available() != 0) {
					switch (shouldReadNext(0x10, in)) {
						case READ:
							for (Iterator iter = sessions.iterator(); iter.hasNext();) {
								((Session)iter.next()).count = PackingUtils.unpackInt(in);
							}
						break;
						case RETURN:
							in.exitGroup();
							return;
					}
				}
				// Reached when all columns are read or input ran out between columns.
				in.exitGroup();
			break;
		}
	}
	
	private void readV1Sessions(GruntInputStream in) throws IOException {
		int sessionCount = readSessionCount(in);
		sessions = new ArrayList(sessionCount);
		for (int i = 0; i < sessionCount; i++) {
			Session session = new Session();
			// Each session reads from where the previous one stopped, and passing false makes it
			// require its own leading packed 42.
			session.readV1Fields(in, false);
			sessions.add(session);
		}
	}
	
	// every encoded session occupies at least one byte of the remaining input
	private static int readSessionCount(GruntInputStream in) throws IOException {
		int size = PackingUtils.unpackInt(in);
		// A count of 5 with 3 bytes left, or any negative count, throws before a list of that
		// capacity is allocated.
		if (size < 0 || size > in.available()) {
			throw new IOException("Invalid session count '" + size + "'");
		}
		return size;
	}

	@Override
	public final void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		out.enterGroup();
		// The count comes first inside the group so the reader can create that many sessions
		// before any column.
		PackingUtils.packInt(out, sessions.size());
		out.write(0x10);
		for (Iterator iter = sessions.iterator(); iter.hasNext();) {
			Session session = (Session)iter.next();
			PackingUtils.packString(out, session.token);
		}
		out.write(0x10);
		for (Iterator iter = sessions.iterator(); iter.hasNext();) {
			Session session = (Session)iter.next();
			PackingUtils.packInt(out, session.status.ordinal());
		}
		out.write(0x10);
		for (Iterator iter = sessions.iterator(); iter.hasNext();) {
			Session session = (Session)iter.next();
			PackingUtils.packLong(out, session.startTime.getTime());
		}
		out.write(0x10);
		for (Iterator iter = sessions.iterator(); iter.hasNext();) {
			Session session = (Session)iter.next();
			PackingUtils.packLong(out, session.endTime.getTime());
		}
		out.write(0x10);
		for (Iterator iter = sessions.iterator(); iter.hasNext();) {
			Session session = (Session)iter.next();
			PackingUtils.packInt(out, session.count);
		}
		out.exitGroup();
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, sessions.size());
		for (Iterator iter = sessions.iterator(); iter.hasNext();) {
			Session session = (Session)iter.next();
			session.writeDataV1(out);
		}
		return;
	}

}
