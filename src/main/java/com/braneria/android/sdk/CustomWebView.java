package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedList;

/**
 * Queues JavaScript commands until the current page has finished loading.
 */
public class CustomWebView extends WebView {

  private static Logger2 log = new Logger2(CustomWebView.class, Log.ERROR);

  private WebViewClientWrapper2 clientWrapper = new WebViewClientWrapper2(this);
  private LinkedList pendingScripts = new LinkedList();
  private boolean pageLoaded = false;

  public CustomWebView(Context context) {
    this(context, null);
  }

  private CustomWebView(Context context, AttributeSet defStyle) {
    super(context, null);

    super.setWebViewClient(clientWrapper);
  }

  /**
   * Called when a page starts loading; scripts are queued from now on.
   */
  final synchronized void onPageStarted() {
    log.debug("GSWebView.onPageStarted()");
    pageLoaded = false;
  }

  /**
   * Called when the page has finished loading; runs the queued scripts.
   */
  final synchronized void onPageLoaded() {
    log.debug("GSWebView.onPageLoaded() : Queue size = " + pendingScripts.size());

    String script = (String) pendingScripts.poll();
    while (script != null) {
      loadUrl("javascript:" + script);
      script = (String) pendingScripts.poll();
    }

    pageLoaded = true;
  }

  /**
   * Runs the JavaScript command now if the page has loaded, otherwise queues
   * it until onPageLoaded() is called.
   */
  public final synchronized void executeScript(String jsCommand) {
    if (pageLoaded) {
      loadUrl("javascript:" + jsCommand);
    } else {
      pendingScripts.add(jsCommand);
    }
  }

  @Override
  public void setWebViewClient(WebViewClient client) {
    clientWrapper.setDelegate(client);
  }

}
