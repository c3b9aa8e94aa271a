package com.prirevik.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.prirevik.bob.auth.AdClickMessage;
import com.prirevik.bob.auth.ClientInfoMessage;
import com.prirevik.bob.auth.ErrorReportMessage;
import com.prirevik.bob.auth.ErrorReportsMessage;
import com.prirevik.bob.auth.PageViewsMessage;
import com.prirevik.bob.auth.Score;
import com.prirevik.bob.auth.Session;
import com.prirevik.bob.util.CrashReportSender;
import com.prirevik.grunt.translate.GruntMessage;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;

import java.util.function.BooleanSupplier;

import org.acra.CrashReportData;
import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;
import stubs.GameHost;
import stubs.GameServer;

/** What GameActivity sends to the game's server, and its ad banner. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityNetworkTest {
	private final GameServer server = new GameServer(0);
	private final AdServer ads = new AdServer("");
	private GameHost host;

	@Before
	public void start() throws Exception {
		System.setProperty("bob.server", "127.0.0.1:" + server.start());
		ads.start("127.0.0.1", 80);
		ads.addCreative("image");
		host = GameHost.start();
		host.load();
	}

	@After
	public void stop() {
		if (host != null)
			host.controller.pause().stop().destroy();
		server.stop();
		ads.stop();
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			host.frames(1);
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean has(GameServer server, Class<? extends GruntMessage> type) {
		return server.getReceived().stream().anyMatch(type::isInstance);
	}

	@Test
	public void aRunsScorePageViewsAndTheSessionReachTheServerAndWaitOutARun() throws Exception {
		host.activity.findViewById(R.id.playButton).performClick();
		host.frames(1);
		host.activity.trackScreenChange(Screen.GAME, Screen.PAUSE_MENU); // mid-run: kept in messageBuffer
		Thread.sleep(300);
		assertTrue(host.activity.getFileStreamPath("messageBuffer").length() > 0);
		host.activity.onShareData(10, 250, 100, 0, "NONE", 0, 0);
		await(() -> has(server, Score.class) && has(server, PageViewsMessage.class));
		assertEquals(250, ((Score) server.lastMessage("Score1")).score.intValue());
		host.activity.dialogs.getRetryDialog().findViewById(R.id.menuButton).performClick();
		host.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(1);
		assertNotNull(server.awaitMessage("Session1", 5000));
		assertTrue(((Session) server.lastMessage("Session1")).count > 2);
	}

	@Test
	public void aThrownExceptionReachesTheServerAsAnErrorReport() throws Exception {
		ErrorReporter.getInstance().handleSilentException(new IllegalStateException("broken"));
		await(() -> has(server, ErrorReportMessage.class) || has(server, ErrorReportsMessage.class));
	}

	@Test
	public void aCrashReportQueuedBeforeTheGameStartsIsSentOnceWithTheUserId() throws Exception {
		CrashReportSender sender = ((ErrorReporting) host.activity.getApplication()).reportSender;
		sender.setReporter(null); // as before GameActivity's start
		sender.send(new CrashReportData());
		for (int start = 2; start <= 3; start++) {
			host.controller.pause().stop().destroy();
			host = GameHost.start();
			int starts = start;
			await(() -> server.getReceived().stream().filter(ClientInfoMessage.class::isInstance).count() == starts);
		}
		assertEquals(1, server.getReceived().stream().filter(ErrorReportMessage.class::isInstance).count());
		assertEquals(host.activity.getDeviceId3(), ((ErrorReportMessage) server.lastMessage("ErrorReport1")).message);
	}

	@Test
	public void comingBackFromRatingInTheMarketStartsANewSession() throws Exception {
		host.activity.findViewById(R.id.playButton).performClick();
		host.frames(1);
		host.activity.onShareData(10, 0, 100, 0, "NONE", 0, 0); // no best: the rate prompt
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(1);
		host.controller.pause().stop();
		host.controller.restart().resume();
		host.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		((android.app.AlertDialog) host.activity.dialogs.exitDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> server.getReceived().stream().filter(Session.class::isInstance).count() == 2);
	}

	@Test
	public void theBannerShowsItsClickReachesTheServerAndTheAdsPurchaseRemovesIt() throws Exception {
		await(() -> host.adShown());
		await(() -> ads.hits("/track/show").size() == 1);
		ClickAwareWrapper banner = GameHost.find(host.activity.getWindow().getDecorView(), ClickAwareWrapper.class);
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		await(() -> ads.hits("/track/click").size() == 1 && has(server, AdClickMessage.class));
		host.activity.setAdsEnabled(false);
		assertFalse(host.adShown());
		host.controller.pause().stop().destroy();
		host = GameHost.start();
		assertFalse(host.adShown());
	}
}
