package com.rentavik.lib.component.networkcomponent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.ui.RentavikView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.AdNetworks;
import stubs.AdServer;

/** An ad slot for the tests: a RentavikView on an activity, asking the ad server stand-in, which answers "custom" creatives. */
public class AdSlot {
	public final List<String> events = new CopyOnWriteArrayList<String>();
	public final AdServer server = new AdServer("");
	public final Activity activity;
	public RentavikView view;

	public AdSlot() throws IOException {
		for (String host : new String[] {"", "1", "2", "3"}) {
			System.setProperty("rentavik.connect.singleAdHost" + host, "127.0.0.1");
			System.setProperty("rentavik.currency.host" + host, "127.0.0.1");
		}
		server.start("127.0.0.1", 80);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the library sends at most one request per 10 s of uptime
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
	}

	public void close() {
		if (view != null) {
			view.destroy();
		}
		server.stop();
		AdNetworks.reset();
	}

	/** A creative handing the slot to NETWORK, whose SDK stand-in answers as MODE says. */
	public void custom(String network, String mode, String params) {
		AdNetworks.set(network, mode);
		Map<String, Object> creative = server.addCreative("image");
		creative.put("name", "custom");
		String factory = "com.rentavik.lib.component.networkcomponent." + network + "."
				+ Character.toUpperCase(network.charAt(0)) + network.substring(1) + "AdaptorFactory";
		creative.put("parms", network + "?{\"factoryClass\":\"" + factory + "\"," + params.substring(1));
	}

	public void request() {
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

	public <T extends View> T find(Class<T> type) {
		T found = find(activity.getWindow().getDecorView(), type);
		assertNotNull(type.getSimpleName() + " is not on screen", found);
		assertTrue(found.isShown());
		return found;
	}

	public static <T extends View> T find(View view, Class<T> type) {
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

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void waitFor(String event) {
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			pause();
		}
		assertTrue(event + " not in " + events, events.contains(event));
	}

	public void waitForHit(String path) {
		for (int i = 0; i < 500 && server.hits(path).isEmpty(); i++) {
			pause();
		}
		assertFalse(path + " not requested", server.hits(path).isEmpty());
	}

	private void pause() {
		idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
