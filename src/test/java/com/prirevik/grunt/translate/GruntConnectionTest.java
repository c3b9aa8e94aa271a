package com.prirevik.grunt.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prirevik.bob.auth.BobMessageFactory;
import com.prirevik.bob.auth.LeaderboardMessage;
import com.prirevik.bob.auth.LeaderboardRequest;
import com.prirevik.bob.auth.Score;
import com.prirevik.bob.auth.ScoreSubmitResponse;
import com.prirevik.bob.network.DeflateConnectionWrapper;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.GameServer;

/** GruntConnection over TCP with the game's wrapper, against the game server stand-in. */
public class GruntConnectionTest {
	private GameServer server;
	private final BlockingQueue<GruntMessage> received = new LinkedBlockingQueue<>();
	private final CountDownLatch closed = new CountDownLatch(1);
	private final GruntConnectionListener events = new GruntConnectionListener() {
		public void onOpen(GruntConnection connection) {
		}

		public void onClose(GruntConnection connection) {
			closed.countDown();
		}
	};

	@Before
	public void start() throws Exception {
		server = new GameServer(0);
		server.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private GruntConnection open(int port) throws GruntException {
		GruntConnection connection = new GruntBuilder(BobMessageFactory.getInstance()).setAddress("127.0.0.1").setPort(port)
				.setConnectTimeout(5000).setSendTimeout(5000).setConnectionWrapper(DeflateConnectionWrapper.class)
				.setConnectionListener(events).buildConnection();
		connection.open();
		return connection;
	}

	private static Score score(String player, int points) {
		Score score = new Score();
		score.note = player;
		score.playerName = player;
		score.score = points;
		return score;
	}

	@Test
	public void replyGoesOnceToItsRequestsListenerOthersToTheConnectionsListener() throws Exception {
		GruntConnection connection = open(server.getPort());
		connection.setListener(ScoreSubmitResponse.class, (c, m) -> received.add(m));
		connection.send(score("bob", 500));
		assertTrue(received.poll(5, TimeUnit.SECONDS) instanceof ScoreSubmitResponse);
		LeaderboardRequest request = new LeaderboardRequest();
		request.count = 50;
		request.setListener(LeaderboardMessage.class, (c, m) -> received.add(m));
		connection.send(request);
		assertEquals(500, ((Score)((LeaderboardMessage)received.poll(5, TimeUnit.SECONDS)).entries.get(0)).score.intValue());
		// the one-shot listener is used up: a second answer has no one to go to
		connection.send(new LeaderboardRequest());
		server.awaitMessage("RequestHighScores1", 5000);
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
		connection.close();
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		try {
			connection.send(request);
			fail("sent on a closed connection");
		} catch (GruntException expected) {
		}
	}

	@Test
	public void corruptOrTruncatedFrameClosesTheConnectionUnread() throws Exception {
		for (byte[] frame : new byte[][] {{5, 0, 0, 0, 1, 2, 3, 4, 5}, {100, 0, 0, 0, 1, 2, 3}}) {
			try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				CountDownLatch closed = new CountDownLatch(1);
				GruntConnection connection = new GruntBuilder(BobMessageFactory.getInstance()).setAddress("127.0.0.1")
						.setPort(raw.getLocalPort()).setConnectionWrapper(DeflateConnectionWrapper.class)
						.setConnectionListener(new GruntConnectionListener() {
							public void onOpen(GruntConnection c) {
							}

							public void onClose(GruntConnection c) {
								closed.countDown();
							}
						}).buildConnection();
				connection.setListener(Score.class, (c, m) -> received.add(m));
				connection.open();
				try (Socket peer = raw.accept()) {
					OutputStream out = peer.getOutputStream();
					out.write(frame);
					out.flush();
					if (frame[0] == 100)
						peer.shutdownOutput();
					assertTrue(closed.await(5, TimeUnit.SECONDS));
				}
				assertNull(received.poll());
			}
		}
	}

	@Test
	public void openFailsWithGruntExceptionWhenNothingListens() throws Exception {
		try (Socket bound = new Socket()) {
			bound.bind(new InetSocketAddress("127.0.0.1", 0)); // the port is taken, but nothing listens on it
			open(bound.getLocalPort());
			fail("opened");
		} catch (GruntException expected) {
		}
	}
}
