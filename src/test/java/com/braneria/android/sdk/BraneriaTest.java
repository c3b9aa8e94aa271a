package com.braneria.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BridgeServer;

@RunWith(RobolectricTestRunner.class)
public class BraneriaTest {

  private static final String CLIENT = "GSSDK.returnLoadClientResult(true);";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private BridgeServer server;
  private Application app;
  private AdContentProvider provider;

  @Before
  public void setUp() throws Exception {
    Files.write(new File(folder.getRoot(), "client_16.js").toPath(), CLIENT.getBytes());
    Files.write(new File(folder.getRoot(), "ad.html").toPath(), "<p>ad</p>".getBytes());
    server = new BridgeServer(0, folder.getRoot());
    server.start();
    System.setProperty("braneria.adBridgeUrl", server.getBaseUrl());
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    provider = Robolectric.setupContentProvider(AdContentProvider.class, "com.prirevik.bob.braneria");
  }

  @After
  public void tearDown() {
    if (GSSDKImpl.getInstance() != null) {
      GSSDKImpl.getInstance().deallocate();
    }
    server.stop();
    System.clearProperty("braneria.adBridgeUrl");
  }

  /** Initializes the SDK and starts the AdView it asks for, which runs the boot; waits until the boot ends. */
  private GSSDKImpl boot() throws Exception {
    GSSDK.initialize(app, "bob");
    Intent bootIntent = shadowOf(app).getNextStartedActivity();
    Robolectric.buildActivity(AdView.class, bootIntent).create();
    final GSSDKImpl sdk = GSSDKImpl.getInstance();
    await(() -> !server.getRequests().isEmpty() && !sdk.lock.isLocked());
    return sdk;
  }

  private static void await(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
      Thread.sleep(20);
    }
  }

  @Test
  public void bootFetchesClientAndStoresIt() throws Exception {
    GSSDKImpl sdk = boot();

    assertTrue(server.getRequests().get(0).startsWith("GET /req_js.htm?pubappid=bob&"));
    assertEquals(CLIENT, provider.readFile(provider.buildUri("client_16.js")));
    assertTrue(sdk.getBridge().getProperty("clientVersion").startsWith("s"));
  }

  @Test
  public void bootRetriesThenClearsBridgeUrl() throws Exception {
    new BridgeLib(app).setProperty("adBridgeUrl", server.getBaseUrl() + "/retired");

    GSSDKImpl sdk = boot();
    // the tenth failure clears the setting
    await(() -> sdk.getBridge().getProperty("adBridgeUrl") == null);

    assertEquals(10, server.getRequests().size());
    assertTrue(server.getRequests().get(9).startsWith("GET /retired/req_js.htm?"));
  }

  @Test
  public void bridgeHttpAndFileCalls() throws Exception {
    BridgeLib bridge = boot().getBridge();
    CustomWebView view = GSSDKImpl.getInstance().getWebView(3, true);
    shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    String base = server.getBaseUrl();

    bridge.getUrl(3, base + "/ad.html", false, "got(%s)", "failed(%s)");
    awaitScript(view, "javascript:got(\"<p>ad</p>\")");
    bridge.postUrl(3, base + "/stats", "{\"X-Ad\":\"1\"}", "shown=1", false, "posted(%s)", "failed(%s)");
    awaitScript(view, "javascript:posted(\"shown=1\")");
    bridge.writeFileWithUrl(3, base + "/ad.html", "ads/ad.html", "stored(%s)", "failed(%s)");
    awaitScript(view, "javascript:stored(\"content://com.prirevik.bob.braneria/ads/ad.html\")");
    assertEquals("<p>ad</p>", provider.readFile(provider.buildUri("ads/ad.html")));
  }

  private static void awaitScript(CustomWebView view, String url) throws Exception {
    await(() -> url.equals(shadowOf(view).getLastLoadedUrl()));
  }

  @Test
  public void adViewOpensAndCloses() throws Exception {
    final GSSDKImpl sdk = boot();
    sdk.returnLoadClientResult(true);
    sdk.getBridge().setProperty("prefetchStatus", "true");
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    FutureTask<Boolean> display = new FutureTask<>(() -> sdk.displayAd(host));
    new Thread(display).start();
    await(() -> AdView.getInstance().getParentActivity() == host);
    sdk.getBridge().showAdView(true);
    assertTrue(sdk.returnDisplayAdResult(true));
    assertTrue(display.get());

    Intent adIntent = shadowOf(host).getNextStartedActivityForResult().intent;
    AdView adView = Robolectric.buildActivity(AdView.class, adIntent).create().get();
    assertNotNull(adView.displayWebView);
    adView.menuPanel.getChildAt(0).performClick();
    assertTrue(adView.isFinishing());
    assertEquals(GSSDK.GS_ACTIVITY_RESULT, shadowOf(adView).getResultCode());
  }
}
