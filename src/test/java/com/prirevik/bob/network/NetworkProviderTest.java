package com.prirevik.bob.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.auth.AdClickMessage;
import com.prirevik.bob.auth.LeaderboardMessage;
import com.prirevik.bob.auth.LeaderboardRequest;
import com.prirevik.bob.auth.PageViewMessage;
import com.prirevik.bob.auth.PageViewsMessage;
import com.prirevik.bob.auth.Score;
import com.prirevik.grunt.translate.GruntMessage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.GameServer;

/** NetworkProvider against the game server stand-in: requests, replies, and the buffer kept while it is down. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProviderTest {
	private GameServer server;
	private int port;
	private GameActivity activity;
	private NetworkProvider provider;
	private GruntMessage reply;
	private Thread replyThread;

	@Before
	public void start() throws Exception {
		server = new GameServer(0);
		port = server.start();
		activity = Robolectric.buildActivity(GameActivity.class).get();
		activity.setApplicationLogger(new AndroidApplicationLogger());
		provider = new NetworkProvider(activity, "127.0.0.1:" + port);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void requestIsAnsweredToItsListenerOnTheMainThread() throws Exception {
		Score score = new Score();
		score.playerName = "Bob";
		score.note = "fb1";
		score.score = 420;
		provider.sendMessage(score);
		server.awaitMessage("Score1", 5000);
		LeaderboardRequest request = new LeaderboardRequest();
		request.count = 50;
		provider.sendMessageWithListener(request, false, (connection, message) -> {
			reply = message;
			replyThread = Thread.currentThread();
			connection.close();
		}, LeaderboardMessage.class);
		await(() -> reply != null);
		assertSame(Looper.getMainLooper().getThread(), replyThread);
		assertEquals("Bob", ((Score)((LeaderboardMessage)reply).entries.get(0)).playerName);
	}

	@Test
	public void messageSentWhileTheServerIsDownIsBufferedAndGoesWithTheNextSend() throws Exception {
		server.stop(); // nothing listens on the port now
		PageViewMessage view = new PageViewMessage();
		view.pageName = "menu";
		provider.sendMessage(view);
		File buffer = activity.getFileStreamPath("messageBuffer");
		await(() -> buffer.length() > 0);
		server = new GameServer(port);
		server.start();
		provider.sendMessage(new AdClickMessage());
		PageViewsMessage views = (PageViewsMessage)server.awaitMessage("PageViews1", 5000);
		assertEquals("menu", views.pageViews.get(0).pageName);
		assertEquals("AdClick1", server.getReceived().get(0).getFullName());
		await(() -> !buffer.exists());
	}
}
