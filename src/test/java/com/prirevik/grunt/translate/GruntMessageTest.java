package com.prirevik.grunt.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.prirevik.bob.auth.*;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The wire layouts: every message of the game's factory written and read back in both. */
public class GruntMessageTest {
	private static final List<Class<? extends GruntMessage>> MESSAGES = Arrays.asList(ClientInfoMessage.class,
			Session.class, FacebookInfoMessage.class, FacebookFriend.class, AdClickMessage.class, PageViewMessage.class,
			ErrorReportMessage.class, PushNotifClientInfoMessage.class, PushNotifOpenedMessage.class,
			AndroidRequestNonce.class, AndroidRequestVerification.class, SuccessResponse.class,
			ErrorResponseMessage.class, UserInfoUpdate.class, Score.class, ScoreSubmitResponse.class,
			RequestYourLifeRingsMessage.class, LifeRingsResponseMessage.class, LeaderboardRequest.class,
			LifeRingUsedMessage.class, LifeRingFoundMessage.class, LifeRingsAwardedMessage.class, PendingRequest.class,
			RoundCompletedMessage.class, Challenger1Message.class, AndroidNonceResponse.class,
			AndroidVerificationResponse.class, LeaderboardMessage.class, Sessions.class, ErrorReportsMessage.class,
			CompetitionRequest.class, CompetitionMessage.class, PendingRequestBatch.class, PageViewsMessage.class);
	private static final Map<String, Class<?>> ELEMENTS = new HashMap<>();
	static {
		ELEMENTS.put("friends", FacebookFriend.class);
		ELEMENTS.put("entries", Score.class);
		ELEMENTS.put("reports", ErrorReportMessage.class);
		ELEMENTS.put("pageViews", PageViewMessage.class);
		ELEMENTS.put("requests", PendingRequest.class);
		ELEMENTS.put("sessions", Session.class);
	}
	private int next = 1;

	// Every field gets a value other than its default, lists two elements
	private GruntMessage filled(Class<?> type) throws Exception {
		GruntMessage message = (GruntMessage)type.getConstructor().newInstance();
		for (Field field : type.getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			field.set(message, value(field.getType(), field.getName(), type));
		}
		return message;
	}

	private Object value(Class<?> type, String name, Class<?> owner) throws Exception {
		int n = next++;
		if (type == String.class) return "v" + n;
		if (type == Integer.class) return n;
		if (type == Long.class) return n * 100000L;
		if (type == Boolean.class) return true;
		if (type == Float.class) return n + 0.5f;
		if (type == Date.class) return new Date(n * 1000L);
		if (type.isEnum()) return type.getEnumConstants()[1 + n % (type.getEnumConstants().length - 1)];
		if (type == Map.class) return new HashMap<>(Map.of("k" + n, "v" + n));
		Class<?> element = owner == CompetitionMessage.class ? Challenger1Message.class : ELEMENTS.getOrDefault(name, String.class);
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < 2; i++)
			list.add(element == String.class ? "e" + next++ : filled(element));
		return list;
	}

	private static byte[] write(GruntMessage message) throws IOException {
		GruntOutputStream out = new GruntOutputStream();
		message.writeAll(out);
		return out.toByteArray();
	}

	private static byte[] writeV1(GruntMessage message) throws IOException {
		GruntOutputStream out = new GruntOutputStream();
		PackingUtils.packString(out, message.getFullName());
		message.writeDataV1(out);
		return out.toByteArray();
	}

	@Test
	public void everyMessageReadsBackInBothLayoutsAlsoBackToBack() throws Exception {
		GruntOutputStream stream = new GruntOutputStream();
		int count = 0;
		for (Class<? extends GruntMessage> type : MESSAGES) {
			GruntMessage message = filled(type);
			for (byte[] bytes : new byte[][] {write(message), writeV1(message)}) {
				GruntMessage read = BobMessageFactory.getInstance().readMessage(new GruntInputStream(bytes));
				assertSame(type, read.getClass());
				// read back in the same layout, and no field left at its default
				assertArrayEquals(type.getSimpleName(), bytes, write(read));
				if (type.getFields().length > 0)
					assertNotEquals(type.getSimpleName(), Arrays.toString(bytes), Arrays.toString(write(type.getConstructor().newInstance())));
				// SuccessResponse's V1 body is empty, so it ends only with its frame
				if (type != SuccessResponse.class || bytes[bytes.length - 1] == '+') {
					stream.write(bytes);
					count++;
				}
			}
		}
		GruntInputStream in = new GruntInputStream(stream.toByteArray());
		int read = 0;
		while (in.available() > 0) {
			BobMessageFactory.getInstance().readMessage(in).getClass();
			read++;
		}
		assertEquals(count, read);
	}

	@Test
	public void zeroTagLeavesTheFieldAndOtherBytesEndTheMessage() throws Exception {
		GruntOutputStream out = new GruntOutputStream();
		PackingUtils.packString(out, "Score1");
		out.write('+');
		out.write(0x10);
		PackingUtils.packInt(out, 120);
		out.write(0); // date left out
		out.write(0x10);
		PackingUtils.packString(out, "Bob");
		out.write(0x55); // not a tag: the message ends here
		GruntInputStream in = new GruntInputStream(out.toByteArray());
		Score score = (Score)BobMessageFactory.getInstance().readMessage(in);
		assertEquals(120, score.score.intValue());
		assertEquals(0L, score.date.getTime());
		assertEquals("Bob", score.playerName);
		assertEquals(0x55, in.read());
	}

	@Test
	public void truncatedOrCorruptMessagesFail() throws Exception {
		Score score = (Score)filled(Score.class);
		byte[] whole = write(score);
		try {
			BobMessageFactory.getInstance().readMessage(new GruntInputStream(Arrays.copyOf(whole, whole.length - 3)));
			fail("truncated");
		} catch (IOException expected) {
		}
		whole[10] = 0x33; // the byte after "Score1" is no version header
		try {
			BobMessageFactory.getInstance().readMessage(new GruntInputStream(whole));
			fail("bad header");
		} catch (RuntimeException expected) {
		}
		GruntOutputStream name = new GruntOutputStream();
		PackingUtils.packString(name, "ThisNameIsLongerThanThirtyBytes1");
		try {
			BobMessageFactory.getInstance().readMessage(new GruntInputStream(name.toByteArray()));
			fail("long name");
		} catch (IOException expected) {
		}
		try {
			PackingUtils.unpackInt(new GruntInputStream(new byte[] {1, 2}));
			fail("short int");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void groupBoundsTheReaderAndExitSkipsWhatIsLeft() throws Exception {
		GruntOutputStream out = new GruntOutputStream();
		out.enterGroup();
		PackingUtils.packInt(out, 7);
		PackingUtils.packString(out, "unread");
		out.exitGroup();
		out.write(9);
		GruntInputStream in = new GruntInputStream(out.toByteArray());
		in.enterGroup();
		assertEquals(7, PackingUtils.unpackInt(in));
		assertEquals(10, in.available());
		in.exitGroup();
		assertEquals(9, in.read());
		assertEquals(-1, in.read());
	}
}
