package com.rentavik.lib.component.networkcomponent.rentavik.ormma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;

/**
 * WebView for ORMMA creatives. The page gets a window.ormma object whose expand, close, hide and
 * show calls reach the {@link OrmmaViewListener}; getState answers "default", "expanded" or
 * "hidden".
 */
public class OrmmaView extends WebView implements IActivityLifeCycleAware {

    static final String STATE_DEFAULT = "default";
    static final String STATE_EXPANDED = "expanded";
    static final String STATE_HIDDEN = "hidden";

    private static final String BRIDGE_NAME = "ormmaview";

    private static final String ORMMA_SCRIPT = "<script type=\"text/javascript\">window.ormma = {"
            + "expand: function() { " + BRIDGE_NAME + ".expand(); },"
            + "close: function() { " + BRIDGE_NAME + ".close(); },"
            + "hide: function() { " + BRIDGE_NAME + ".hide(); },"
            + "show: function() { " + BRIDGE_NAME + ".show(); },"
            + "getState: function() { return " + BRIDGE_NAME + ".getState(); } };</script>";

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private OrmmaViewListener mListener = new DefaultOrmmaListener();

    private volatile String mState = STATE_DEFAULT;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public OrmmaView(final Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setListener(final OrmmaViewListener listener) {
        mListener = listener;
    }

    /**
     * Loads the creative with the ormma object defined before its own scripts run.
     */
    public void loadOrmmaScript(final String content) {
        final String page;
        final int head = content.toLowerCase().indexOf("<head>");
        if (head != -1) {
            page = content.substring(0, head + 6) + ORMMA_SCRIPT + content.substring(head + 6);
        } else if (content.toLowerCase().indexOf("<html") != -1) {
            page = content.replaceFirst("(?i)(<html[^>]*>)", "$1<head>" + ORMMA_SCRIPT.replace("$", "\\$") + "</head>");
        } else {
            page = "<html><head>" + ORMMA_SCRIPT + "</head><body style=\"margin:0;padding:0\">" + content
                    + "</body></html>";
        }
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    String getState() {
        return mState;
    }

    void expand() {
        if (!STATE_EXPANDED.equals(mState) && mListener.onExpand()) {
            mState = STATE_EXPANDED;
        }
    }

    /**
     * Closes an expanded creative back to its default state, or hides a creative in that state.
     */
    void close() {
        if (STATE_EXPANDED.equals(mState)) {
            if (mListener.onExpandClose()) {
                mState = STATE_DEFAULT;
            }
        } else if (STATE_DEFAULT.equals(mState)) {
            hide();
        }
    }

    void hide() {
        if (!STATE_HIDDEN.equals(mState)) {
            mState = STATE_HIDDEN;
            setVisibility(View.INVISIBLE);
            mListener.onHide();
        }
    }

    void show() {
        if (STATE_HIDDEN.equals(mState)) {
            mState = STATE_DEFAULT;
            setVisibility(View.VISIBLE);
            mListener.onShow();
        }
    }

    @Override
    public void onPause(final Activity activity) {
        onPause();
    }

    @Override
    public void onResume(final Activity activity) {
        onResume();
    }

    @Override
    public void onDestroy(final Activity activity) {
        destroy();
    }

    @Override
    public boolean onKey(final Activity activity, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && STATE_EXPANDED.equals(mState)) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Called by the page on the browser's thread; the calls go on to the UI thread.
     */
    final class Bridge {

        @JavascriptInterface
        public void expand() {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    OrmmaView.this.expand();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    OrmmaView.this.close();
                }
            });
        }

        @JavascriptInterface
        public void hide() {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    OrmmaView.this.hide();
                }
            });
        }

        @JavascriptInterface
        public void show() {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    OrmmaView.this.show();
                }
            });
        }

        @JavascriptInterface
        public String getState() {
            return mState;
        }
    }

    /**
     * Told of the creative's ORMMA calls; onExpand and onExpandClose return whether to go on.
     */
    public interface OrmmaViewListener {

        boolean onExpand();

        boolean onExpandClose();

        void onHide();

        void onShow();
    }
}
