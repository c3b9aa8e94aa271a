/*
 * Starts an activity from a context by asking a launch source whether launching is allowed and for
 * the intent, then reports the outcome back to that same source. The network name set through the
 * fluent setter is attached to the intent as an extra. beforeLaunch runs just before startActivity
 * and onSuccesToLaunch right after it. A refusal, a null intent or a null context leads to
 * onFailToLaunch, and a missing activity leads to onActivityNotFound.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.util.LoggerExt;

/**
 * This class launches Activity using Activity Launching strategy which user passed via {@link IActivityLauncherSource}.
 */
public class ActivtyLauncher {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "ActivtyLauncher";

    private final IActivityLauncherSource mCondition;
    private final Context mContext;
    /**
     * Starts as the class tag; setTag replaces it for every later log line of this launcher.
     */
    private String mTag = TAG;
    /**
     * Stays null until setNetworkName is called, and a null value is still put on the intent as
     * the extra.
     */
    private String mNetworkName;

    public ActivtyLauncher(IActivityLauncherSource condition, Context context) {
        mCondition = condition;
        mContext = context;
    }

    public void launchActivity() {
        // With a null source the problem is only logged; with a null context the source still gets
        // onFailToLaunch.
        if (mContext == null || mCondition == null) {
            LOG.logError(mTag, "Context or Condition is null!");
            if (mCondition != null) {
                mCondition.onFailToLaunch("Context or Condition is null!");
            }
            return;
        }

        if (!mCondition.isAllowedToLaunch()) {
            mCondition.onFailToLaunch("Launch isn`t allowed. Basically this means that interstitial of the same type is showing now.");
        } else {
            final Intent intent = mCondition.getIntent();
            if (intent != null) {
                // putExtra replaces any "networkName" extra the source already put on the intent.
                intent.putExtra("networkName", mNetworkName);
            } else {
                LOG.logError(mTag, "Intent is null!");
                mCondition.onFailToLaunch("Intent is null!");
                return;
            }

            try {
                // beforeLaunch has already run when startActivity throws, so onSuccesToLaunch is
                // the only sign that the launch went through.
                mCondition.beforeLaunch();
                mContext.startActivity(intent);
                mCondition.onSuccesToLaunch();
            } catch (ActivityNotFoundException e) {
                // Reads the class name from the intent's component so the log and the callback can
                // name the activity.
                String activityName = intent.getComponent().getClassName();
                LOG.logError(mTag, "Cannot load Rentavik interstitial. Did you add {0} " +
                        "activity to your manifest file?", activityName);
                mCondition.onActivityNotFound(activityName);
            }
        }
    }

    /**
     * Sets the tag used in log messages to identify which launch failed.
     *
     * @param tag log tag
     * @return instance of current class
     */
    public ActivtyLauncher setTag(final String tag) {
        mTag = tag;
        return this;
    }

    public String getNetworkName() {
        return mNetworkName;
    }

    public ActivtyLauncher setNetworkName(String networkName) {
        mNetworkName = networkName;
        return this;
    }
}
