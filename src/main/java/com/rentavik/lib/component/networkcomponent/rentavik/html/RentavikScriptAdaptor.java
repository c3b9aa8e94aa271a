/*
 * Shows a script or URL based ad in a WebView as a banner, or passes it to a fullscreen activity
 * as an interstitial. checkParameters reads the response first and settles fullscreen mode, URL,
 * script content and showtime, all of which the later calls depend on. getNewAd then either builds
 * the WebView and posts a delayed ACTION_HANDLE_AD message, or posts ACTION_HANDLE_INTERSTITIAL,
 * which starts the activity through the launcher; the launcher callbacks getIntent, beforeLaunch
 * and onActivityNotFound keep the static showing state. One UrlProvider is shared by the adaptor,
 * its WebClient and the click response handler, so a URL captured on navigation is the one
 * reported for clicks.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.component.ITrackClickResponseHandler;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.DefaultOrmmaListener;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

/**
 * This is adaptor for script rentavik ads.
 */
public final class RentavikScriptAdaptor extends AbstractRentavikAdaptor {

    private static final String TAG = "RentavikScriptAdaptor";
    public static final String NETWORK_NAME = "rentavikScript";
    /**
     * Message codes carried in Message.arg1 and dispatched by mHandler.handleMessage.
     */
    static final int ACTION_HANDLE_AD = 0;
    static final int ACTION_HANDLE_INTERSTITIAL = 1;
    static final int ACTION_HANDLE_INTERSTITIAL_PRECACHE = 2;
    /**
     * Starts as the response URL; WebClient replaces it with the first navigation after a page
     * finishes, and getIntent and the click handler read it from here.
     */
    UrlProvider mUrlProvider;
    String mScriptContent;
    /**
     * Defaults to 30 * 60 = 1800 when the response carries no value; passed to the fullscreen
     * activity as an extra.
     */
    private Integer mInterstitialShowtime;
    /**
     * Messages already queued are dropped once isDestroyed() is true, so a delayed load cannot
     * touch a destroyed WebView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isDestroyed()) {
                ResponseData responseData = getResponseData();
                CreativeDataType type = Utils.getDataTypeByCode(responseData.getDataType());
                switch (msg.arg1) {
                case ACTION_HANDLE_AD:
                    // With no URL the script is loaded directly; a redirect data type loads the
                    // URL with a GET, and any other type POSTs mDataToPost to it.
                    final String url = mUrlProvider.getUrl();
                    if (url == null) {
                        mViewHolder.loadContent(mScriptContent);
                    } else if (type == CreativeDataType.CreativeDataType_redirect) {
                        getRequest(url);
                    } else {
                        postRequest(url, mDataToPost);
                    }
                    break;
                case ACTION_HANDLE_INTERSTITIAL:
                    launchActivity();
                    break;
                case ACTION_HANDLE_INTERSTITIAL_PRECACHE:
                    // Precaching reports success only for fullscreen ads; banners report a failure
                    // with an empty message.
                    if (mIsFullscreen) {
                        getAdaptorListener().didLoad(getNetworkName(), true);
                    } else {
                        // no support for pre caching for non-fullscreen
                        getAdaptorListener().failedToLoad(getNetworkName(), true, "");
                    }
                    break;
                }
            }
        }

        // postUrl needs API level 5 (ECLAIR); on older platforms the data is appended to the URL
        // as a query string and loaded with GET instead.
        private void postRequest(String url, String dataToPost) {
            byte[] postData = null;
            if (dataToPost != null) {
                postData = Utils.getParamsBytes(dataToPost);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                mViewHolder.getActiveView().postUrl(url, postData);
            } else {
                mViewHolder.getActiveView().loadUrl(url + "?" + dataToPost);
            }
        }

        private void getRequest(final String url) {
            // make simple get request
            mViewHolder.getActiveView().loadUrl(url);
        }
    };
    /**
     * Holds the same response data as mScriptContent; it is read as POST data when a URL is
     * present and as script when none is.
     */
    String mDataToPost;
    /**
     * Created in createComponent, so it stays null for fullscreen ads until destroy, which resets
     * it to null.
     */
    WebViewFactory mViewHolder;
    boolean mIsFullscreen;
    private ActivtyLauncher mActivityLauncher;
    static final LoggerExt LOG = LoggerExt.getInstance();

    public RentavikScriptAdaptor(Context context, String viewId) {
        super(context, viewId);
        // Appending the view id lets log lines from several adaptor instances be told apart.
        mTag = TAG + viewId;
    }

    // Initialization

    @Override
    final protected void checkParameters(Map params) {
        super.checkParameters(params);
        ResponseData responseData = getResponseData();
        setFullscreen(responseData);
        mUrlProvider = new UrlProvider(responseData.getUrl());
        mScriptContent = responseData.getData();
        mDataToPost = responseData.getData();
        // Script content is required only without a URL: URL null and data null fails here, URL
        // set and data null passes.
        if (mUrlProvider.getUrl() == null) {
            Utils.checkNotNull(mScriptContent, "Script content is null");
        }
        mInterstitialShowtime = responseData.getInterstitialShowtime();
        if (mInterstitialShowtime == null) {
            mInterstitialShowtime = 30 * 60;
        }
    }

    private void setFullscreen(ResponseData responseData) {
        Integer isInterstitial = responseData.getIsInterstital();
        // Fullscreen when isInterstitial is 1; otherwise the offer flag decides, e.g.
        // isInterstitial 0 and offer 1 gives fullscreen. configureByDataType can still force it on
        // afterwards.
        mIsFullscreen = isInterstitial != null && (isInterstitial == 1);
        if (!mIsFullscreen) {
            // if fullscreen flag wasn't set
            Integer offer = getFullResponse().getOffer();
            mIsFullscreen = ((offer != null) && (offer == 1));
        }
        configureByDataType();
    }

    @Override
    final public void setAdaptorListener(IRentavikAdaptorListener adaptorListener) {
        // Every later getAdaptorListener() call returns this wrapper, so all callbacks from this
        // adaptor pass through it.
        super.setAdaptorListener(new OrmmaClickTrackWrapper(adaptorListener));
    }

    @Override
    final public ITrackClickResponseHandler getResponseHandler() {
        // Passing the shared mUrlProvider makes the handler report the URL current at click time,
        // not the one at construction.
        return new RentavikScriptTrackClickResponseHandler(getContext(), mResponseData,
                mUrlProvider, getFullResponse());
    }

    private void configureByDataType() {
        final ResponseData responseData = getResponseData();
        CreativeDataType type = Utils.getDataTypeByCode(responseData.getDataType());
        // Offer wall and offer page data types are always shown fullscreen, whatever the
        // interstitial and offer flags say.
        if (type == CreativeDataType.OfferWall) {
            mIsFullscreen = true;
        } else if (type == CreativeDataType.CreativeDataType_offerpage) {
            mIsFullscreen = true;
        }
    }

    // IRentavikAdaptor

    @Override
    final public void resume() {
        // reload the script content unless an ORMMA view is active
        if (mScriptContent != null && mViewHolder != null
                && !(mViewHolder.getActiveView() instanceof OrmmaView)) {
            mViewHolder.loadContent(mScriptContent);
        }
    }

    @Override
    final public View getNewAd() {
        // Both paths defer the work by 100 ms; the banner view is built at once so it can be
        // returned before its content loads, while the fullscreen path returns null.
        Message msg = mHandler.obtainMessage();
        View view = null;
        if (mIsFullscreen) {
            msg.arg1 = ACTION_HANDLE_INTERSTITIAL;
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            createComponent();
            msg.arg1 = ACTION_HANDLE_AD;
            mHandler.sendMessageDelayed(msg, 100);
            view = wrapView(mViewHolder.getActiveView());
        }
        return view;
    }

    /**
     * Borders are disabled only for ORMMA views; the wrapper reports clicks with this adaptor's
     * view id and network name.
     */
    private ViewGroup wrapView(View view) {
        final ClickAwareWrapper wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                                                    getViewId(), getNetworkName());
        
        //borders of the root container are disabled for ORMMA based ads
        if(view instanceof OrmmaView) {
        	wrapper.setBorderEnabled(false);
        	LOG.logDebug(TAG, "wrapView - borders for OrmmaView based ads disabled");
        }
        wrapper.addView(view);
        return wrapper;
    }

    final void launchActivity() {
        // The launcher is built once and reused for every later launch.
        if (mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext()).setNetworkName(
                    getNetworkName()).setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }

    @Override
    final public View precacheAd() {
        // will create new to start updating our WebView
        return getNewAd();
    }

    @Override
    final public void precacheInterstitialAd() {
        // Precaching does no loading; it only reports the result of the fullscreen check after 100
        // ms.
        Message message = mHandler.obtainMessage();
        message.arg1 = ACTION_HANDLE_INTERSTITIAL_PRECACHE;
        mHandler.sendMessageDelayed(message, 100);
    }

    @Override
    final public void showPrecachedInterstitialAd() {
        launchActivity();
    }

    @Override
    final public void destroy() {
        super.destroy();
        if (mViewHolder != null) {
            // The active WebView is destroyed explicitly; nulling the holder makes resume skip
            // reloading afterwards.
            WebView view = mViewHolder.getActiveView();
            if (view != null) {
                view.destroy();
            }
            mViewHolder = null;
        }
        mHandler = null;
        mActivityLauncher = null;
    }

    /**
     * Records the first navigation after each page finish as the click URL and keeps the WebView
     * from following any link.
     */
    class WebClient extends WebViewClient {
        private final UrlProvider mUrlProvider;
        private boolean mShouldHandleClick;

        WebClient(UrlProvider urlProvider) {
            mUrlProvider = urlProvider;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            LOG.logDebug(mTag, "onLoadResource: {0}", url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LOG.logDebug(mTag, "onPageStarted: {0}", url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The flag is cleared after one capture, so later redirects keep the first URL until
            // the next onPageFinished sets it again.
            if (mShouldHandleClick) {
                mShouldHandleClick = false;
                mUrlProvider.setUrl(url);
            }
            // the WebView never loads the URL itself
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mShouldHandleClick = true;
            // Reported with false, unlike the precache path in the handler, which passes true.
            getAdaptorListener().didLoad(getNetworkName(), false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            final String message = "Failed to load " + failingUrl + " because of " + description;
            LOG.logError(mTag, message);
            getAdaptorListener().failedToLoad(getNetworkName(), false, message);
        }
    }

    @Override
    final public IRentavikAdaptor$RentavikAdType getAdType() {
        return mIsFullscreen ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    final public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    final public boolean supports(String feature) {
        // supports all features
        return true;
    }

    private void createComponent() {
        // Layout parameters are resolved now, and the client is set on the active view before the
        // delayed message loads it.
        mViewHolder = new WebViewFactory(getContext(), getResponseData(), getFullResponse());
        mViewHolder.createViews(getLayoutParamsResolver().resolveParameters());
        mViewHolder.getActiveView().setWebViewClient(new WebClient(mUrlProvider));
        // Expand and close are forwarded and then delegated to the default listener's result; hide
        // and show are only forwarded.
        mViewHolder.setOrmmaListener(new DefaultOrmmaListener() {
            @Override
            public boolean onExpand() {
                getAdaptorListener().onExpand(getNetworkName(), true);
                return super.onExpand();
            }

            @Override
            public boolean onExpandClose() {
                getAdaptorListener().onCollapse(getNetworkName());
                return super.onExpandClose();
            }

            @Override
            public void onHide() {
                getAdaptorListener().onHide(getNetworkName());
            }

            @Override
            public void onShow() {
                getAdaptorListener().onShow(getNetworkName());
            }
        });
    }

    // launcher stuff

    static RentavikScriptAdaptor sScriptAdaptor;

    @Override
    final public Intent getIntent() {
        // The application context is used so the intent does not hold the caller's context.
        Intent intent = new Intent(getContext().getApplicationContext(),
                RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", ScriptFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("content", mScriptContent);
        intent.putExtra("url", mUrlProvider.getUrl());
        intent.putExtra("dataToPost", mDataToPost);
        intent.putExtra("interstitialShowtime", mInterstitialShowtime);
        intent.putExtra("responseData", mResponseData);
        intent.putExtra("fullResponseData", getFullResponse());
        // the content is handed to the activity only once
        mScriptContent = null;
        return intent;
    }

    @Override
    final public boolean isAllowedToLaunch() {
        // The static flag allows only one script fullscreen activity at a time across all
        // adaptors.
        return !ScriptFullscreen.sIsShowing;
    }

    @Override
    final public void onActivityNotFound(String networkName) {
        // Undoes beforeLaunch so a later launch is not blocked when the activity could not be
        // started.
        ScriptFullscreen.sIsShowing = false;
        sScriptAdaptor = null;
    }

    @Override
    final public void beforeLaunch() {
        // The static reference exposes this adaptor to the activity; it is set together with the
        // showing flag before launch.
        sScriptAdaptor = this;
        ScriptFullscreen.sIsShowing = true;
    }
}
