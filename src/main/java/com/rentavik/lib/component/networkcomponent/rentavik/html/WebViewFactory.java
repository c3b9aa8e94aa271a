/*
 * Builds the single WebView used by the full-screen script view and routes content loading and
 * lifecycle calls to it. createViews picks an ORMMA view when the ad type's extended property is
 * 1024 and a CustomHTML5VideoView otherwise. It applies shared scroll, zoom, JavaScript and
 * background settings, then hands the view to the configurator. The configurator must be set
 * before createViews, and loading, the ORMMA listener and the getters only take effect once the
 * view exists. Both response objects must be non-null, since createViews reads the ad type and
 * color from them.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView;
import com.rentavik.lib.component.networkcomponent.rentavik.ormma.OrmmaView.OrmmaViewListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.Color;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData.AdType;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class WebViewFactory {
    private static final String TAG = WebViewFactory.class.getSimpleName();

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * The single "?" is replaced by the content, so a fragment such as "<b>x</b>" becomes a full
     * page with zero margins and centered text.
     */
    private static final String HTML_WRAPPER =
        "<html><head><style>html, body {padding: 0; margin: 0; border: 0; text-align: center;}</style></head><body>?</body></html>";

    private final Context mContext;

    private final ResponseData mRdata;

    private final ResponseBean mFullResponse;

    private CustomHTML5VideoView mWebView;

    private OrmmaView mOrmmaView;

    private IWebViewConfigurator mConfigurator;

    public WebViewFactory(Context context, ResponseData rdata, ResponseBean fullResponse) {
        mContext = context;
        mRdata = rdata;
        mFullResponse = fullResponse;
    }

    public void loadContent(String content) {
        if (mWebView != null) {
            // A plain view gets the content wrapped into a full page and loaded with no base URL,
            // while the ORMMA view gets it unchanged through its own script loader; before
            // createViews neither exists and nothing happens.
            mWebView.loadDataWithBaseURL(null, wrapHtmlIfNeed(content), "text/html", "utf-8", null);
        } else if (mOrmmaView != null) {
            mOrmmaView.loadOrmmaScript(content);
        }
    }

    public void loadUrl(String content) {
        // Requires createViews to have run, because the active view is null before that.
        getActiveView().loadUrl(content);
    }

    public void setOrmmaListener(OrmmaViewListener ormmaListener) {
        if (mOrmmaView != null && ormmaListener != null) {
            mOrmmaView.setListener(ormmaListener);
        }
    }

    private static String wrapHtmlIfNeed(String content) {
        // Only the lower and upper case forms of the html tag are checked; content containing
        // either one is loaded as it is.
        if (content.indexOf("<html") == -1 && content.indexOf("<HTML") == -1) {
            return HTML_WRAPPER.replace("?", content);
        }
        return content;
    }

    public void createViews(ViewGroup.LayoutParams lp) {
        WebView wb;
        // Exactly one of the two fields is set, and getActiveView and getActiveLifecycle rely on
        // that to pick the view.
        if (isOrmmaCreative()) {
            mOrmmaView = new OrmmaView(mContext);
            wb = mOrmmaView;
        } else {
            mWebView = new CustomHTML5VideoView(mContext);
            wb = mWebView;
        }
        setBackgroundColor(wb);
        wb.setClickable(true);
        wb.setScrollContainer(false);
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);

        WebSettings settings = wb.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        if (lp != null) {
            wb.setLayoutParams(lp);
        }

        // Runs last, so the configurator receives the view with the factory's settings already
        // applied.
        if (mConfigurator != null) {
            mConfigurator.configure(wb);
        }
    }

    private void setBackgroundColor(WebView wv) {
        Color color = mFullResponse.getColor();
        if (color != null) {
            // The "bg" entry is parsed as a hex color; if the response has no color or the value
            // does not parse, the view keeps its default background.
            String hexColor = color.get("bg");
            Integer bgColor = Utils.getColorFromHex(hexColor);

            if (bgColor != null) {
                LOG.logDebug(TAG, "Setting {0} background color to Ormma view", hexColor);
                wv.setBackgroundColor(bgColor);
            }
        }
    }

    private boolean isOrmmaCreative() {
        boolean isOrmma = false;
        AdType adType = mRdata.getAdType();
        if (adType != null) {
            Integer extProps = adType.getExtendedProperty();
            if (extProps != null) {
                // Only an extended property equal to 1024 selects ORMMA; a missing ad type or
                // property gives a plain view.
                isOrmma = extProps.equals(1024);
            }
        }
        return isOrmma;
    }

    public WebView getActiveView() {
        // Prefers the plain view and returns null before createViews.
        return mWebView != null ? mWebView : mOrmmaView;
    }

    public IActivityLifeCycleAware getActiveLifecycle() {
        // The same view that getActiveView returns also receives the lifecycle and key calls.
        return (mWebView != null ? mWebView : mOrmmaView);
    }

    public void setConfigurator(IWebViewConfigurator configurator) {
        mConfigurator = configurator;
    }

    interface IWebViewConfigurator {
        void configure(WebView webView);
    }
}
