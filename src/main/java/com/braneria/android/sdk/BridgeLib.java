package com.braneria.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * AdBridge JavaScript object
 */
public class BridgeLib {

    public static final String URL_INTERCEPT_REGEX_PROP = "urlInterceptRegex";
    public static final String CLIENT_VERSION_PROP = "clientVersion";
    public static final String MAX_CLIENT_LOAD_ATTEMPTS_PROP = "maxClientLoadAttempts";
    public static final String HTTP_TIMEOUT_PROP = "httpTimeout";
    public static final String JSCRIPT_TIMEOUT_PROP = "jscriptTimeout";
    public static final String BOOT_INIT_INTERVAL_PROP = "bootInitInterval";
    public static final String APP_ID_PROP = "appId";
    public static final String ADBRIDGE_URL_PROP = "adBridgeUrl";
    public static final String IMPR_TIME_PROP = "impressionTime";
    public static final String USER_AGENT_PROP = "userAgent";
    public static final String PREFETCH_STATUS_PROP = "prefetchStatus";

    public static final String DEFAULT_CLIENT_VERSION = "a0.0";
    public static final long DEFAULT_MAX_CLIENT_LOAD_ATTEMPTS = 5L;
    public static final long DEFAULT_HTTP_TIMEOUT = 30000L;
    public static final long DEFAULT_JSCRIPT_TIMEOUT = 15L;
    public static final long DEFAULT_BOOT_INIT_INTERVAL = 600000L;
    public static final String DEFAULT_ADBRIDGE_URL = "http://ads2.adbridge.example/AdBridgeServer";

    public static final String CLIENT_JS_FILENAME = "client_16.js";

    public static final Logger2 log = new Logger2(BridgeLib.class, Log.ERROR);

    private Context context;
    private ArrayList propertyListeners;

    public BridgeLib(Context context) {
        this.propertyListeners = new ArrayList();
        this.context = context;
    }

    public static void clientExecJavascript(String script) {
        GSSDKImpl sdkImpl = GSSDKImpl.getInstance();
        if (sdkImpl != null) {
            BridgeLib bridgeLib = sdkImpl.getBridge();
            if (bridgeLib != null) {
                bridgeLib.execJavascript(GSSDKImpl.MAIN_VIEW_ID, script);
            }
        }
    }

    public void addActionButton(String buttonText, String callback) {
        log.debug("clearActionButtons()", new Object[0]);
        if (AdView.getInstance() != null) {
            AdView.addActionButton(buttonText, callback);
        }
    }

    public boolean checkCookie(String domainStr, String nameStr) {
        Iterator it = createHttpClient().getCookieStore().getCookies().iterator();
        while (it.hasNext()) {
            Cookie cookie = (Cookie) it.next();
            if (cookie.getDomain().toLowerCase().contains(domainStr.toLowerCase()) && cookie.getName().equalsIgnoreCase(nameStr)) {
                return true;
            }
        }
        return false;
    }

    public void clearActionButtons() {
        log.debug("clearActionButtons()", new Object[0]);
        if (AdView.getInstance() != null) {
            AdView.clearActionButtons();
        }
    }

    public void clearProperty(String propertyName) {
        log.verbose("removeProperty(%s)", propertyName);
        Util.removePreference(this.context, propertyName);
        notifyPropertyChanged(propertyName);
    }

    public boolean createDir(String path) {
        return AdContentProvider.getInstance().createDir(path);
    }

    public void displayBrowser(int browserWebViewId) {
        log.debug("displayBrowser(%d)", Integer.valueOf(browserWebViewId));
        Intent intent = new Intent(this.context, AdView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AdView.INTENT_EXTRA_BROWSER_WEB_VIEW_ID, browserWebViewId);
        startActivity(intent);
    }

    public void execJavascript(int webViewId, String script) {
        log.debug("execJavascript(%d)", Integer.valueOf(webViewId));
        log.verbose("execJavascript: %s", script);
        GSSDKImpl.getInstance().getWebView(webViewId, true).executeScript(script);
    }

    public void execJavascript(int webViewId, String script, Object... args) {
        if (args.length > 0) {
            try {
                script = String.format(script, args);
            } catch (Exception e) {
                log.logException(e, "execJavascript(%s)", script);
                return;
            }
        }
        execJavascript(webViewId, script);
    }

    public String getAndroidDeviceId() {
        return Util.getAndroidId(this.context);
    }

    public String getAndroidVersion() {
        return Util.getUserAgent();
    }

    public String getBaseDir() {
        return AdContentProvider.getInstance().getRootDir().getPath();
    }

    public String getContentBaseUri() {
        return AdContentProvider.getInstance().getBaseUri().toString();
    }

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public String getIMEI() {
        return Util.getDeviceId(this.context);
    }

    public long getLongPropertyWithDefault(String propertyName, long defaultValue) {
        String value = getPropertyWithDefault(propertyName, String.valueOf(defaultValue));
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            log.error("Invalid long property setting: %s", propertyName);
            log.info("Resetting to default: %d", Long.valueOf(defaultValue));
            setProperty(propertyName, String.valueOf(defaultValue));
            return defaultValue;
        }
    }

    /**
     * @return 0 if not connected, 1 on a mobile network, 2 on any other network
     */
    public int getNetworkStatus() {
        NetworkInfo info = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int status = 0;
        if (info != null && info.isConnected()) {
            status = info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
        }
        return status;
    }

    public int getOrientation() {
        return this.context.getResources().getConfiguration().orientation;
    }

    public String getProperty(String propertyName) {
        return getPropertyWithDefault(propertyName, null);
    }

    public String getPropertyWithDefault(String propertyName, String defaultValue) {
        return Util.getPreference(this.context, propertyName, defaultValue);
    }

    public String getSdkVersion() {
        return GSSDKImpl.SDK_VERSION;
    }

    public String getUrl(String url) {
        String contents = null;
        log.debug("getUrl(%s)", url);
        try {
            HttpGet method = new HttpGet(url);
            DefaultHttpClient httpClient = createHttpClient();
            contents = new BasicResponseHandler().handleResponse(httpClient.execute(method));
        } catch (IOException e) {
            log.warn("getUrl(%s) failed due to %s", url, e);
        } catch (IllegalArgumentException e2) {
            log.warn("getUrl(%s) failed due to %s", url, e2);
        }
        return contents;
    }

    public void getUrl(int webViewId, String url, boolean encodeResponse, String successCallbackStr, String errorCallbackStr) {
        log.debug("getUrl(%d, %s, %b, %s, %s)", Integer.valueOf(webViewId), url, Boolean.valueOf(encodeResponse), successCallbackStr, errorCallbackStr);
        new GetUrlThread(this, webViewId, url, encodeResponse, successCallbackStr, errorCallbackStr).start();
    }

    public void hideAdView() {
        log.debug("hideAdView()", new Object[0]);
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.closeView();
        }
    }

    public void hideSpinner() {
        log.debug("hideSpinner()", new Object[0]);
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.dismissSpinner();
        }
    }

    public void loadWebViewContent(int webViewId, String content) {
        log.debug("loadWebViewContent(%d, %s)", Integer.valueOf(webViewId), content);
        if (AdView.getInstance() != null) {
            AdView.getInstance().runOnUiThread(new LoadDataRunnable(this, webViewId, content));
        }
    }

    public void loadWebViewScript(int webViewId, String url) {
        log.debug("loadWebViewScript(%d, %s)", Integer.valueOf(webViewId), url);
        String scriptLoadJs = String.format("var script = document.createElement('script');script.src='%s';document.body.appendChild(script);", url);
        execJavascript(webViewId, scriptLoadJs);
    }

    public void loadWebViewUrl(int webViewId, String url) {
        log.debug("loadWebViewUrl(%d, %s)", Integer.valueOf(webViewId), url);
        AdView.getInstance().runOnUiThread(new LoadUrlRunnable(this, webViewId, url));
    }

    public void postUrl(int webViewId, String url, String headersJsonStr, String postDataStr, boolean includeResponse, String successCbStr, String errorCbStr) {
        log.debug("postUrl(%d, %s, %s, %s, %b, %s, %s)", Integer.valueOf(webViewId), url, headersJsonStr, postDataStr, Boolean.valueOf(includeResponse), successCbStr, errorCbStr);
        new PostUrlThread(this, webViewId, url, headersJsonStr, postDataStr, includeResponse, successCbStr, errorCbStr).start();
    }

    public void registerPropertyListener(PropertyListener propertyListener) {
        this.propertyListeners.add(propertyListener);
    }

    public void removeAllCookie() {
        CookieManager.getInstance().removeAllCookie();
    }

    public void removeDir(String path) {
        AdContentProvider.getInstance().removeDir(path);
    }

    public void setCookie(String url, String value) {
        CookieManager.getInstance().setCookie(url, value);
    }

    public void setProperty(String propertyName, String value) {
        log.verbose("setProperty(%s, %s)", propertyName, value);
        Util.setPreference(this.context, propertyName, value);
        notifyPropertyChanged(propertyName);
    }

    public void setStdActions(boolean stdActions) {
        log.debug("setStdActions(%b)", Boolean.valueOf(stdActions));
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.setStdActions(stdActions);
        }
    }

    public void showAdView(boolean stdActions) {
        log.debug("showAdView(%b)", Boolean.valueOf(stdActions));
        Intent activityIntent = new Intent(this.context, AdView.class);
        activityIntent.putExtra(AdView.INTENT_EXTRA_DISPLAY_AD, true);
        activityIntent.putExtra(AdView.INTENT_EXTRA_STD_ACTIONS, stdActions);
        Activity parentActivity = AdView.getInstance().getParentActivity();
        if (parentActivity != null) {
            log.debug("startActivityForResult");
            parentActivity.startActivityForResult(activityIntent, 0);
            return;
        }
        log.debug("startActivity");
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(activityIntent);
    }

    public void showSpinner(String message) {
        log.debug("showSpinner(%s)", message);
        Intent spinnerIntent = new Intent(this.context, AdView.class);
        spinnerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        spinnerIntent.putExtra(AdView.INTENT_EXTRA_SPINNER_MSG, message);
        startActivity(spinnerIntent);
    }

    public void startActivity(Intent intent) {
        log.debug("startActivity(%s)", intent);
        AdView.getInstance().runOnUiThread(new StartIntentRunnable(this, intent));
    }

    public void startActivity(String action, String dataUri, String className, String[] categories, int flags, String packageName, String shortClassName) {
        log.debug("startActivity(%s, %s, %s, %d)", action, dataUri, className, Integer.valueOf(flags));
        Intent intent = null;
        if (className != null) {
            try {
                Class<?> klass = Class.forName(className);
                if (action == null || dataUri == null) {
                    intent = new Intent(this.context, klass);
                } else {
                    intent = new Intent(action, Uri.parse(dataUri), this.context, klass);
                }
            } catch (ClassNotFoundException e) {
                log.error("Invalid intent class: %s", className);
                return;
            }
        } else {
            if (dataUri != null) {
                intent = new Intent(action, Uri.parse(dataUri));
            } else {
                intent = new Intent(action);
            }
        }
        if (categories != null) {
            int length = categories.length;
            for (int i = 0; i < length; i++) {
                intent.addCategory(categories[i]);
            }
        }
        if (flags > 0) {
            intent.addFlags(flags);
        }
        if (packageName != null && shortClassName != null) {
            intent.setComponent(new ComponentName(packageName, shortClassName));
        }
        startActivity(intent);
    }

    public boolean supportsRichAds() {
        return true;
    }

    public void toggleActionPanel() {
        log.debug("toggleActionPanel()", new Object[0]);
        AdView adView = AdView.getInstance();
        if (adView != null) {
            adView.toggleActionPanel();
        }
    }

    public void unregisterPropertyListener(PropertyListener propertyListener) {
        this.propertyListeners.remove(propertyListener);
    }

    public void unzipFile(int webViewId, String zipFilePath, String destPath, String successCbStr, String failureCbStr) {
        log.debug("unzipFile(%d, %s, %s, %s, %s)", Integer.valueOf(webViewId), zipFilePath, destPath, successCbStr, failureCbStr);
        new UnzipThread(this, webViewId, zipFilePath, destPath, successCbStr, failureCbStr).start();
    }

    public void writeFileWithContent(int webViewId, String path, String content, String successCallbackStr, String failureCallbackStr) {
        log.debug("writeFileWithContent(%d, %s, %s, %s)", Integer.valueOf(webViewId), path, successCallbackStr, failureCallbackStr);
        new FileWriteThread(this, webViewId, path, successCallbackStr, failureCallbackStr, content).start();
    }

    public void writeFileWithUrl(int webViewId, String url, String savePath, String successCallbackStr, String failureCallbackStr) {
        log.debug("writeFileWithUrl(%d, %s, %s, %s, %s)", Integer.valueOf(webViewId), url, savePath, successCallbackStr, failureCallbackStr);
        new DownloadFileThread(this, webViewId, savePath, url, successCallbackStr, failureCallbackStr).start();
    }

    final DefaultHttpClient createHttpClient() {
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpClientParams.setCookiePolicy(httpParams, "compatibility");
        String userAgent = getProperty(USER_AGENT_PROP);
        if (userAgent != null) {
            HttpProtocolParams.setUserAgent(httpParams, userAgent);
        }
        int httpTimeout = (int) getLongPropertyWithDefault(HTTP_TIMEOUT_PROP, DEFAULT_HTTP_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, httpTimeout);
        HttpConnectionParams.setConnectionTimeout(httpParams, httpTimeout);
        return new DefaultHttpClient(httpParams);
    }

    private void notifyPropertyChanged(String propertyName) {
        Iterator it = this.propertyListeners.iterator();
        while (it.hasNext()) {
            ((PropertyListener) it.next()).propertyChanged(propertyName);
        }
    }
}
