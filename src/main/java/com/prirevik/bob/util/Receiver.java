/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer extra, splits it
 * into query parameters, and stores the four utm fields as one pipe-separated string under
 * InstallReferrer in the "User" shared preferences. The same intent is then handed to the Google
 * Analytics and Tapjoy receivers so they can record the referral as well. getInstallReferrer reads
 * the stored string back, or a default when nothing is stored. Other actions, and broadcasts with
 * no referrer extra, only produce a log line.
 */
package com.prirevik.bob.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.tapjoy.TapjoyReferralTracker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Receiver extends BroadcastReceiver {

    private static final String logTag = Receiver.class.getName();
    /**
     * When non-null, this source is prefixed to any utm_source and is also used in the default of
     * getInstallReferrer. As declared it is null, so neither happens.
     */
    private static final String fallbackSource = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getStringExtra("referrer");
        Log.i(logTag, "action: '" + intent.getAction() + "' referrer string: '" + referrerString + "'");

        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            if (referrerString != null) {
                referrerString = URLDecoder.decode(referrerString);
                Log.i(logTag, "decoded referrer string: " + referrerString);
                Map<String, String> parameters = parseQuery(referrerString);
                Log.i(logTag, "referrer map size: " + parameters.size());
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    Log.i(logTag, "referrer map key: '" + entry.getKey() + "' value: '" + entry.getValue() + "'");
                }

                String utm_source = parameters.get("utm_source");
                String utm_medium = parameters.get("utm_medium");
                String utm_term = parameters.get("utm_term");
                String utm_campaign = parameters.get("utm_campaign");

                if (fallbackSource != null) {
                    if (utm_source == null) {
                        utm_source = fallbackSource;
                    } else {
                        utm_source = fallbackSource + ":" + utm_source;
                    }
                }

                // Preferences are written only if at least one utm field was present; otherwise
                // any value stored earlier is left unchanged.
                if (utm_source != null || utm_medium != null
                        || utm_term != null || utm_campaign != null) {
                    SharedPreferences prefs = context.getSharedPreferences(
                            "User", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    utm_source = escapeField(utm_source);
                    utm_medium = escapeField(utm_medium);
                    utm_term = escapeField(utm_term);
                    utm_campaign = escapeField(utm_campaign);
                    // The order is campaign|source|medium|term. For example, source "ads" with no
                    // other fields gives "none|ads|none|none".
                    String referrerField = utm_campaign + "|" + utm_source + "|" + utm_medium + "|" + utm_term;
                    Log.i(logTag, "installRef: '" + referrerField + "'");
                    prefsEditor.putString("InstallReferrer", referrerField);
                    // commit writes synchronously, so the value is saved before the analytics
                    // receivers are called.
                    prefsEditor.commit();
                }

                // notify Google Analytics of the referral (intent) it listens
                // for.
                AnalyticsReceiver analyticsReceiver = new AnalyticsReceiver();
                analyticsReceiver.onReceive(context, intent);

                // notify Tapjoy of the referral (intent) it listens for.
                TapjoyReferralTracker tapjoyReceiver = new TapjoyReferralTracker();
                tapjoyReceiver.onReceive(context, intent);
            }
        }
    }

    /**
     * Backslashes are doubled before each pipe becomes \p, so a literal "\p" in the input (stored
     * as "\\p") stays distinct from an escaped pipe. Null or empty input becomes "none".
     */
    private static String escapeField(String eString) {
        if (eString == null) {
            return "none";
        }

        eString = eString.replace("\\", "\\\\");
        eString = eString.replace("|", "\\p");

        if (eString.length() == 0) {
            return "none";
        }

        return eString;
    }

    private static Map<String, String> parseQuery(String referrerString) {
        String[] parameters = referrerString.split("&");

        Map<String, String> retMap = new HashMap<String, String>();
        for (String parameter : parameters) {
            String keyValue[] = parameter.split("=");
            // Skips any pair that is not exactly key=value and keeps the later pairs;
            // "a=1&b&c=3" keeps a and c.
            if (keyValue.length != 2) {
                continue;
            }
            retMap.put(keyValue[0], keyValue[1]);
        }
        return retMap;
    }

    public static String getInstallReferrer(SharedPreferences prefs) {
        // With fallbackSource null, the default is the empty string, so callers get "" until a
        // referrer has been stored.
        return prefs.getString("InstallReferrer", fallbackSource != null ? "none|" + fallbackSource + "|none|none" : "");
    }
}
