/*
 * Drives a full-screen view, hosted by an Activity, that shows HTML content, a URL or a POST
 * response in a WebView and closes itself on a timer. onCreate takes the adaptor handed over
 * through a static field and reads the content parameters from the starting Intent. It then builds
 * the WebView through WebViewFactory, which calls back into configure to attach the WebViewClient,
 * the JavaScript bridge and the Chrome client, and it arms the auto-close timer. Lifecycle and key
 * events are forwarded to the factory's active view, with onPause cancelling the timer and
 * onResume restarting it. Page script can close the activity or load another URL through the
 * bridge methods, and the WebViewClient reports the first page load or a load error to the adaptor
 * listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity$IFullscreenView;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.DefaultOrmmaListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public final class ScriptFullscreen implements RentavikFullscreenActivity$IFullscreenView, IJsBridge,
        WebViewFactory.IWebViewConfigurator {

    /** JavaScript bridge name. */
    private static final String SCRIPT_INTERFACE_NAME = "ScriptActivity";

    /** Log tag. */
    private static final String TAG = "ScriptFullscreen";

    /** Logger instance. */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /* package */static final String URL_KEY = "url";

    /* package */static final String DATA_TO_POST_KEY = "dataToPost";

    /* package */static final String CONTENT_KEY = "content";

    /* package */static final String RESPONSE_DATA_KEY = "responseData";

    /* package */static final String FULL_RESPONSE_DATA_KEY = "fullResponseData";

    /* package */static final String INTERSTITIAL_SHOWTIME_KEY = "interstitialShowtime";

    public static final Integer IMPLEMENTATION_ID = 1;

    /* package */Activity mActivity;

    private String mHtmlContent;

    private String mPageUrl;

    private String mDataToPost;

    private ResponseData mResponseData;

    private ResponseBean mFullResponseData;

    FrameLayout mLayout;

    RentavikScriptAdaptor mAdaptor;

    WebViewFactory mViewFactory;

    WebClient mClient;

    /** If <code>true</code> then this activity is shown. */
    public static boolean sIsShowing = false;

    private ChromeClient mChromeClient;

    private Handler mHandler;

    /** Time to automatically close this activity in seconds. */
    private int mShowtime;

    /**
     * Shared by the timer and closeActivity, so a close requested by script runs the same finish
     * as the timeout; replaced on each autoClose call.
     */
    private Runnable mCloseRunnable;

    @Override
    public final View onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;

        // Getting adaptor if exists.
        if (RentavikScriptAdaptor.sScriptAdaptor != null) {
            mAdaptor = RentavikScriptAdaptor.sScriptAdaptor;
            RentavikScriptAdaptor.sScriptAdaptor = null;
        }
        // Must exist before createLayout, because the factory calls configure while it creates the
        // view, and configure installs this client.
        mClient = new WebClient(mAdaptor != null ? mAdaptor.getAdaptorListener()
                : null);

        // Getting parameters from the starting Intent
        Intent startIntent = mActivity.getIntent();
        mHtmlContent = startIntent.getStringExtra(CONTENT_KEY);
        mPageUrl = startIntent.getStringExtra(URL_KEY);
        mDataToPost = startIntent.getStringExtra(DATA_TO_POST_KEY);
        // Assumes the Intent carries extras, since getExtras is dereferenced directly; a missing
        // key gives null.
        mResponseData = (ResponseData) startIntent.getExtras().get(
                RESPONSE_DATA_KEY);
        mFullResponseData = (ResponseBean) startIntent.getExtras().get(
                FULL_RESPONSE_DATA_KEY);

        createLayout();

        // Defaults to 1800 seconds, so without the extra the view closes itself after 30 minutes.
        mShowtime = startIntent.getIntExtra(INTERSTITIAL_SHOWTIME_KEY, 1800);
        autoClose(mShowtime);

        return mLayout;
    }

    @Override
    public final boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        // Returns whatever the active view's lifecycle reports, so that view decides whether the
        // key is consumed.
        return mViewFactory.getActiveLifecycle().onKey(mActivity, keyCode, event);
    }

    /**
     * Creates the layout and starts loading the content.
     */
    private void createLayout() {
        createComponent();

        // With no page URL, an http or https value in the post data is loaded as a URL and
        // anything else falls back to the HTML content; with a page URL, the post data is sent to
        // it.
        if (mPageUrl == null) {
            if (URLUtil.isHttpUrl(mDataToPost)
                    || URLUtil.isHttpsUrl(mDataToPost)) {
                mViewFactory.loadUrl(mDataToPost);
            } else {
                mViewFactory.loadContent(mHtmlContent);
            }
        } else {
            postRequest(mPageUrl, mDataToPost);
        }

        // The view is created and has started loading before it is wrapped in the root layout that
        // onCreate returns.
        mLayout = new FrameLayout(mActivity);
        mLayout.addView(mViewFactory.getActiveView());
        return;
    }

    /**
     * Sends post request to the WebView.
     *
     * @param url Url to post.
     * @param data Post data.
     */
    private void postRequest(String url, String data) {
        byte[] dataBytes = null;
        if (data != null) {
            dataBytes = Utils.getParamsBytes(data);
        }
        // From ECLAIR on, the data goes as a POST body; older versions send it as a query string
        // instead, e.g. url "page" with data "a=1" becomes "page?a=1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            mViewFactory.getActiveView().postUrl(url, dataBytes);
        } else {
            mViewFactory.getActiveView().loadUrl(url + "?" + data);
        }
    }

    private WebView createComponent() {
        mViewFactory = new WebViewFactory(mActivity, mResponseData, mFullResponseData);
        // The configurator must be set before createViews, which calls configure on the new view.
        mViewFactory.setConfigurator(this);
        mViewFactory.createViews(getAttachParameters());
        // Set after createViews because the factory only keeps the listener when an ORMMA view was
        // created; when that container closes, the activity finishes.
        mViewFactory
                .setOrmmaListener(new DefaultOrmmaListener() {

                    @Override
                    public boolean onExpandClose() {
                        LOG.logDebug(TAG, "Close from ORMMA container.");
                        mActivity.finish();
                        return true;
                    }
                });

        return mViewFactory.getActiveView();
    }

    @Override
    public final void configure(WebView webView) {
        // Called from WebViewFactory.createViews for the one view it creates.
        webView.setWebViewClient(mClient);
        // Exposes this object to page script under the name ScriptActivity, which is how the page
        // reaches closeActivity and openExternalURL.
        webView.addJavascriptInterface(this, SCRIPT_INTERFACE_NAME);
        webView.getSettings().setPluginsEnabled(true);

        // The Chrome client only logs, and it is attached only from ECLAIR_MR1 on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            mChromeClient = new ChromeClient();
            webView.setWebChromeClient(mChromeClient);
        }
    }

    @Override
    public final void onDestroy(Activity activity) {
        mViewFactory.getActiveLifecycle().onDestroy(activity);
        mHandler = null;
        mCloseRunnable = null;
        sIsShowing = false;
    }

    @Override
    public final void onPause(Activity activity) {
        // Cancels the pending close while paused; onResume starts the timer again with the full
        // interval, not the time that was left.
        mHandler.removeCallbacks(mCloseRunnable);
        mViewFactory.getActiveLifecycle().onPause(activity);
    }

    @Override
    public final void onResume(Activity activity) {
        mViewFactory.getActiveLifecycle().onResume(activity);
        autoClose(mShowtime);
    }

    /**
     * Launches automatic close after specified interval.
     *
     * @param seconds in seconds.
     */
    private void autoClose(Integer seconds) {
        // Removes any earlier pending close before replacing the handler, so only one close is
        // scheduled at a time; e.g. 1800 seconds posts a delay of 1,800,000 ms.
        if (mHandler != null) {
            mHandler.removeCallbacks(mCloseRunnable);
        }
        mHandler = new Handler();

        mCloseRunnable = new Runnable() {

            @Override
            public void run() {
                mActivity.finish();
            }
        };

        mHandler.postDelayed(mCloseRunnable, seconds * 1000);
    }

    @Override
    public final void closeActivity() {
        LOG.logInfo(TAG, "Closing activity from javascript...");
        // Bridge calls arrive off the UI thread, so the close is posted to the UI thread through
        // the same runnable the timer uses.
        mActivity.runOnUiThread(mCloseRunnable);
    }

    @Override
    public final boolean onTouchEvent(Activity activity, MotionEvent ev) {
        // Never consumes touch events and leaves them to normal dispatch.
        return false;
    }

    @Override
    public final void openExternalURL(String url) {
        // The URL is loaded in the same active view rather than handed to another app; a null URL
        // is only logged.
        if (url != null) {
            mViewFactory.getActiveView().loadUrl(url);
        } else {
            LOG.logInfo(TAG, "External url to open is NULL");
        }
    }

    @Override
    public final ViewGroup.LayoutParams getAttachParameters() {
        // Fills the parent in both directions and is centered; the factory applies it to the view
        // it creates.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);
    }

    /**
     * Reports the first finished page to the adaptor listener, keeps http and https navigation
     * inside the view and hands other schemes to the system.
     */
    final class WebClient extends WebViewClient {

        private IRentavikAdaptorListener mAdaptorListener;

        /**
         * Set after the first report, so later page loads in the same view do not report again.
         */
        private boolean mTrackedShow;

        WebClient(IRentavikAdaptorListener adaptorListener) {

            mAdaptorListener = adaptorListener;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            if (mTrackedShow == false && mAdaptorListener != null) {
                mAdaptorListener.didLoad("rentavikScript", true);
                mTrackedShow = true;
            }
            // Runs after every finished page and defines a global object with a rewards.getVersion
            // function returning '0.1', keeping an existing global object and only adding rewards
            // when it lacks one.
            view.loadUrl(
                    "javascript:var rentavik = window.rentavik || { rewards: {getVersion : function() { return '0.1'; }} }; if (!rentavik.rewards){ rentavik.rewards = {getVersion : function() { return '0.1'; }}} ");
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            // A URL starting with http, compared case-insensitively and so also matching https,
            // returns false and the WebView loads it itself. Any other scheme, e.g. tel: or
            // mailto:, is opened with an ACTION_VIEW intent and returns true even when no app can
            // handle it, in which case the error is only logged.
            if (url.toLowerCase().startsWith("http")) {
                LOG.logInfo(TAG, "Url to open in current window {0}", url);
                flag = false;
            } else {
                try {
                    LOG.logInfo(TAG, "Url to open in new window {0}", url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LOG.logError(TAG, e.getMessage());
                }
            }
            return flag;
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode,
                                           String description, String failingUrl) {
            // Acts only when a listener exists: the activity finishes first, then the listener
            // gets a message naming the failing URL and the description; without a listener, load
            // errors are ignored.
            if (mAdaptorListener != null) {
                String errorMessage = "Failed to load " + failingUrl
                        + " because of " + description;
                mActivity.finish();
                mAdaptorListener.failedToLoad("rentavikScript", true,
                        errorMessage);
            }
        }
    }

    /**
     * Only logs load progress and console messages at debug level.
     */
    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LOG.logDebug(TAG, "Page load progress: {0}%", newProgress);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber,
                                     String sourceID) {

            LOG.logDebug(TAG, "Web console: {0}, line: {1}", message,
                    lineNumber);
        }
    }
}
