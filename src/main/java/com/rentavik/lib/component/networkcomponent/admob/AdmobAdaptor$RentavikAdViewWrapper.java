/*
 * Guards the AdMob banner view against exceptions thrown by the SDK's input handling.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * AdView whose input handlers log exceptions thrown by the Admob SDK and
 * report the event as handled instead of propagating them.
 */
class AdmobAdaptor$RentavikAdViewWrapper extends AdView {

    /**
     * Publisher id and size come from AdmobConfigurator through AdmobAdaptor.createImpl. The
     * constructor just passes them to AdView.
     */
    public AdmobAdaptor$RentavikAdViewWrapper(Activity activity, AdSize adSize, String publisherId) {
        super(activity, adSize, publisherId);
    }

    private static final String TAG = "RentavikAdViewWrapper";

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Starts as true so that if the SDK throws, the trackball event still counts as consumed
        // and is not passed on to other views.
        boolean retValue = true;
        try {
            retValue = super.onTrackballEvent(event);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A throw here makes the view intercept the touch stream, so later events in that gesture
        // go to this view's onTouchEvent.
        boolean retValue = true;
        try {
            retValue = super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the SDK throws, the touch still counts as consumed, so parent views do not get the
        // gesture.
        boolean retValue = true;
        try {
            retValue = super.onTouchEvent(ev);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A failed key press is still reported as handled, so the Activity does not process that
        // key.
        boolean retValue = true;
        try {
            retValue = super.onKeyDown(keyCode, event);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        // Repeated key events follow the same rule: an exception means handled.
        boolean retValue = true;
        try {
            retValue = super.onKeyMultiple(keyCode, repeatCount, event);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Because a throw returns true, the input method does not receive that key.
        boolean retValue = true;
        try {
            retValue = super.onKeyPreIme(keyCode, event);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up counterpart of onKeyDown. An exception still means the event was consumed.
        boolean retValue = true;
        try {
            retValue = super.onKeyUp(keyCode, event);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // A shortcut key whose handler throws is treated as used and is not offered to other
        // handlers.
        boolean retValue = true;
        try {
            retValue = super.onKeyShortcut(keyCode, event);
        } catch (Exception ex) {
            AdmobAdaptor.LOG.logWarning(TAG, Log.getStackTraceString(ex));
        }
        return retValue;
    }

}
