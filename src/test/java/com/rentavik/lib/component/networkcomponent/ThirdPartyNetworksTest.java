package com.rentavik.lib.component.networkcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.AdView;
import com.jumptap.adtag.JtAdInterstitial;
import com.millennialmedia.android.MMAdView;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.thrift.MMSlotZeroResponse;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.admob.AdmobAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.jumptap.JumptapActivity;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AdNetworks;
import stubs.AdServer;

/** The ad server hands the slot to third-party networks ("custom" creatives); their SDKs are the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyNetworksTest {
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private AdServer server;
	private Activity activity;
	private RentavikView view;

	@Before
	public void setUp() throws Exception {
		for (String host : new String[] {"", "1", "2", "3"}) {
			System.setProperty("rentavik.connect.singleAdHost" + host, "127.0.0.1");
			System.setProperty("rentavik.currency.host" + host, "127.0.0.1");
		}
		server = new AdServer("");
		server.start("127.0.0.1", 80);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the library sends at most one request per 10 s of uptime
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
	}

	@After
	public void tearDown() {
		if (view != null) {
			view.destroy();
		}
		server.stop();
		AdNetworks.reset();
		System.clearProperty("prisadex.source");
	}

	@Test
	public void admobBannerShowsAfterAFailingNetworkAndItsClickIsReported() {
		custom("inmobi", AdNetworks.FAIL, "{\"appId\":\"im-1\"}");
		custom("admob", AdNetworks.LOAD, "{\"pubID\":\"pub-1\"}");
		request();
		waitFor("failedToLoad:inmobi");
		waitFor("didLoad:admob");
		AdNetworks.tap(find(AdView.class));
		waitFor("adNetworkWasClicked:admob");
		waitForHit("/track/click");
	}

	@Test
	public void inmobiInterstitialOpensAndIsDismissed() {
		custom("admob", AdNetworks.FAIL, "{\"pubID\":\"pub-1\"}");
		custom("inmobi", AdNetworks.LOAD, "{\"appId\":\"im-1\",\"isInterstitial\":\"true\"}");
		request();
		waitFor("failedToLoad:admob");
		waitFor("adNetworkPresentFullScreen:inmobi");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// the host activity comes back to the front
		view.onHideActivity();
		view.onShowActivity();
		waitFor("adNetworkDismissFullScreen:inmobi");
	}

	@Test
	public void jumptapInterstitialOpensInItsActivityAndItsDismissClosesIt() {
		custom("millennial", AdNetworks.FAIL, "{\"apID\":\"mm-1\"}");
		custom("jumptap", AdNetworks.LOAD, "{\"publisherId\":\"jt-1\",\"isInterstitial\":\"YES\",\"dismissLabel\":\"Close\"}");
		request();
		waitFor("failedToLoad:millennial");
		waitFor("didLoad:jumptap");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JumptapActivity.class.getName(), started.getComponent().getClassName());
		JumptapActivity shown = Robolectric.buildActivity(JumptapActivity.class, started).setup().get();
		View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof JtAdInterstitial);
		Button dismiss = find(content, Button.class);
		assertEquals("Close", dismiss.getText().toString());
		dismiss.performClick();
		idle();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void millennialBannerShowsAndItsClickIsReported() {
		custom("jumptap", AdNetworks.FAIL, "{\"publisherId\":\"jt-1\"}");
		custom("millennial", AdNetworks.LOAD, "{\"apID\":\"mm-1\"}");
		request();
		waitFor("failedToLoad:jumptap");
		waitFor("didLoad:millennial");
		AdNetworks.tap(find(MMAdView.class));
		waitFor("adNetworkWasClicked:millennial");
		waitForHit("/track/click");
	}

	@Test
	public void prisadexBannerShowsOnceItsAdListIsSyncedAndItsClickIsReported() throws Exception {
		File list = new File(activity.getFilesDir(), "prisadex-test.ads");
		Files.write(list.toPath(), new TSerializer(new TBinaryProtocol.Factory()).serialize(new MMSlotZeroResponse()));
		System.setProperty("prisadex.source", list.getPath());
		AdManagerService service = Robolectric.setupService(AdManagerService.class);
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(activity, AdManagerService.class), service.onBind(null));
		custom("admob", AdNetworks.FAIL, "{\"pubID\":\"pub-1\"}");
		custom("prisadex", AdNetworks.LOAD, "{\"appId\":\"px-1\",\"slotName\":\"banner\"}");
		request();
		waitFor("failedToLoad:admob");
		waitFor("didLoad:prisadex");
		AdNetworks.tap(find(BannerAdView.class));
		waitFor("adNetworkWasClicked:prisadex");
	}

	@Test
	public void aSilentNetworkTimesOutAndTheNextCreativeShows() {
		custom("admob", AdNetworks.SILENT, "{\"pubID\":\"pub-1\"}");
		custom("millennial", AdNetworks.LOAD, "{\"apID\":\"mm-1\"}");
		request();
		waitFor("attemptingToLoad:admob");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
		waitFor("didLoad:millennial");
		assertTrue(events.contains("failedToLoad:admob"));
	}

	@Test
	public void aFactoryMakesNoAdaptorWhenItsSdkIsAbsent() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("context", activity);
		params.put("viewId", "view");
		AbstractAdaptorFactory absent = new AbstractAdaptorFactory("com.example.NoSuchSdk", "TestFactory") {
			@Override
			protected IRentavikAdaptor createInstance(Context context, String viewId) {
				throw new AssertionError("no adaptor without its SDK");
			}
		};
		assertNull(absent.createAdaptor(params));
		assertNotNull(new AdmobAdaptorFactory().createAdaptor(params));
	}

	private void custom(String network, String mode, String params) {
		AdNetworks.set(network, mode);
		Map<String, Object> creative = server.addCreative("image");
		creative.put("name", "custom");
		String factory = "com.rentavik.lib.component.networkcomponent." + network + "."
				+ Character.toUpperCase(network.charAt(0)) + network.substring(1) + "AdaptorFactory";
		creative.put("parms", network + "?{\"factoryClass\":\"" + factory + "\"," + params.substring(1));
	}

	private void request() {
		view = new RentavikView(activity);
		view.setPublisherId("pub");
		view.setZoneId("zone");
		view.setRentavikAdListener((IRentavikAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IRentavikAdListener.class}, (proxy, method, args) -> {
					events.add(method.getName() + (args != null && args.length > 0 ? ":" + args[0] : ""));
					return null;
				}));
		activity.setContentView(view);
		view.onShowActivity();
		view.sendRequestForAd();
	}

	private <T extends View> T find(Class<T> type) {
		T found = find(activity.getWindow().getDecorView(), type);
		assertNotNull(type.getSimpleName() + " is not on screen", found);
		assertTrue(found.isShown());
		return found;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(String event) {
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			idle();
			sleep();
		}
		assertTrue(event + " not in " + events, events.contains(event));
	}

	private void waitForHit(String path) {
		for (int i = 0; i < 500 && server.hits(path).isEmpty(); i++) {
			idle();
			sleep();
		}
		assertFalse(path + " not requested", server.hits(path).isEmpty());
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			fail();
		}
	}
}
