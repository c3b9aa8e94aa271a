package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands the page's script events to the client it wraps, so a view can add
 * its own handling on top of a client set from outside.
 */
public class ChromeClientWrapper extends WebChromeClient {

    private final WebChromeClient mClient;

    public ChromeClientWrapper(final WebChromeClient client) {
        mClient = client;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        return mClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        return mClient.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onConsoleMessage(final String message, final int lineNumber, final String sourceID) {
        mClient.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        mClient.onProgressChanged(view, newProgress);
    }
}
