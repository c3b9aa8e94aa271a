package com.prirevik.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.google.android.gcm.GCMRegistrar;
import com.prirevik.bob.auth.PushNotifClientInfoMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;
import stubs.ShadowAndroidGraphics;

/** Push notifications: GameActivity registers at its start, GCMIntentService handles what GCM sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PushNotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences user = app.getSharedPreferences("User", 0);
	private final GameServer server = new GameServer(0);
	private ActivityController<GameActivity> game;

	@BeforeClass
	public static void natives() {
		new SharedLibraryLoader().load("gdx");
	}

	@Before
	public void start() throws Exception {
		System.setProperty("bob.server", "127.0.0.1:" + server.start());
	}

	@After
	public void stop() {
		if (game != null)
			game.pause().stop().destroy();
		server.stop();
	}

	private void startGame() {
		game = Robolectric.buildActivity(GameActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the push service on the next intent the GCM receiver handed on, or on the given one. */
	private void runPushService(Intent intent) {
		if (intent == null) {
			do // skips the store's bind
				intent = shadowOf(app).getNextStartedService();
			while (intent.getComponent() == null);
			assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		}
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent registration(String extra, String value) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
	}

	@Test
	public void registrationAtStartStoresTheIdAndSendsItToTheServer() throws Exception {
		startGame();
		runPushService(null);
		String id = GCMRegistrar.getRegistrationId(app);
		assertEquals(id, user.getString("Registration", null));
		assertEquals(id, ((PushNotifClientInfoMessage)server.awaitMessage("PushNotifClientInfo1", 5000)).token);
	}

	@Test
	public void unregistrationClearsTheIdOnlyWhenRegistered() {
		user.edit().putString("Registration", "left-over").commit();
		startGame();
		runPushService(registration("unregistered", "left-over"));
		assertEquals("left-over", user.getString("Registration", null));

		runPushService(null);
		runPushService(registration("unregistered", GCMRegistrar.getRegistrationId(app)));
		assertNull(user.getString("Registration", null));
	}

	private Notification receive(Intent message) {
		runPushService(message.setAction("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID"));
		NotificationManager manager = (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(0);
	}

	@Test
	public void messageIsNotifiedAndItsTapShowsItInTheGame() throws Exception {
		startGame();
		receive(new Intent().putExtra("message", "Kim challenged you!"));
		Notification notification = receive(new Intent().putExtra("message", "Sam beat your score!"));
		assertEquals("Sam beat your score!", shadowOf(notification).getContentText());

		notification.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
		game.newIntent(opened);
		assertEquals("Sam beat your score!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageWithoutTextShowsOnlyTheTitle() throws Exception {
		startGame();
		Notification notification = receive(new Intent().putExtra("collapse_key", "do_not_collapse"));
		assertEquals(app.getString(R.string.app_name_formatted), shadowOf(notification).getContentTitle());
		assertNull(shadowOf(notification).getContentText());

		notification.contentIntent.send();
		game.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
