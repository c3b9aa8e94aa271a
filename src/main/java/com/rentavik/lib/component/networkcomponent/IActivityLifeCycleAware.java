package com.rentavik.lib.component.networkcomponent;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * This is callback interface which should be implemented by adaptors requering activity.
 */
public interface IActivityLifeCycleAware {
    /**
     * Invoked by activity
     * @param activity that has been paused
     */
    void onPause(final Activity activity);
    /**
     * Invoked by activity
     * @param activity that has been resumed
     */
    void onResume(final Activity activity);
    /**
     * Invoked by activity
     *
     * @param activity that has been destroyed
     */
    void onDestroy(final Activity activity);
    /**
     * Lets adaptor handle keyboard key
     *
     * @param activity
     * @param keyCode
     *            - key code
     * @param event
     *            - key event
     * @return whether the key has been handled
     */
    boolean onKey(final Activity activity, final int keyCode, final KeyEvent event);
}
