package com.rentavik.lib.component.networkcomponent.rentavik.wrapper;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that hands the page events to the client it wraps, so a view can add its own
 * handling on top of a client set from outside.
 */
public class WebViewClientWrapper extends WebViewClient {

    private final WebViewClient mClient;

    public WebViewClientWrapper(final WebViewClient client) {
        mClient = client;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        mClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        mClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        mClient.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return mClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description,
            final String failingUrl) {
        mClient.onReceivedError(view, errorCode, description, failingUrl);
    }
}
