/*
 * Singleton SDK core that owns the hidden boot web view, where the ad client script runs, plus
 * extra web views keyed by integer id. Initialization stores the app id, creates the instance and
 * starts AdView in boot mode. After that it either runs boot initialization or checks prefetch,
 * depending on how long ago the last boot was. The script talks back through the objects bound
 * into each web view. returnLoadClientResult marks the client as loaded, which gates both prefetch
 * and isAdReady. returnDisplayAdResult pairs with displayAd through an Exchanger, so the caller
 * blocks until the script reports whether an ad was shown.
 */
package com.braneria.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.UrlInterceptRegistry;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

final class GSSDKImpl extends GSSDK {

  /**
   * Set by the constructor and cleared by deallocate; initializeInstance creates a new object only
   * while this is null.
   */
  private static GSSDKImpl instance;

  /**
   * the main web view's id
   */
  public static final int MAIN_VIEW_ID = 0;

  /**
   * the SDK version
   */
  public static final String SDK_VERSION = "a1.6.1";

  /**
   * the time of the last boot initialization
   */
  static long bootTime;

  public static final Logger2 log = new Logger2(GSSDKImpl.class, Log.INFO);

  /** ensures only one boot initialization runs at a time */
  ReentrantLock lock = new ReentrantLock();

  String appId;

  Context context;

  private boolean clientLoaded;

  private ClientLog clientLog;

  /**
   * the boot {@link CustomWebView}
   */
  CustomWebView bootWebView;

  /**
   * Meeting point between displayAd's thread and the script's returnDisplayAdResult call;
   * displayAd replaces it before each request.
   */
  private Exchanger displayExchanger = new Exchanger();

  /**
   * Serializes displayAd, isAdReady, setOrientation and deallocate against one another.
   */
  private Object displayLock = new Object();

  BridgeLib bridge;

  private UrlInterceptingClient webClient;

  /**
   * Maps integer view ids to secondary web views; getWebView never stores MAIN_VIEW_ID here and
   * returns bootWebView for it instead.
   */
  private HashMap webViews = new HashMap();

  private GSSDKImpl(Context context, String appId) {
    log.debug("GSSDKImpl()");

    // Assigned first because initializeInstance discards the constructor's result and reads this
    // static afterwards.
    instance = this;

    // initialize member variables
    this.context = context.getApplicationContext();
    this.appId = appId;
    this.bridge = new BridgeLib(context);
    this.clientLog = new ClientLog(context);
    this.webClient = new UrlInterceptingClient(this);

    // Construction fails when the content provider has no instance, since the client script is
    // read from and written to that provider.
    if (AdContentProvider.getInstance() == null) {
      log.wtf("AdContentProvider not registered.  Check AndroidManifest.xml.");
      throw new IllegalStateException("AdContentProvider not registered.  Check AndroidManifest.xml.");
    }

    // start the ad activity with the bootInit flag
    Intent action = new Intent(context, AdView.class);
    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that may not be an
    // Activity.
    action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    action.putExtra(AdView.INTENT_EXTRA_BOOT_INIT, true);
    context.startActivity(action);
  }

  static GSSDKImpl getInstance() {
    return instance;
  }

  /**
   * hookClient installs the URL-intercepting client; primaryView decides whether images load
   * automatically.
   */
  private CustomWebView createWebView(boolean hookClient, boolean primaryView) {
    CustomWebView webView = new CustomWebView(context);
    log.verbose("createWebView() == %s", webView);

    // configure settings
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(primaryView);
    settings.setSupportMultipleWindows(false);
    settings.setPluginsEnabled(true);

    // add interfaces
    webView.addJavascriptInterface(this, "GSSDK");
    webView.addJavascriptInterface(webClient, "WebClient");
    webView.addJavascriptInterface(bridge, "SDK");
    webView.addJavascriptInterface(clientLog, "Log");
    webView.addJavascriptInterface(new LoggerHolder(), "Reflect");
    webView.addJavascriptInterface(webView, "WebView");
    webView.addJavascriptInterface(settings, "WebSettings");
    webView.addJavascriptInterface(CookieSyncManager.getInstance(), "CookieSyncManager");

    // mark as enabled and clickable
    webView.setEnabled(true);
    webView.setClickable(true);

    if (hookClient) {
      webView.setWebViewClient(webClient);
    }

    return webView;
  }

  /**
   * Runs the stored client script in the given view when the file exists, and otherwise returns
   * quietly. Read errors are only logged. Like prefetch and bootInit, it synchronizes on this
   * instance.
   */
  final synchronized void loadClient(CustomWebView webView) {
    log.debug("loadClient()");
    AdContentProvider provider = AdContentProvider.getInstance();

    if (!provider.fileExists(BridgeLib.CLIENT_JS_FILENAME)) {
      log.debug("%s not loaded yet", BridgeLib.CLIENT_JS_FILENAME);
    } else {
      try {
        Uri clientUri = provider.buildUri(BridgeLib.CLIENT_JS_FILENAME);
        webView.executeScript(provider.readFile(clientUri));
      } catch (IOException e) {
        log.logException(e, "Error loading %s", BridgeLib.CLIENT_JS_FILENAME);
      }
    }
  }

  /**
   * causes (another) prefetch to start
   */
  private synchronized void prefetch() {
    log.debug("prefetch()");
    // Until the script calls returnLoadClientResult(true), there is no prefetch() in the boot view
    // to run.
    if (!clientLoaded) {
      log.debug("client not loaded; skipping prefetch()");
    } else {
      bridge.execJavascript(MAIN_VIEW_ID, "prefetch()");
    }
  }

  public static GSSDK initialize(Context context, String appId) {
    return initializeInstance(context, appId);
  }

  public synchronized static GSSDKImpl initializeInstance(Context context, String appId) {
    log.info("initialize(%s)", appId);
    // The app id is stored on every call, but an existing instance keeps the appId field it was
    // built with.
    new BridgeLib(context).setProperty(BridgeLib.APP_ID_PROP, appId);

    if (instance == null) {
      log.debug("first intialization");
      new GSSDKImpl(context, appId);

      // boot time, used for the re-initialization interval
      bootTime = System.currentTimeMillis();

      CookieSyncManager.createInstance(context).startSync();
    }

    // Example: with bootTime 1000 and an interval of 500, a call at 1600 runs bootInit, while a
    // call at 1400 only re-checks prefetch.
    long bootInitInterval = instance.getBridge().getLongPropertyWithDefault(BridgeLib.BOOT_INIT_INTERVAL_PROP, BridgeLib.DEFAULT_BOOT_INIT_INTERVAL);
    long now = System.currentTimeMillis();

    if (bootTime + bootInitInterval < now) {
      log.debug("re-intializing due to bootInterval (%d)", bootInitInterval);
      instance.bootInit();
    } else {
      log.debug("no need to re-initialize boot, but checking prefetch status");
      instance.prefetch();
    }

    return instance;
  }

  protected final boolean hasBootWebView() {
    return bootWebView != null;
  }

  /**
   * Creates and primes the boot web view on first use, then always starts a BootInitThread.
   * forceLoad is true exactly when the client was loaded here, so the thread skips reloading an
   * unchanged client.
   */
  final synchronized void bootInit() {
    log.verbose("bootInit()");

    // true when the boot web view is created (and the client loaded) here
    boolean clientLoaded = bootWebView == null;

    if (bootWebView == null) {
      bootWebView = createWebView(false, true);
      // Must follow the assignment above, because the bridge resolves MAIN_VIEW_ID to bootWebView
      // through getWebView.
      bridge.loadWebViewContent(GSSDKImpl.MAIN_VIEW_ID, "<html><body></body></html>");
      bootWebView.clearCache(true);
      bootWebView.setBackgroundColor(Color.TRANSPARENT);
      loadClient(bootWebView);
    }

    new BootInitThread(this, clientLoaded).start();
  }

  /**
   * clears all of the web views that have been created in this session
   */
  public final void clearWebViews() {
    log.verbose("clearWebViews()");

    // kill all views
    for (CustomWebView webView : (Collection<CustomWebView>) webViews.values()) {
      webView.stopLoading();
      webView.destroy();
    }

    webViews.clear();
  }

  /**
   * Builds a visible view for showing an ad in the given Activity. Unlike createWebView, it allows
   * file access, prefers cached content, uses a black background and is not kept in webViews. It
   * then loads an empty page, sets window.isDisplayView and runs the client script.
   */
  public final CustomWebView createDisplayWebView(Activity currentActivity) {

    // create and initialize the webview
    CustomWebView webView = new CustomWebView(currentActivity);
    log.verbose("createDisplayWebView() == %s", webView);

    // configure settings
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setSupportMultipleWindows(false);
    settings.setPluginsEnabled(true);
    settings.setAllowFileAccess(true);
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    // add interfaces
    webView.addJavascriptInterface(this, "GSSDK");
    webView.addJavascriptInterface(webClient, "WebClient");
    webView.addJavascriptInterface(bridge, "SDK");
    webView.addJavascriptInterface(clientLog, "Log");
    webView.addJavascriptInterface(new LoggerHolder(), "Reflect");
    webView.addJavascriptInterface(webView, "WebView");
    webView.addJavascriptInterface(settings, "WebSettings");
    webView.addJavascriptInterface(CookieSyncManager.getInstance(), "CookieSyncManager");

    // mark as enabled and clickable
    webView.setEnabled(true);
    webView.setClickable(true);
    webView.setBackgroundColor(Color.BLACK);

    // initialize view
    webView.loadDataWithBaseURL(null, "<html><body></body></html>", null, "utf-8", null);
    webView.executeScript("window.isDisplayView = true;");

    // load the client script
    loadClient(webView);

    return webView;
  }

  /**
   * Destroys every web view including the boot view and clears instance, so the next
   * initializeInstance builds a new SDK and starts AdView again.
   */
  public final void deallocate() {
    synchronized (displayLock) {
      log.info("deallocate()");

      clearWebViews();

      removeWebView(MAIN_VIEW_ID);
      if (bootWebView != null) {
        bootWebView.stopLoading();
        bootWebView.destroy();
        bootWebView = null;
      }
      instance = null;
    }
  }

  @Override
  public final boolean displayAd(Activity currentActivity) {
    synchronized (displayLock) {
      log.debug("displayAd()");

      if (!isAdReady()) {
        return false;
      }

      displayExchanger = new Exchanger();
      AdView.getInstance().setParentActivity(currentActivity);
      bridge.execJavascript(MAIN_VIEW_ID, "displayAd()");

      try {
        long timeout = bridge.getLongPropertyWithDefault(BridgeLib.JSCRIPT_TIMEOUT_PROP, BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
        // exchange returns whatever the script passed to returnDisplayAdResult, while the true
        // sent here becomes that call's return value.
        boolean shown = (Boolean) displayExchanger.exchange(true, timeout, TimeUnit.SECONDS);
        log.debug("displayAd() = %b", shown);
        return shown;
      } catch (TimeoutException e) {
        log.info("displayAd() timed out.  Returning false.");
        return false;
      } catch (InterruptedException e) {
        log.info("displayAd() interrupted.  Returning false.");
        return false;
      }
    }
  }

  public final BridgeLib getBridge() {
    return bridge;
  }

  /**
   * the time of the last boot initialization
   */
  public final long getLastBootTime() {
    return bootTime;
  }

  /**
   * MAIN_VIEW_ID always gives bootWebView, which may be null. Other ids come from the map;
   * getWebView(3, false) on an empty map returns null, while getWebView(3, true) builds, stores
   * and returns a hooked view with automatic image loading off.
   */
  public final CustomWebView getWebView(int id, boolean create) {
    CustomWebView ret = null;

    if (id == MAIN_VIEW_ID) {
      ret = bootWebView;
    } else {
      ret = (CustomWebView) webViews.get(id);

      if (ret == null && create) {
        webViews.put(id, ret = createWebView(true, false));
      }
    }

    return ret;
  }

  @Override
  public final boolean isAdReady() {
    synchronized (displayLock) {
      boolean ret = false;

      log.verbose("isAdReady()");

      if (clientLoaded) {
        ret = Boolean.parseBoolean(bridge.getProperty(BridgeLib.PREFETCH_STATUS_PROP));
        log.debug("isAdReady() = %b", ret);
      }

      return ret;
    }
  }

  public final void removeWebView(int id) {
    log.verbose("removeWebView(%s)", id);

    CustomWebView webView = (CustomWebView) webViews.remove(id);

    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
    }
  }

  /**
   * Called by the script to complete displayAd's exchange; it returns false after the timeout if
   * no displayAd is waiting.
   */
  public final boolean returnDisplayAdResult(boolean success) {
    log.verbose("returnDisplayAdResult(%b)", success);
    try {
      long timeout = bridge.getLongPropertyWithDefault(BridgeLib.JSCRIPT_TIMEOUT_PROP, BridgeLib.DEFAULT_JSCRIPT_TIMEOUT);
      return (Boolean) displayExchanger.exchange(success, timeout, TimeUnit.SECONDS);
    } catch (TimeoutException e) {
      log.info("returnDisplayAdResult() timed out.  Returning false.");
      return false;
    } catch (InterruptedException e) {
      log.info("returnDisplayAdResult() interrupted.  Returning false.");
      return false;
    }
  }

  /**
   * Only true sets clientLoaded, and false never clears an earlier true; the argument is returned
   * unchanged.
   */
  public final boolean returnLoadClientResult(boolean success) {
    log.debug("returnLoadClientResult(%b)", success);

    if (success) {
      clientLoaded = true;
    } else {
      success = false;
    }

    return success;
  }

  /**
   * used by content to turn off url intercepting
   */
  public final void setInterceptUrls(boolean intercept) {
    log.verbose("setInterceptUrls(%b)", intercept);

    UrlInterceptRegistry.setUrlInterceptDisabled(!intercept);

    if (intercept) {
      UrlInterceptRegistry.registerHandler(webClient);
    } else {
      UrlInterceptRegistry.unregisterHandler(webClient);
    }
  }

  @Override
  public final void setOrientation(int orientation) {
    synchronized (displayLock) {
      AdView.setOrientation(orientation);
    }
  }

  /**
   * Logging target bound into web views as "Log"; each level method forwards to this class's
   * logger, whose default level is ERROR.
   */
  public static class ClientLog {
    public static final Logger2 log = new Logger2(ClientLog.class, Log.ERROR);

    private Context context;

    /**
     * Starts false, so toast shows nothing until setToastEnabled(true) is called.
     */
    private boolean toastEnabled;

    ClientLog(Context context) {
      this.context = context;
    }

    /**
     * Logs the string at the assert level.
     */
    public void a(String s) {
      log.wtf(s);
    }

    /**
     * Logs the string at the debug level.
     */
    public void d(String s) {
      log.debug(s);
    }

    /**
     * Logs the string at the error level.
     */
    public void e(String s) {
      log.error(s);
    }

    /**
     * Logs the string at the info level.
     */
    public void i(String s) {
      log.info(s);
    }

    /**
     * Assumes that the tag is of the format &lt;class&gt;.&lt;field&gt;, where
     * the public static field holds a Logger2, and sets that logger's min log
     * level (e.g., Log.INFO)
     */
    public boolean setMinLogLevel(String tag, int minLogLevel) {
      // Example: "com.x.Util.log" splits at the last dot into class "com.x.Util" and field "log";
      // a tag with no dot makes substring throw, and that exception is not caught here.
      int index = tag.lastIndexOf(".");
      String className = tag.substring(0, index);
      String levelName = tag.substring(index + 1);
      try {
        Class clazz = Class.forName(className);
        Field field = clazz.getField(levelName);
        ((Logger2) field.get(null)).setLevel(minLogLevel);
        return true;
      } catch (ClassNotFoundException e) {
        log.error("setMinLogLevel: ClassNotFound: %s", className);
        return false;
      } catch (NoSuchFieldException e) {
        log.error("setMinLogLevel: NoSuchField: %s.%s", className, levelName);
        return false;
      } catch (IllegalAccessException e) {
        log.error("setMinLogLevel: IllegalAccess: %s.%s", className, levelName);
        return false;
      }
    }

    public void setToastEnabled(boolean enabled) {
      toastEnabled = enabled;
    }

    /**
     * Outputs the string in a Toast, iff the client has called
     * ClientLog.setToastEnabled(true)
     */
    public void toast(String s) {
      if (toastEnabled) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Logs the string at the verbose level.
     */
    public void v(String s) {
      log.verbose(s);
    }

    /**
     * Logs the string at the warn level.
     */
    public void w(String s) {
      log.warn(s);
    }
  }
}
