/*
 * WebViewClient and UrlInterceptHandler that halts loading of any URL fully matching a regex kept
 * as a bridge property, unless that exact URL is whitelisted. It tells the main view's page about
 * each halt and each finished page. It registers as a property listener so the pattern is
 * recompiled whenever that property changes.
 */
package com.braneria.android.sdk;

import android.webkit.CacheManager;
import android.webkit.PluginData;
import android.webkit.UrlInterceptHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

final class UrlInterceptingClient extends WebViewClient implements UrlInterceptHandler,
    PropertyListener {
  /**
   * One shared empty 200 response, returned for every halted URL.
   */
  private PluginData emptyPluginData;
  private GSSDKImpl sdk;
  private Pattern interceptPattern;

  /**
   * Holds exact URL strings; a whitelisted URL passes even when it matches the pattern.
   */
  private HashSet whitelist = new HashSet();

  UrlInterceptingClient(GSSDKImpl sdk) {
    this.sdk = sdk;
    sdk.bridge.registerPropertyListener(this);
    // Loads the current pattern once, since the listener only hears of later changes.
    propertyChanged(BridgeLib.URL_INTERCEPT_REGEX_PROP);

    // prepare a empty plugin data that we use every time
    // we would halt a url from loading
    ByteArrayInputStream into = new ByteArrayInputStream(new byte[0]);
    Map headers = new HashMap();
    emptyPluginData = new PluginData(into, 0, headers, 200);
  }

  public final void clearWhitelist() {
    whitelist.clear();
  }

  @Override
  public final PluginData getPluginData(String url, Map headers) {
    GSSDKImpl.log.verbose("getPluginData(%s)", url);

    PluginData response = null;

    if (!whitelist.contains(url) && (interceptPattern != null) && interceptPattern.matcher(url).matches()) {
      GSSDKImpl.log.debug("Intercepting url: %s", url);
      // notify the page that the url was intercepted
      String jScript = String.format("onUrlIntercepted('%s')", Util.escapeQuotes(url));
      sdk.bridge.execJavascript(GSSDKImpl.MAIN_VIEW_ID, jScript);

      // halt the load with the empty plugin data
      response = emptyPluginData;
    } else {
      GSSDKImpl.log.debug("Passing through url: %s", url);
    }

    // A null result lets WebView load the URL normally.
    return response;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    GSSDKImpl.log.debug("onPageFinished(%s, %s)", view, url);
    String jScript = String.format("onWebViewFinished('%s')", Util.escapeQuotes(url));
    sdk.bridge.execJavascript(GSSDKImpl.MAIN_VIEW_ID, jScript);
  }

  @Override
  public final void propertyChanged(String name) {
    if (BridgeLib.URL_INTERCEPT_REGEX_PROP.equals(name)) {
      String pattern = sdk.bridge.getProperty(BridgeLib.URL_INTERCEPT_REGEX_PROP);
      if (pattern == null) {
        interceptPattern = null;
      } else {
        try {
          interceptPattern = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
          GSSDKImpl.log.logException(e, "Invalid %s value: %s", BridgeLib.URL_INTERCEPT_REGEX_PROP, pattern);
        }
      }
    }
  }

  @Override
  public final CacheManager.CacheResult service(String url, Map headers) {
    GSSDKImpl.log.debug("service(%s)", url);
    // Supplies no cached result; it only logs the URL.
    return null;
  }

  public final void whitelistUrl(String url) {
    whitelist.add(url);
  }

}
