/*
 * Wraps an ad view and reports a click to the adaptor listener on a touch-down or on a D-pad
 * centre release, then ignores further clicks for WAIT_BETWEEN_CLICKS milliseconds. Touches are
 * only observed, never taken, so the wrapped view still gets them. After each reported click, a
 * low-priority background thread sleeps for the wait and then clears the disabled flag. That flag
 * is volatile because the thread writes it while the UI thread reads it. The flag set through
 * setInterstitial goes along with every report.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Wrapper catches click on a network`s ad and sends notification about it to pre-defined IRentavikAdaptorListener
 * param
 *
 */
public class ClickAwareWrapper extends FocusAwareLayout {
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Milliseconds; a touch-down reported at 0 ms blocks both touch and key reports until the
     * thread wakes at about 2000 ms.
     */
    static final int WAIT_BETWEEN_CLICKS = 2000;

    private final IRentavikAdaptorListener mAdaptorListener;

    final String mViewId;

    private final String mNetworkName;

    private boolean mIsInterstitial;

    volatile boolean mIsTouchDisabled;

    public ClickAwareWrapper(final Context context,
                             final IRentavikAdaptorListener adaptorListener,
                             final String viewId, final String networkName) {
        super(context);
        mAdaptorListener = adaptorListener;
        mViewId = viewId;
        mNetworkName = networkName;
    }


    /**
     * Only logs; any action other than these four, such as MOVE, is skipped.
     */
    private static void logEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL: {
                LOG.logDebug("EVENT TYPE", "CANCEL");
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                LOG.logDebug("EVENT TYPE", "DOWN");
                break;
            }
            case MotionEvent.ACTION_OUTSIDE: {
                LOG.logDebug("EVENT TYPE", "OUTSIDE");
                break;
            }
            case MotionEvent.ACTION_UP: {
                LOG.logDebug("EVENT TYPE", "UP");
                break;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        LOG.logDebug(mViewId, "onInterceptTouchEvent. Event: {0}", ev);
        logEvent(ev);
        // Only ACTION_DOWN counts, so one gesture yields at most one report. With a null listener
        // nothing is reported and clicks are never disabled.
        if(!mIsTouchDisabled) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN && mAdaptorListener != null) {
                mAdaptorListener.adWasClicked(mNetworkName, mIsInterstitial);
                mIsTouchDisabled = true;
                enableAfterDelay();
            }
        }
        // Always false, so the layout never takes over the gesture from its children.
        return false;
    }

    /**
     * Each reported click starts its own thread. The flag is cleared even when the sleep is
     * interrupted, because the reset comes after the catch.
     */
    private void enableAfterDelay() {
        final Thread clickWatch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.logInfo(mViewId, "Banner is not clickable for {0}ms...", WAIT_BETWEEN_CLICKS);
                    Thread.sleep(WAIT_BETWEEN_CLICKS);
                    LOG.logInfo(mViewId, "Banner is clickable again");
                } catch (InterruptedException e) {
                    LOG.logWarning("Click watch thread", e.getMessage());
                }
                mIsTouchDisabled = false;
            }
        });
        Utils.lowerThreadPriority(clickWatch);
        clickWatch.start();
    }

    public void setInterstitial(boolean isInterstitial) {
        mIsInterstitial = isInterstitial;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Reports on key release and before the superclass dispatch. The event is always passed
        // on, so children still receive the key.
        if (KeyEvent.ACTION_UP == event.getAction() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER &&
            !mIsTouchDisabled && mAdaptorListener != null) {
            LOG.logDebug(mViewId, "onClick {0}.", mNetworkName);
            mAdaptorListener.adWasClicked(mNetworkName, mIsInterstitial);
            mIsTouchDisabled = true;
            enableAfterDelay();
        }
        return super.dispatchKeyEvent(event);
    }
}
