package com.rentavik.lib.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class that helps to validate application's manifest file to ensure
 * all permissions and activities are declared.
 * 
 */
public final class ManifestValidator {

    /**
     * Current class tag.
     */
    private static final String TAG = "ManifestValidator";

    /**
     * Logger instance.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * List of permissions that must be declared in application's manifest.
     */
    private static final List PERMISSIONS = Arrays.asList("android.permission.INTERNET",
                                                          "android.permission.READ_PHONE_STATE",
                                                          "android.permission.WRITE_EXTERNAL_STORAGE");

    /**
     * 
     * List of activities that must be declared in application's manifest.
     */
    private static final List ACTIVITIES = Arrays.asList(
            "com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity"
                                                         );

    /**
     * List of manifest validation errors. This field will always know what does
     * not exists in manifest after method passes.
     */
    private static List sFailedPermissions;

    /**
     * List of manifest activity validation errors. This list will always know
     * what activities are not declared in Android manifest after passing to
     * method {@link #validate(Context)}.
     * 
     * @see #validate(Context)
     */
    private static List sFailedActivities;

    /**
     * Defines whether manifest is validated or not.
     */
    private static boolean sIsValidated;

    /**
     * Private constructor prevents class instantiating.
     */
    private ManifestValidator() {
        // do nothing
    }

    /**
     * Method that validates application manifest file on both nodes -
     * permissions and activities.
     * 
     * @param context
     *            The context object.
     */
    public static void validate(Context context) {

        try {

            if (!sIsValidated) {
                final String packageName = context.getPackageName();
                final PackageManager packageManager = context.getPackageManager();
                final PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                                                                              PackageManager.GET_ACTIVITIES
                                                                              | PackageManager.GET_PERMISSIONS);
                if (packageInfo != null) {
                    // check whether all required permissions are in application
                    checkPermissions(packageInfo);

                    // check whether all required activities are in application
                    checkActivities(packageInfo);

                } else {
                    LOG.logWarning(TAG, "Could not read package info. Package info is null.");
                }
                sIsValidated = true;
            }

            // log validation failures
            logAllValidationFailures();

        } catch (PackageManager.NameNotFoundException e) {
            // Thrown if the package name could not be found
            LOG.logThrowable(TAG, e);
        }
    }

    /**
     * Checks whether application has all necessary permissions.
     * 
     * @param packageInfo
     *            The package info
     */
    private static void checkPermissions(PackageInfo packageInfo) {

        // check for required permissions in application's manifest
        if (packageInfo.requestedPermissions != null) {
            sFailedPermissions = validate(PERMISSIONS, Arrays.asList(packageInfo.requestedPermissions));
        } else {
            sFailedPermissions = PERMISSIONS;
        }
    }

    /**
     * Validates that all activities are declared in the application's Android
     * manifest.
     * 
     * @param packageInfo
     *            The package info to work with.
     */
    private static void checkActivities(PackageInfo packageInfo) {
        // check for required activities in application's manifest
        if (packageInfo.activities != null) {
            sFailedActivities = validate(ACTIVITIES, selectActivityNames(packageInfo.activities));
        } else {
            sFailedActivities = ACTIVITIES;
        }
    }

    /**
     * Validate destination collection of values with mandatory values and
     * returns list of items that must be defined in manifest.
     * 
     * @param mandatory
     *            The list of mandatory values. Cannot be null
     * @param destination
     *            The list of values to be validated. Cannot be null.
     * @return List of resources that are not defined into destination.
     */
    private static List validate(List mandatory, List destination) {

        List failed = new ArrayList(mandatory.size());
        for (Iterator iter = mandatory.iterator(); iter.hasNext();) {
            String permission = (String) iter.next();
            if (!destination.contains(permission)) {
                failed.add(permission);
            }
        }
        return failed;
    }

    /**
     * Collects activity names from array of activities that are passed as
     * <code>array</code> parameter.
     * 
     * @param array
     *            The array of activities.
     * @return List of activity set in form of strings.
     */
    private static List selectActivityNames(ActivityInfo[] array) {
        List list = new ArrayList(array.length);
        for (int i = 0; i < array.length; i++) {
            list.add(array[i].name);
        }
        return list;
    }

    /**
     * Log all found manifest validation errors.
     */
    private static void logAllValidationFailures() {
        logValidationFailures(sFailedPermissions, "permission");
        logValidationFailures(sFailedActivities, "activity");
    }

    /**
     * Logs list of keys that must be defined into manifest bundle to developer
     * application logger.
     * 
     * @param list
     *            List of failed resources. Ignored if null.
     * @param resourceTitle
     *            The resource title. For example this can be "permission" or
     *            "activity".
     */
    private static void logValidationFailures(List list, String resourceTitle) {
        if (list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                String item = (String) iter.next();
                LOG.logError(TAG, "No {0} in AndroidManifest.xml: {1}", resourceTitle, item);
            }
        }
    }
}
