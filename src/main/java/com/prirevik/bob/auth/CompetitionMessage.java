package com.prirevik.bob.auth;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.ReadAction;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The server's answer to CompetitionRequest ("CompetitionResponse1"): the player's leaderboard
 * position and five lists of challenges (your turn, their turn, runners, sent, received), in that
 * order. In the tagged form each list is a group with the count and one column per Challenger1
 * field; V1 writes the count and each challenge whole.
 */
public final class CompetitionMessage extends GruntMessage {
	public Integer leaderboardPosition = 0;
	/**
	 * Elements of every list must be Challenger1Message.
	 */
	public List yourTurn = new ArrayList(0);
	public List theirTurn = new ArrayList(0);
	public List runners = new ArrayList(0);
	public List sentChallenges = new ArrayList(0);
	public List receivedChallenges = new ArrayList(0);

	public CompetitionMessage() {
		super("CompetitionResponse1");
	}

	public CompetitionMessage(GruntInputStream in) throws IOException {
		super("CompetitionResponse1", in);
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

	private List[] lists() {
		return new List[] {yourTurn, theirTurn, runners, sentChallenges, receivedChallenges};
	}

	private void setList(int index, List list) {
		switch (index) {
			case 0: yourTurn = list; break;
			case 1: theirTurn = list; break;
			case 2: runners = list; break;
			case 3: sentChallenges = list; break;
			default: receivedChallenges = list; break;
		}
	}

	private void readTaggedFields(GruntInputStream in) throws IOException {
		if (in.available() == 0) {
			return;
		}
		switch (shouldReadNext(0x10, in)) {
			case READ:
				leaderboardPosition = PackingUtils.unpackInt(in);
			break;
			case RETURN:
				return;
		}
		for (int index = 0; index < 5; index++) {
			if (in.available() == 0) {
				return;
			}
			ReadAction action = shouldReadNext(0x10, in);
			if (action == ReadAction.RETURN) {
				return;
			}
			if (action == ReadAction.READ) {
				setList(index, readChallengers(in));
			}
		}
	}

	// One group: the count, then a column of values per field, each behind a 0x10 tag
	private List readChallengers(GruntInputStream in) throws IOException {
		in.enterGroup();
		int size = readCount(in);
		List list = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			list.add(new Challenger1Message());
		}
		for (int column = 0; column < 8 && in.available() != 0; column++) {
			ReadAction action = shouldReadNext(0x10, in);
			if (action == ReadAction.RETURN) {
				break;
			}
			if (action != ReadAction.READ) {
				continue;
			}
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Challenger1Message c = (Challenger1Message)iter.next();
				switch (column) {
					case 0: c.name = PackingUtils.unpackString(in); break;
					case 1: c.description = PackingUtils.unpackString(in); break;
					case 2: c.level = PackingUtils.unpackInt(in); break;
					case 3: c.startTime = new Date(PackingUtils.unpackLong(in)); break;
					case 4: c.rank = PackingUtils.unpackInt(in); break;
					case 5: c.attempts = PackingUtils.unpackInt(in); break;
					case 6:
						int ord = PackingUtils.unpackInt(in);
						c.status = ord >= 0 && ord < Rank.values().length ? Rank.values()[ord] : Rank.NONE;
					break;
					default: c.expiry = PackingUtils.unpackLong(in); break;
				}
			}
		}
		in.exitGroup();
		return list;
	}

	private void readV1Fields(GruntInputStream in) throws IOException {
		leaderboardPosition = PackingUtils.unpackInt(in);
		for (int index = 0; index < 5; index++) {
			if (in.available() == 0 || PackingUtils.unpackInt(in) != 42) {
				return;
			}
			int size = readCount(in);
			List list = new ArrayList(size);
			for (int i = 0; i < size; i++) {
				Challenger1Message c = new Challenger1Message();
				c.readFieldsV1(in, false);
				list.add(c);
			}
			setList(index, list);
		}
	}

	// every encoded challenge occupies at least one byte of the remaining input
	private static int readCount(GruntInputStream in) throws IOException {
		int size = PackingUtils.unpackInt(in);
		if (size < 0 || size > in.available()) {
			throw new IOException("Invalid challenge count '" + size + "'");
		}
		return size;
	}

	@Override
	public final void writeData(GruntOutputStream out) throws IOException {
		out.write(0x10);
		PackingUtils.packInt(out, leaderboardPosition);
		for (List list : lists()) {
			out.write(0x10);
			out.enterGroup();
			PackingUtils.packInt(out, list.size());
			for (int column = 0; column < 8; column++) {
				out.write(0x10);
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					Challenger1Message c = (Challenger1Message)iter.next();
					switch (column) {
						case 0: PackingUtils.packString(out, c.name); break;
						case 1: PackingUtils.packString(out, c.description); break;
						case 2: PackingUtils.packInt(out, c.level); break;
						case 3: PackingUtils.packLong(out, c.startTime.getTime()); break;
						case 4: PackingUtils.packInt(out, c.rank); break;
						case 5: PackingUtils.packInt(out, c.attempts); break;
						case 6: PackingUtils.packInt(out, c.status.ordinal()); break;
						default: PackingUtils.packLong(out, c.expiry); break;
					}
				}
			}
			out.exitGroup();
		}
	}

	@Override
	public final void writeDataV1(GruntOutputStream out) throws IOException {
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, leaderboardPosition);
		for (List list : lists()) {
			PackingUtils.packInt(out, 42);
			PackingUtils.packInt(out, list.size());
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				((Challenger1Message)iter.next()).writeDataV1(out);
			}
		}
	}
}
