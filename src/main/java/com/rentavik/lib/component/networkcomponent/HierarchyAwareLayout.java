/*
 * Frame layout holding one adaptor view that ties the adaptor's view session to window attachment:
 * attaching starts the session and detaching ends it, each after the superclass step. Every input
 * handler it overrides (trackball, touch interception, touch and the key variants) calls the
 * FrameLayout version inside a try block. Any exception is logged with its stack trace, and the
 * event is then reported as handled, so the failure stops at this layout instead of propagating.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;

/**
 * 
 * Layout which starts and ends the adaptor's view session when attached to or detached from the window.
 *
 */
public class HierarchyAwareLayout extends FrameLayout{

    /**
     * Must not be null, because both window callbacks call it without a check.
     */
    private final IRentavikAdaptor mAdaptor;

    private final static LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "HierarchyAwareLayout";

    /**
     * The view is added with the default params below, so it wraps its content and is centred.
     */
    public HierarchyAwareLayout(Context context, View adapterView,
                                IRentavikAdaptor adaptor) {
        super(context);
        mAdaptor = adaptor;
        addView(adapterView);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        // Logs right and bottom under the width and height labels, with the adaptor's string form
        // as the view name.
        LOG.logDebug(TAG, "Adding {2} view (w: {0}, h: {1}) to RentavikLayout", right, bottom, mAdaptor);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The session ends on every detach, so attaching the same layout again starts a new
        // session.
        super.onDetachedFromWindow();
        mAdaptor.endViewSession();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAdaptor.startViewSession();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        boolean result;
        try {
            result = super.onTrackballEvent(ev);
        } catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            // Returning true marks the trackball event as consumed.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result;
        try{
            result =  super.onInterceptTouchEvent(event);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            // Returning true on failure makes this layout intercept the gesture, so the children
            // get a cancel and later events of it go to this layout's onTouchEvent.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        try{
            result = super.onTouchEvent(ev);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        try{
            result = super.onKeyDown(keyCode, event);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            // True marks the key as handled, so it is not passed to other handlers.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        boolean result;
        try{
            result = super.onKeyMultiple(keyCode, repeatCount, event);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean result;
        try{
            result = super.onKeyPreIme(keyCode, event);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            // True here consumes the key before the input method sees it.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        try{
            result = super.onKeyUp(keyCode, event);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            result = true;
        }
        return result;
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean result;
        try{
            result = super.onKeyShortcut(keyCode, event);
        }catch (Exception e) {
            LOG.logWarning(TAG, Log.getStackTraceString(e));
            result = true;
        }
        return result;
    }
}
