// README example (runs under Robolectric, which runs no JavaScript): braneria initialized on an Activity against the
// AdBridge stand-in (stubs.BridgeServer serving stubs/bridge/), its boot fetching and storing the stand-in client, then
// a BannerView refreshed with the banner the client names. Run: mvn -q -B test -Dtest=BraneriaExample
package stubs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.braneria.android.sdk.AdContentProvider;
import com.braneria.android.sdk.AdView;
import com.braneria.android.sdk.BannerView;
import com.braneria.android.sdk.BridgeLib;
import com.braneria.android.sdk.GSSDK;
import com.braneria.android.sdk.SimpleBannerListener;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BraneriaExample {

	@Test
	public void initializeAndRefreshBanner() throws Exception {
		BridgeServer bridge = new BridgeServer(0, new File("stubs/bridge"));
		bridge.start();
		System.setProperty("braneria.adBridgeUrl", bridge.getBaseUrl());
		Robolectric.setupContentProvider(AdContentProvider.class, "com.prirevik.bob.braneria");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		GSSDK.initialize(activity, "bob");
		// The SDK starts its AdView to boot; Robolectric only records the start, so the example creates it.
		Robolectric.buildActivity(AdView.class, shadowOf(activity.getApplication()).getNextStartedActivity()).create();
		Uri client = Uri.parse("content://com.prirevik.bob.braneria/client_16.js");
		for (int i = 0; i < 500 && !stored(activity, client); i++) {
			Thread.sleep(20);
		}
		System.out.println("bridge requests: " + bridge.getRequests());
		System.out.println("client stored: " + stored(activity, client));

		// What the client's prefetch() does through the bridge object SDK:
		new BridgeLib(activity).setProperty("bannerAdTag", bridge.getBaseUrl() + "/banner.html");
		BannerView banner = new BannerView(activity);
		final boolean[] received = new boolean[1];
		banner.addListener(new SimpleBannerListener() {
			@Override
			public void onReceivedAd(BannerView view) {
				received[0] = true;
			}
		});
		activity.setContentView(banner);
		WebView web = (WebView) banner.getChildAt(0);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		banner.refresh();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("banner loaded " + shadowOf(web).getLastLoadedUrl() + ", received: " + received[0]);
		assertTrue(received[0]);
		bridge.stop();
	}

	private static boolean stored(Activity activity, Uri uri) {
		Cursor cursor = activity.getContentResolver().query(uri, new String[] {"filename"}, null, null, null);
		boolean found = cursor != null && cursor.moveToFirst();
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}
}
