package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * Supplies the intent and the launch permission to ActivtyLauncher, and receives the outcome of
 * each launch attempt.
 */
public interface IActivityLauncherSource {
    void beforeLaunch();
    void onSuccesToLaunch();
    void onFailToLaunch(String error);
    void onActivityNotFound(final String activityName);
    /**
     * Provides intent to launch
     *
     * @return intent
     */
    Intent getIntent();
    /**
     * Tells whether the activity may be launched now.
     *
     * @return false to skip launching the activity
     */
    boolean isAllowedToLaunch();
}
