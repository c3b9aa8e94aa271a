package com.rentavik.lib.component.networkcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.AdView;
import com.jumptap.adtag.JtAdInterstitial;
import com.millennialmedia.android.MMAdView;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.admob.AdmobAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.jumptap.JumptapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.AdNetworks;

/** The ad server hands the slot to third-party networks ("custom" creatives); their SDKs are the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyNetworksTest {
	private AdSlot slot;

	@Before
	public void setUp() throws Exception {
		slot = new AdSlot();
	}

	@After
	public void tearDown() {
		slot.close();
	}

	@Test
	public void admobBannerShowsAfterAFailingNetworkAndItsClickIsReported() {
		slot.custom("inmobi", AdNetworks.FAIL, "{\"appId\":\"im-1\"}");
		slot.custom("admob", AdNetworks.LOAD, "{\"pubID\":\"pub-1\"}");
		slot.request();
		slot.waitFor("failedToLoad:inmobi");
		slot.waitFor("didLoad:admob");
		AdNetworks.tap(slot.find(AdView.class));
		slot.waitFor("adNetworkWasClicked:admob");
		slot.waitForHit("/track/click");
	}

	@Test
	public void inmobiInterstitialOpensAndIsDismissed() {
		slot.custom("admob", AdNetworks.FAIL, "{\"pubID\":\"pub-1\"}");
		slot.custom("inmobi", AdNetworks.LOAD, "{\"appId\":\"im-1\",\"isInterstitial\":\"true\"}");
		slot.request();
		slot.waitFor("failedToLoad:admob");
		slot.waitFor("adNetworkPresentFullScreen:inmobi");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// the host activity comes back to the front
		slot.view.onHideActivity();
		slot.view.onShowActivity();
		slot.waitFor("adNetworkDismissFullScreen:inmobi");
	}

	@Test
	public void jumptapInterstitialOpensInItsActivityAndItsDismissClosesIt() {
		slot.custom("millennial", AdNetworks.FAIL, "{\"apID\":\"mm-1\"}");
		slot.custom("jumptap", AdNetworks.LOAD, "{\"publisherId\":\"jt-1\",\"isInterstitial\":\"YES\",\"dismissLabel\":\"Close\"}");
		slot.request();
		slot.waitFor("failedToLoad:millennial");
		slot.waitFor("didLoad:jumptap");
		Intent started = shadowOf(slot.activity).getNextStartedActivity();
		assertEquals(JumptapActivity.class.getName(), started.getComponent().getClassName());
		JumptapActivity shown = Robolectric.buildActivity(JumptapActivity.class, started).setup().get();
		View content = ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof JtAdInterstitial);
		Button dismiss = AdSlot.find(content, Button.class);
		assertEquals("Close", dismiss.getText().toString());
		dismiss.performClick();
		slot.idle();
		assertTrue(shown.isFinishing());
	}

	@Test
	public void millennialBannerShowsAndItsClickIsReported() {
		slot.custom("jumptap", AdNetworks.FAIL, "{\"publisherId\":\"jt-1\"}");
		slot.custom("millennial", AdNetworks.LOAD, "{\"apID\":\"mm-1\"}");
		slot.request();
		slot.waitFor("failedToLoad:jumptap");
		slot.waitFor("didLoad:millennial");
		AdNetworks.tap(slot.find(MMAdView.class));
		slot.waitFor("adNetworkWasClicked:millennial");
		slot.waitForHit("/track/click");
	}

	@Test
	public void aSilentNetworkTimesOutAndTheNextCreativeShows() {
		slot.custom("admob", AdNetworks.SILENT, "{\"pubID\":\"pub-1\"}");
		slot.custom("millennial", AdNetworks.LOAD, "{\"apID\":\"mm-1\"}");
		slot.request();
		slot.waitFor("attemptingToLoad:admob");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
		slot.waitFor("didLoad:millennial");
		assertTrue(slot.events.contains("failedToLoad:admob"));
	}

	@Test
	public void aFactoryMakesNoAdaptorWhenItsSdkIsAbsent() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("context", slot.activity);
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
}
