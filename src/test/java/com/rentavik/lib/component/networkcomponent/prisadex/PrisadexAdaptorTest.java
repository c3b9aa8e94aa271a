package com.rentavik.lib.component.networkcomponent.prisadex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.thrift.MMSlotZeroResponse;
import com.rentavik.lib.component.networkcomponent.AdSlot;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubs.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class PrisadexAdaptorTest {
	private AdSlot slot;

	@Before
	public void setUp() throws Exception {
		slot = new AdSlot();
	}

	@After
	public void tearDown() {
		slot.close();
		System.clearProperty("prisadex.source");
	}

	@Test
	public void bannerShowsOnceItsAdListIsSyncedAndItsClickIsReported() throws Exception {
		File list = new File(slot.activity.getFilesDir(), "prisadex-test.ads");
		Files.write(list.toPath(), new TSerializer(new TBinaryProtocol.Factory()).serialize(new MMSlotZeroResponse()));
		System.setProperty("prisadex.source", list.getPath());
		AdManagerService service = Robolectric.setupService(AdManagerService.class);
		shadowOf(slot.activity.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(slot.activity, AdManagerService.class), service.onBind(null));
		slot.custom("admob", AdNetworks.FAIL, "{\"pubID\":\"pub-1\"}");
		slot.custom("prisadex", AdNetworks.LOAD, "{\"appId\":\"px-1\",\"slotName\":\"banner\"}");
		slot.request();
		slot.waitFor("failedToLoad:admob");
		slot.waitFor("didLoad:prisadex");
		AdNetworks.tap(slot.find(BannerAdView.class));
		slot.waitFor("adNetworkWasClicked:prisadex");
		slot.waitForHit("/track/click");
	}
}
