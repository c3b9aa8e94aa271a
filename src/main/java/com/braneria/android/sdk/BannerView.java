package com.braneria.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A banner view that can display an ad
 */
public final class BannerView extends RelativeLayout {

	private static final Logger2 log = new Logger2(BannerView.class, Log.ERROR);

	Context context;
	long lastRefreshTime;
	ArrayList listeners;
	private WebView webView;
	private String adTag;

	public BannerView(final Context context) {
		super(context);
		initWebView(context);
	}

	public BannerView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		initWebView(context);
	}

	public BannerView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		initWebView(context);
	}

	final void notifyAdFailed() {
		setVisibility(INVISIBLE);
		if (this.listeners != null && !this.listeners.isEmpty()) {
			for (Object obj : this.listeners) {
				((BannerListener) obj).onFailedToReceiveAd(this);
			}
		}
	}

	private void initWebView(final Context context) {
		this.context = context;
		this.lastRefreshTime = 0;
		this.webView = new WebView(context);
		this.webView.setWebViewClient(new BannerViewClient(this));
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setScrollContainer(false);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setPluginsEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(false);
		this.webView.setEnabled(true);
		this.webView.setClickable(true);
		this.webView.offsetLeftAndRight(0);
		this.webView.offsetTopAndBottom(0);
		this.webView.setMinimumHeight(48);
		this.webView.setMinimumWidth(320);
		this.webView.setPadding(0, 0, 0, 0);
		addView(this.webView);
	}

	/**
	 * Records the time of the received ad, shows the banner and notifies the listeners.
	 */
	final void notifyAdReceived() {
		this.lastRefreshTime = System.currentTimeMillis();
		setVisibility(VISIBLE);
		if (this.listeners != null && !this.listeners.isEmpty()) {
			for (Object obj : this.listeners) {
				((BannerListener) obj).onReceivedAd(this);
			}
		}
	}

	public final void addListener(BannerListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList();
		}
		this.listeners.add(listener);
	}

	public final void refresh() {
		log.verbose("refresh()", new Object[0]);
		if (System.currentTimeMillis() - this.lastRefreshTime >= 30000) {
			boolean mainViewAvailable;
			this.adTag = Util.getPreference(this.context, "bannerAdTag", null);
			if (GSSDKImpl.getInstance() == null || !GSSDKImpl.getInstance().hasBootWebView()) {
				mainViewAvailable = false;
			} else {
				mainViewAvailable = true;
			}
			if (this.adTag == null || !mainViewAvailable) {
				if (!mainViewAvailable) {
					log.info("Unable to refresh BannerView. Main WebView not yet available.");
				}
				notifyAdFailed();
				return;
			}
			this.webView.stopLoading();
			this.webView.clearCache(true);
			this.webView.loadUrl(this.adTag);
		}
	}

	public final void removeListener(BannerListener listener) {
		if (this.listeners != null) {
			this.listeners.remove(listener);
		}
	}
}
