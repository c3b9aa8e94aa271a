// Stand-in for the game's server (the grunt protocol over TCP, default port 10010): it listens on 127.0.0.1, reads
// the frames NetworkProvider sends (an int length and the DeflateConnectionWrapper's bytes, holding messages of
// BobMessageFactory one after another), records every message, and answers on the same connection the requests that
// wait for a reply, from what it holds: the leaderboard from the scores (Score1) it was sent, the competition from
// the friends in the request, the competition runs (Run1, alone or batched in Runs1) between the player and each
// of them, and the scores, a fresh purchase nonce, and purchase verification, which is always
// "not valid" because it holds no store key: no receipt is listed as valid. The game applies the answers' success and
// valid flags as its ads flag (setAdsEnabled), so with no ad-free purchase verified they stay true: ads stay on.
// Life ring counts come from the award/found/used messages it was sent.
// Point the game at it with the system property bob.server = 127.0.0.1:<port>.
package stubs;

import com.prirevik.bob.auth.AndroidNonceResponse;
import com.prirevik.bob.auth.AndroidRequestNonce;
import com.prirevik.bob.auth.AndroidRequestVerification;
import com.prirevik.bob.auth.AndroidVerificationResponse;
import com.prirevik.bob.auth.BobMessageFactory;
import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.CompetitionMessage;
import com.prirevik.bob.auth.CompetitionRequest;
import com.prirevik.bob.auth.FacebookFriend;
import com.prirevik.bob.auth.FacebookInfoMessage;
import com.prirevik.bob.auth.LeaderboardMessage;
import com.prirevik.bob.auth.LeaderboardRequest;
import com.prirevik.bob.auth.LifeRingFoundMessage;
import com.prirevik.bob.auth.LifeRingUsedMessage;
import com.prirevik.bob.auth.LifeRingsAwardedMessage;
import com.prirevik.bob.auth.PendingRequest;
import com.prirevik.bob.auth.PendingRequestBatch;
import com.prirevik.bob.auth.Rank;
import com.prirevik.bob.auth.Score;
import com.prirevik.bob.auth.ScoreSubmitResponse;
import com.prirevik.bob.network.DeflateConnectionWrapper;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {
	private final List<GruntMessage> received = new ArrayList<GruntMessage>();
	private final SecureRandom random = new SecureRandom();
	private final int port;
	private ServerSocket server;

	/** port 0 = any free port */
	public GameServer(int port) {
		this.port = port;
	}

	/** Starts listening on 127.0.0.1 and returns the port. */
	public int start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(this::accept, "GameServer " + server.getLocalPort());
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
			// the port closes only once the thread blocked in accept has left it
			acceptor.join(5000);
			synchronized (open) {
				for (Socket socket : open)
					socket.close();
			}
		} catch (IOException | InterruptedException ignored) {
		}
	}

	/** Every message received so far, in order. */
	public List<GruntMessage> getReceived() {
		synchronized (received) {
			return new ArrayList<GruntMessage>(received);
		}
	}

	/** The last message received with the wire name (e.g. "PageView1"), or null. */
	public GruntMessage lastMessage(String fullName) {
		GruntMessage last = null;
		for (GruntMessage message : getReceived()) {
			if (message.getFullName().equals(fullName)) {
				last = message;
			}
		}
		return last;
	}

	/** Waits up to timeoutMillis for a message with the wire name and returns the first one, or null. */
	public GruntMessage awaitMessage(String fullName, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (GruntMessage message : received) {
					if (message.getFullName().equals(fullName)) {
						return message;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	private Thread acceptor;
	// the connections being served, closed with the server
	private final List<Socket> open = new ArrayList<Socket>();

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				synchronized (open) {
					open.add(socket);
				}
				Thread connection = new Thread(() -> serve(socket), "GameServer connection");
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket socket) {
		DeflateConnectionWrapper wrapper = new DeflateConnectionWrapper();
		try {
			DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			OutputStream output = socket.getOutputStream();
			while (true) {
				byte[] frame;
				try {
					frame = new byte[PackingUtils.unpackInt(input)];
				} catch (IOException e) {
					return; // the client closed the connection
				}
				input.readFully(frame);
				GruntInputStream in = new GruntInputStream(wrapper.wrapIn(frame));
				while (in.available() > 0) {
					GruntMessage message = BobMessageFactory.getInstance().readMessage(in);
					if (message == null) {
						break;
					}
					synchronized (received) {
						received.add(message);
						received.notifyAll();
					}
					GruntMessage reply = answer(message);
					if (reply != null) {
						GruntOutputStream out = new GruntOutputStream();
						reply.writeAll(out);
						byte[] data = wrapper.wrapOut(out.toByteArray());
						PackingUtils.packInt(output, data.length);
						output.write(data);
						output.flush();
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// a broken frame or a client that is gone ends this connection
		} finally {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private GruntMessage answer(GruntMessage message) {
		if (message instanceof LeaderboardRequest) {
			LeaderboardRequest request = (LeaderboardRequest)message;
			List<Score> scores = bestScores();
			LeaderboardMessage reply = new LeaderboardMessage();
			reply.total = scores.size();
			int from = Math.min(Math.max(request.offset, 0), scores.size());
			reply.entries = new ArrayList<Score>(scores.subList(from, Math.min(from + Math.max(request.count, 0), scores.size())));
			return reply;
		}
		if (message instanceof Score) {
			ScoreSubmitResponse reply = new ScoreSubmitResponse();
			reply.result = bestScores().indexOf(best(((Score)message).note)) + 1;
			return reply;
		}
		if (message instanceof CompetitionRequest) {
			return competition((CompetitionRequest)message);
		}
		if (message instanceof AndroidRequestNonce) {
			AndroidRequestNonce request = (AndroidRequestNonce)message;
			AndroidNonceResponse reply = new AndroidNonceResponse();
			reply.nonce = random.nextLong();
			reply.extraNonces = new ArrayList(request.keys);
			reply.status = lifeRings(request.deviceId);
			reply.success = true; // ads stay on: no ad-free purchase is ever verified
			return reply;
		}
		if (message instanceof AndroidRequestVerification) {
			// The signed data can't be checked without the store's key: nothing is valid or confirmed.
			AndroidVerificationResponse reply = new AndroidVerificationResponse();
			reply.result = lifeRings(((AndroidRequestVerification)message).receipt);
			reply.valid = true; // the ads flag: on, as nothing was verified
			return reply;
		}
		return null;
	}

	private CompetitionMessage competition(CompetitionRequest request) {
		CompetitionMessage reply = new CompetitionMessage();
		String facebookId = null;
		for (GruntMessage message : getReceived()) {
			if (message instanceof FacebookInfoMessage && ((FacebookInfoMessage)message).deviceId.equals(request.deviceId)) {
				facebookId = ((FacebookInfoMessage)message).facebookId;
			}
		}
		Score mine = facebookId == null ? null : best(facebookId);
		reply.leaderboardPosition = bestScores().indexOf(mine) + 1;
		for (Object item : request.friends) {
			FacebookFriend friend = (FacebookFriend)item;
			Score theirs = best(friend.id);
			// The match between the player ([0]) and the friend ([1]): each one's last try (a Rank ordinal) and best
			// score in it. A first try by one who has already tried in the match starts a new match.
			int[] tries = new int[2];
			int[] bests = new int[2];
			PendingRequest last = null;
			for (PendingRequest run : facebookId == null ? new ArrayList<PendingRequest>() : runs(facebookId, friend.id)) {
				int runner = run.name.equals(facebookId) ? 0 : 1;
				if (run.rank == Rank.FIRST.ordinal() && tries[runner] > 0) {
					tries = new int[2];
					bests = new int[2];
				}
				tries[runner] = run.rank;
				bests[runner] = Math.max(bests[runner], run.attempts);
				last = run;
			}
			// the turn is the one's who didn't run last, while they have a try left
			int turn = last != null && last.name.equals(facebookId) ? 1 : 0;
			Challenger1Message challenger = new Challenger1Message();
			challenger.name = friend.name;
			challenger.description = friend.id;
			challenger.level = theirs == null ? 0 : theirs.score;
			if (last != null && tries[turn] < Rank.THIRD.ordinal()) {
				challenger.startTime = last.endTime;
				challenger.rank = bests[0];
				challenger.attempts = bests[1];
				challenger.status = Rank.values()[tries[turn] + 1];
				(turn == 0 ? reply.yourTurn : reply.theirTurn).add(challenger);
				(turn == 0 ? reply.receivedChallenges : reply.sentChallenges).add(challenger);
			} else if (theirs != null) {
				// a runner: both players' best scores
				challenger.startTime = theirs.date;
				challenger.rank = mine == null ? 0 : mine.score;
				challenger.attempts = theirs.score;
				challenger.status = Rank.FIRST;
				reply.runners.add(challenger);
			}
		}
		return reply;
	}

	// The competition runs between the player and the friend, either way, oldest first
	private List<PendingRequest> runs(String player, String friend) {
		List<PendingRequest> runs = new ArrayList<PendingRequest>();
		for (GruntMessage message : getReceived()) {
			List items = message instanceof PendingRequestBatch ? ((PendingRequestBatch)message).requests : Collections.singletonList(message);
			for (Object item : items) {
				if (item instanceof PendingRequest) {
					PendingRequest run = (PendingRequest)item;
					if (run.name.equals(player) && run.mapName.equals(friend) || run.name.equals(friend) && run.mapName.equals(player)) {
						runs.add(run);
					}
				}
			}
		}
		runs.sort((a, b) -> a.endTime.compareTo(b.endTime));
		return runs;
	}

	// Each player's (Score.note) best score, highest first
	private List<Score> bestScores() {
		List<Score> scores = new ArrayList<Score>();
		for (GruntMessage message : getReceived()) {
			if (message instanceof Score && best(((Score)message).note) == message) {
				scores.add((Score)message);
			}
		}
		scores.sort((a, b) -> b.score - a.score);
		return scores;
	}

	private Score best(String player) {
		Score best = null;
		for (GruntMessage message : getReceived()) {
			if (message instanceof Score && ((Score)message).note.equals(player) && (best == null || ((Score)message).score > best.score)) {
				best = (Score)message;
			}
		}
		return best;
	}

	private int lifeRings(String deviceId) {
		int rings = 0;
		for (GruntMessage message : getReceived()) {
			if (message instanceof LifeRingsAwardedMessage && ((LifeRingsAwardedMessage)message).ringId.equals(deviceId)) {
				rings += ((LifeRingsAwardedMessage)message).count;
			} else if (message instanceof LifeRingFoundMessage && ((LifeRingFoundMessage)message).label.equals(deviceId)) {
				rings += ((LifeRingFoundMessage)message).count;
			} else if (message instanceof LifeRingUsedMessage && ((LifeRingUsedMessage)message).ringId.equals(deviceId)) {
				rings -= ((LifeRingUsedMessage)message).count;
			}
		}
		return rings;
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 10010);
		int port = server.start();
		System.out.println("Game server stand-in on 127.0.0.1:" + port);
		new java.util.concurrent.CountDownLatch(1).await();
	}
}
