package com.rentavik.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoFullscreen;
import com.rentavik.lib.debugging.RentavikDebugBridge;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.currency.ICurrencyManager;
import com.rentavik.lib.util.Signature;
import com.rentavik.lib.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;
import stubs.RentavikDebugApp;

/**
 * The ad view's jobs against the stand-in ad server on 127.0.0.1:80.
 */
@RunWith(RobolectricTestRunner.class)
public class RentavikViewTest {

    static {
        for (String key : new String[] {"connect.singleAdHost", "connect.singleAdHost1", "connect.singleAdHost2",
                "connect.singleAdHost3", "connect.iconHost", "currency.host", "currency.host1", "currency.host2", "currency.host3"}) {
            System.setProperty("rentavik." + key, "127.0.0.1");
        }
    }

    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private AdServer server;
    private Activity activity;
    private RentavikView view;

    @Before
    public void setUp() throws Exception {
        server = new AdServer("key");
        server.start("127.0.0.1", 80);
        // a player an earlier test opened is never closed here
        VideoFullscreen.sIsShowingVideoNow = false;
        // nor is a download tracking whose answer went to an earlier test's looper
        java.lang.reflect.Field tracking = com.rentavik.lib.downloadtracker.DownloadTrackingManager.class.getDeclaredField("sDownloadInProgress");
        tracking.setAccessible(true);
        tracking.setBoolean(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        view = newView();
        // the throttle counts from boot: a request needs ten seconds of uptime
        pass(11);
    }

    private RentavikView newView() {
        RentavikView created = new RentavikView(activity);
        created.setPublisherId("pub1");
        created.setZoneId("zone1");
        created.setRentavikAdListener((IRentavikAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IRentavikAdListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        activity.setContentView(created);
        created.onShowActivity();
        return created;
    }

    @After
    public void tearDown() {
        view.destroy();
        server.stop();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out; calls " + calls + ", hits " + server.getHits(), condition.getAsBoolean());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void showBanner() throws InterruptedException {
        view.sendRequestForAd();
        await(() -> find(view, ImageView.class) != null && find(view, ImageView.class).getDrawable() != null);
    }

    @Test
    public void showsTheImageBannerTheServerAnswered() throws Exception {
        server.addCreative("image");
        showBanner();
        assertEquals("zone1", server.hits("/ad").get(0).data().get("zone").getAsString());
        assertTrue(calls.contains("didLoad"));
    }

    @Test
    public void tracksTheShow() throws Exception {
        server.addCreative("image");
        showBanner();
        await(() -> server.hits("/track/show").size() == 1 && server.hits("/pixel/show/1").size() == 1);
        assertEquals("show-1", server.hits("/track/show").get(0).data().get("encData").getAsString());
    }

    @Test
    public void clickIsReportedTrackedAndItsLocationOpened() throws Exception {
        server.addCreative("image");
        showBanner();
        find(view, ClickAwareWrapper.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> server.hits("/track/click").size() == 1);
        assertEquals("click-1", server.hits("/track/click").get(0).data().get("encData").getAsString());
        assertTrue(calls.contains("adNetworkWasClicked"));
        // Utils.isVideoUrl's blanked suffix sends every location to the video player
        await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(server.getBase() + "/landing/1", opened.getStringExtra("videoUrl"));
        Activity player = Robolectric.buildActivity(RentavikFullscreenActivity.class, opened).setup().get();
        assertTrue(((ImageView) player.findViewById(2)).getDrawable() != null); // the visit site button
    }

    @Test
    public void aTapLeavesTheUiThreadAtItsPriority() throws Exception {
        server.addCreative("image");
        showBanner();
        find(view, ClickAwareWrapper.class).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
    }

    @Test
    public void noAdLeavesTheViewEmpty() throws Exception {
        view.sendRequestForAd();
        await(() -> calls.contains("failedToDisplayAds"));
        assertNull(find(view, ImageView.class));
    }

    @Test
    public void serverDownTriesEveryHostAndShowsNothing() throws Exception {
        server.addCreative("image");
        server.setDown(true);
        view.sendRequestForAd();
        await(() -> server.hits("/ad").size() == 4);
        assertNull(find(view, ImageView.class));
        assertFalse(calls.contains("didLoad"));
    }

    @Test
    public void everyPublisherTargetingValueReplacesTheClientOne() throws Exception {
        Map<String, String> targeting = new HashMap<String, String>();
        targeting.put("gender", "male");
        targeting.put("age", "20");
        view.setClientTargetParams(targeting);
        view.setPubTargetingParams("pubTargeting=\"gender=female,age=30\";");
        server.addCreative("image");
        showBanner();
        assertEquals("female", targeting.get("gender"));
        assertEquals("30", targeting.get("age"));
    }

    @Test
    public void secondRequestWithinTenSecondsIsThrottled() throws Exception {
        server.addCreative("image");
        showBanner();
        pass(9);
        view.sendRequestForAd();
        assertTrue(calls.contains("requestThrottled"));
        assertEquals(1, server.hits("/ad").size());
    }

    @Test
    public void cookiesAreKeptAndSentWithTheNextRequest() throws Exception {
        server.addCreative("image");
        server.addCookie("uid", "42", 3600);
        showBanner();
        pass(11);
        view.sendRequestForAd();
        await(() -> server.hits("/ad").size() == 2);
        assertEquals("uid", server.hits("/ad").get(1).data().getAsJsonArray("cookie").get(0).getAsJsonObject()
                .get("name").getAsString());
    }
    @Test
    public void answerOverTheSizeCapIsRejected() throws Exception {
        server.addCreative("image");
        server.setPadding(100000);
        view.sendRequestForAd();
        await(() -> server.hits("/ad").size() == 4);
        assertNull(find(view, ImageView.class));
    }

    @Test
    public void expiredCreativeIsSkippedForTheNextOne() throws Exception {
        server.addCreative("image").put("expires", -1);
        server.addCreative("image");
        showBanner();
        await(() -> server.hits("/track/show").size() == 1);
        assertEquals("show-2", server.hits("/track/show").get(0).data().get("encData").getAsString());
    }
    @Test
    public void creativeLastingThirtyDaysIsShown() throws Exception {
        server.addCreative("image").put("expires", 43200);
        showBanner();
        await(() -> server.hits("/track/show").size() == 1);
        assertEquals("show-1", server.hits("/track/show").get(0).data().get("encData").getAsString());
    }

    @Test
    public void textAdShowsItsTextAndIcons() throws Exception {
        server.addCreative("text");
        view.sendRequestForAd();
        await(() -> calls.contains("didLoad"));
        assertEquals("Rentavik text ad 1", find(view, android.widget.TextView.class).getText().toString());
        assertEquals(1, server.hits("/icons/dest_website.png").size());
    }

    @Test
    public void videoAndInterstitialOpenTheFullscreenActivity() throws Exception {
        server.addCreative("video");
        view.sendRequestForAd();
        await(() -> calls.contains("adNetworkPresentFullScreen"));
        Intent player = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(server.getBase() + "/video/1.mp4", player.getStringExtra("videoUrl"));
        server.clearCreatives();
        server.addCreative("interstitial");
        calls.clear();
        pass(11);
        view.sendRequestForAd();
        await(() -> calls.contains("adNetworkPresentFullScreen"));
        assertEquals(15, shadowOf(activity.getApplication()).getNextStartedActivity().getIntExtra("interstitialShowtime", 0));
    }

    @Test
    public void precachedAdIsShownByTheNextRequest() throws Exception {
        server.addCreative("image");
        view.precacheAd();
        await(() -> calls.contains("didPrecacheAd"));
        assertNull(find(view, ImageView.class));
        view.sendRequestForAd();
        await(() -> find(view, ImageView.class) != null && server.hits("/track/show").size() == 1);
        assertEquals(1, server.hits("/ad").size());
    }

    @Test
    public void serverSessionLengthRefreshesTheAd() throws Exception {
        server.addCreative("image").put("sessionLength", 30);
        showBanner();
        pass(29);
        assertEquals(1, server.hits("/ad").size());
        pass(2);
        await(() -> server.hits("/ad").size() == 2);
    }

    @Test
    public void debugAppMappingChangesThePublisherAndZoneRequested() throws Exception {
        Robolectric.setupContentProvider(RentavikDebugApp.class, "com.rentavik.debug.RentavikDebugContentProvider")
                .map("pub9", "zone9");
        // the bridge looks for the debug app once per process; earlier tests ran without it
        Field checked = RentavikDebugBridge.class.getDeclaredField("sDebugAppChecked");
        checked.setAccessible(true);
        checked.setBoolean(null, false);
        view.destroy();
        view = newView();
        checked.setBoolean(null, false);
        view.sendRequestForAd();
        await(() -> server.hits("/ad").size() == 1);
        assertEquals("pub9", server.hits("/ad").get(0).data().get("publisher").getAsString());
        assertEquals("zone9", server.hits("/ad").get(0).data().get("zone").getAsString());
    }

    @Test
    public void installIsTrackedOncePerDevice() throws Exception {
        await(() -> activity.getFileStreamPath(Utils.getDeviceId(activity)).exists());
        RentavikView second = new RentavikView(activity);
        pass(1);
        second.destroy();
        assertEquals(1, server.hits("/scripts/ConfirmDownload.aspx").size());
        assertTrue(server.hits("/scripts/ConfirmDownload.aspx").get(0).body.contains("bundleId=" + activity.getPackageName()));
    }

    @Test
    public void idsThatCouldNotBeEncryptedLeaveTheNextViewWorking() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        for (int i = 0; i < 2; i++) {
            new RentavikView(activity).destroy();
        }
    }

    @Test
    public void downloadTokenKeepsItsLeadingZeros() {
        assertEquals("0071d36781bc87c90198fef71b4dc727b86fd90b",
                Signature.getSignature("com.example.app4471.0true", "k"));
    }

    @Test
    public void currencyUserGoesWithAdRequestsButItsRequestsArePostedEmpty() throws Exception {
        ICurrencyManager currency = FeatureFactory.getCurrencyFeature();
        currency.initManager(activity, "pub1");
        view.sendRequestForAd();
        await(() -> server.hits("/ad").size() == 1 && server.hits("/currency/secured").size() > 0);
        assertEquals(currency.getUserId(), server.hits("/ad").get(0).data().get("appUserId").getAsString());
        // CurrencyRequestTask.java:18 has a blanked key: the encrypted envelope fails and an empty body is posted
        assertEquals("", server.hits("/currency/secured").get(0).body);
    }
}
