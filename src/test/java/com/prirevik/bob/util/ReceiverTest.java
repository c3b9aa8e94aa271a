package com.prirevik.bob.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The install referrer broadcast, as the store sends it to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences user = app.getSharedPreferences("User", 0);

	private void install(String referrer) {
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer).setPackage(app.getPackageName()));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referrerIsStoredAndReadBack() {
		install("utm_source%3Dads%26utm_medium%3Dbanner%26utm_campaign%3Dspring");
		assertEquals("spring|ads|banner|none", Receiver.getInstallReferrer(user));
	}

	@Test
	public void referrerWithoutCampaignFieldsKeepsWhatWasStored() {
		install("gclid%3Dabc");
		assertEquals("", Receiver.getInstallReferrer(user));
		install("utm_source%3Da%7Cb");
		install("id%3D7");
		assertEquals("none|a\\pb|none|none", Receiver.getInstallReferrer(user));
	}

	@Test
	public void aPairWithoutValueDoesNotDropTheLaterOnes() {
		install("utm_source%3Dads%26gclid%26utm_campaign%3Dspring");
		assertEquals("spring|ads|none|none", Receiver.getInstallReferrer(user));
	}
}
