package com.prirevik.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketStore;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.prirevik.bob.auth.AndroidRequestNonce;
import com.prirevik.bob.auth.AndroidRequestVerification;
import com.prirevik.bob.auth.LifeRingsAwardedMessage;
import com.prirevik.bob.billing.BillingService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.GameHost;
import stubs.GameServer;
import stubs.ShadowAndroidGraphics;

/** Life rings purchases: the store stand-in, the billing receiver and service, the game server's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PurchaseTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final GameServer server = new GameServer(0);
	private MarketStore store;
	private GameActivity game;
	private org.robolectric.android.controller.ActivityController<GameActivity> controller;

	@BeforeClass
	public static void natives() {
		new SharedLibraryLoader().load("gdx");
	}

	@Before
	public void start() throws Exception {
		System.setProperty("bob.server", "127.0.0.1:" + server.start());
		store = GameHost.bindStore(app);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		GameActivity.lifeRings = 3;
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearStartedServices(); // the store's bind
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		server.stop();
	}

	/** Lets the main thread take what the network thread posts until the condition holds. */
	private boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	/** Runs BillingService, as Android would, on the intent the billing receiver handed on. */
	private void runBillingService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(BillingService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void unpaidPurchaseChangesNothing() throws Exception {
		assertTrue(game.billing.requestPurchase("life_ring1"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());
		assertNull(server.awaitMessage("AndroidRequestNonce1", 500));
		assertEquals(3, GameActivity.lifeRings);
	}

	@Test
	public void paidPurchaseGoesThroughNonceAndVerificationAndTakesTheServersCount() throws Exception {
		LifeRingsAwardedMessage award = new LifeRingsAwardedMessage();
		award.count = 5;
		award.ringId = game.getDeviceId3();
		game.getGruntClient().sendMessage(award);
		server.awaitMessage("LifeRingsAwarded1", 5000);
		store.setPaid(true);

		assertTrue(game.billing.requestPurchase("life_rings3"));
		assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
		runBillingService();
		assertEquals(game.getDeviceId3(), ((AndroidRequestNonce)server.awaitMessage("AndroidRequestNonce1", 5000)).deviceId);
		assertTrue(idleUntil(() -> shadowOf(app).peekNextStartedService() != null));
		assertEquals(5, GameActivity.lifeRings);

		runBillingService();
		AndroidRequestVerification verification = (AndroidRequestVerification)server.awaitMessage("AndroidRequestVerification1", 5000);
		assertTrue(verification.purchaseToken.contains("\"productId\":\"life_rings3\""));
		GameActivity.lifeRings = 3; // the verification's answer sets the count again
		assertTrue(idleUntil(() -> GameActivity.lifeRings == 5));
	}
}
