/*
 * Detects whether the debug app's content provider has a profile for this package and primary
 * host, then loads logging and server overrides and a pub/zone mapping from it. setRentavikView
 * must run first, because it sets the context and seeds sServerOverride. Detection runs once per
 * process. onShowActivity reloads settings only after onHideActivity marks them stale, and
 * refreshes the mapping on every show; setViewId also refreshes the mapping. Every query is
 * skipped while sDebugAppID is -1.
 */
package com.rentavik.lib.debugging;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.feature.debug.IDebugBridge;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Bridge to the RentavikDebug app's content provider. Detection, logging and server override are
 * static and shared by every bridge in the process; ids and mapping are per instance.
 */
public class RentavikDebugBridge implements IDebugBridge {

    /** Debug app id, -1 if the debug app is not installed. */
    private static int sDebugAppID = -1;

    /** Whether the debug app was checked for existence. */
    private static boolean sDebugAppChecked = false;

    /** DefaultLogger. */
    private static LoggerExt sLog;

    /** Current mapping. */
    private Mapping mDebugMapping;

    /** Unmapped Pub Id. */
    private String mUnmappedPub;

    /** Unmapped Zone Id. */
    private String mUnmappedZone;

    /** View id. */
    private String mViewId;

    /** Context. */
    private Context mContext;

    /** Rentavik View. */
    private RentavikView mRentavikView;

    /** do we update settings from Db. */
    private static boolean sUpdateSettings = true;

    /** override logging. */
    private static boolean sOverrideLogging = false;

    /** override server. */
    private static String sServerOverride;

    /**
     * Check if RentavikDebug app is installed.
     */
    private void checkRentavikDebugApp(final String viewId) {
        // The flag is set before the query, so a failed or empty lookup is never retried and
        // sDebugAppID stays -1 for the life of the process.
        sDebugAppChecked = true;
        sDebugAppID = -1;

        // getRentavikDebugSettings logs through sLog, which is safe because it only runs once this
        // method has found a real id.
        sLog = LoggerExt.getInstance();

        try {
            // The URI carries both the package name and the current primary host, so the id found
            // belongs to that package and server pair.
            Uri curUri = Uri
                    .parse("content://com.rentavik.debug.RentavikDebugContentProvider/containsprofile?package="
                            + mContext.getPackageName()
                            + "&server="+UriConstants.getInstance().getPrimaryHost());

            ContentResolver cr = mContext.getContentResolver();
            Cursor curCur = null;

            curCur = cr.query(curUri, null, null, null, null);

            if (curCur != null) {
                boolean hasRow = curCur.moveToFirst();
                int colIndex = curCur.getColumnIndex("AppID");

                // Only the first row is read. An empty result or a missing AppID column (index -1)
                // leaves the id at -1.
                if (hasRow && colIndex >= 0) {
                    sDebugAppID = curCur.getInt(colIndex);
                }
                curCur.close();
            }
        }
        catch (Exception e) {
            // Any exception from parsing or querying disables every later debug query.
            sDebugAppID = -1;
            sLog.logError(viewId, "Error checking debug app installed.");
            sLog.logThrowable(viewId, e);
        }

    }

    /**
     * Get global settings from Rentavik Debug app.
     */
    private static GlobalSettings getGlobalSettings(Context context) {
        // With no cursor or no row, mLogAll keeps its default of false.
        GlobalSettings settings = new GlobalSettings();
        Uri curUri = Uri
                .parse("content://com.rentavik.debug.RentavikDebugContentProvider/getglobalsettings");

        ContentResolver cr = context.getContentResolver();
        Cursor curCur = null;

        curCur = cr.query(curUri, null, null, null, null);
        if (curCur != null) {
            // On a new cursor, moveToNext lands on the first row; any later rows are ignored.
            if (curCur.moveToNext()) {
                int colIndex = curCur.getColumnIndex("LogAll");
                settings.mLogAll = (curCur.getInt(colIndex) != 0);
            }
            curCur.close();

        }
        return settings;
    }

    /**
     * Get per app settings from Rentavik Debug app.
     */
    private static AppSettings getAppSettings(Context context) {
        AppSettings settings = new AppSettings();
        Uri curUri = Uri
                .parse("content://com.rentavik.debug.RentavikDebugContentProvider/getlogging?appid="
                        + sDebugAppID);

        ContentResolver cr = context.getContentResolver();
        Cursor curCur = null;

        // The per-app lookup uses the id found at detection. With no row, mLog stays false.
        curCur = cr.query(curUri, null, null, null, null);
        if (curCur != null) {
            if (curCur.moveToNext()) {
                int colIndex = curCur.getColumnIndex("Logging");
                settings.mLog = (curCur.getInt(colIndex) != 0);
            }
            curCur.close();
        }
        return settings;
    }

    /**
     * Get per config settings from Rentavik Debug app.
     */
    private static ConfigSettings getConfigSettings(Context context) {
        ConfigSettings settings = new ConfigSettings();
        Uri curUri = Uri
                .parse("content://com.rentavik.debug.RentavikDebugContentProvider/getactiveconfig?appid="
                        + sDebugAppID);

        ContentResolver cr = context.getContentResolver();
        Cursor curCur = null;

        curCur = cr.query(curUri, null, null, null, null);
        if (curCur != null) {
            if (curCur.moveToNext()) {
                // With no row, mServer stays null, and the server override step is skipped.
                int serverIndex = curCur.getColumnIndex("Server");
                settings.mServer = curCur.getString(serverIndex);
            }
            curCur.close();
        }

        return settings;
    }

    /**
     * Load logging and server settings from Rentavik Debug app.
     */
    @SuppressWarnings("rawtypes")
    private static void getRentavikDebugSettings(Context context,
            final String viewId) {
        // All three queries use the id found by checkRentavikDebugApp; nothing is loaded while it
        // is -1.
        if (sDebugAppID != -1) {
            GlobalSettings global = getGlobalSettings(context);
            AppSettings app = getAppSettings(context);
            ConfigSettings config = getConfigSettings(context);

            // Logging is overridden if either the global or the per-app flag is set, for example
            // LogAll 0 and Logging 1 gives true. When both are false, the log level is left as it
            // is.
            sOverrideLogging = global.mLogAll || app.mLog;
            if (sOverrideLogging) {
                LoggerExt.setLogLevel(Log.DEBUG);
            }

            // compareToIgnoreCase throws on a null argument, so setRentavikView must have set
            // sServerOverride before this runs.
            if ((config.mServer != null)
                    && (config.mServer.compareToIgnoreCase(sServerOverride) != 0)) {
                // A value that matches the current one, ignoring case, keeps the current host;
                // only a different server replaces it.
                sServerOverride = config.mServer;

                // Override the server.
                try {
                    // Uses reflection to write the new host into UriConstants' mPrimaryHost field;
                    // setAccessible allows the write even if that field is not public.
                    Class cls = Class
                            .forName("com.rentavik.lib.constants.UriConstants");

                    // get the field
                    Field field = cls.getDeclaredField("mPrimaryHost");

                    field.setAccessible(true);
                    
                    // Set the value on the field
                    field.set(cls, sServerOverride);
                } catch (Exception e) {
                    // sServerOverride already holds the new value here, so getServer reports it
                    // even when the reflective write failed.
                    sLog.logInfo(viewId, "Error setting the server requested by RentavikDebug.");
                }

            }
        }
    }

    /**
     * Update Mapping.
     */
    private void updateMapping() {
        // The mapping is cleared first, so a missing row leaves getMapping returning null instead
        // of a stale mapping.
        mDebugMapping = null;
        if (sDebugAppID != -1) {
	        // The query is keyed by app id plus the unmapped pub, zone and view. Values are joined
	        // as plain text, so an id that was never set appears as "null".
	        Uri curUri = Uri
	                .parse("content://com.rentavik.debug.RentavikDebugContentProvider/getzonemapping?appid="
	                        + sDebugAppID
	                        + "&pubid="
	                        + mUnmappedPub
	                        + "&zoneid="
	                        + mUnmappedZone
	                        + "&viewid="
	                        + mViewId);
	
	        ContentResolver cr = mContext.getContentResolver();
	        Cursor curCur = null;
	
	        curCur = cr.query(curUri, null, null, null, null);
	        if (curCur != null) {
	
	            int zoneindex = curCur.getColumnIndex("MappedZoneID");
	            int pubindex = curCur.getColumnIndex("MappedPubID");
	
	            if (curCur.moveToNext()) {
	                String mappedpubid = curCur.getString(pubindex);
	                String mappedzoneid = curCur.getString(zoneindex);
	
	                // The mapping keeps the unmapped ids next to the mapped ones, so callers can
	                // see both.
	                mDebugMapping = new Mapping(mUnmappedPub, mUnmappedZone,
	                        mappedpubid, mappedzoneid, mViewId);
	            }
	            curCur.close();
	        }
        }
    }


    @Override
    public void destroy() {
        // Only this instance's context is dropped; the static detection and override state stays
        // for later bridges.
        mContext = null;
    }

    @Override
    public void setRentavikView(RentavikView rentavikView) {
        mRentavikView = rentavikView;
        mContext = mRentavikView.getContext().getApplicationContext();
        
        // Resets the override to the current primary host on every attach, which also gives the
        // case-insensitive comparison in getRentavikDebugSettings a non-null value.
        sServerOverride = UriConstants.getInstance().getPrimaryHost();
        
        mDebugMapping = null;
        // The per-view ids are cleared, so the caller must set the pub, zone and view again after
        // attaching.
        mViewId = null;
        mUnmappedPub = null;
        mUnmappedZone = null;

        // check if we installed.
        synchronized (this) {
	        // The static flag limits detection to the first attach in the process.
	        if (!sDebugAppChecked) {
	            checkRentavikDebugApp(mRentavikView.getRentavikViewId());
	        }
        }
    }

    @Override
    public void onHideActivity() {
        // will need to check settings next time.
        sUpdateSettings = true;
    }

    @Override
    public void onShowActivity() {
        if (sDebugAppID != -1) {
            // sUpdateSettings starts true, so the first show loads settings; after that, only a
            // hide triggers a reload.
            if (sUpdateSettings) {
                // mViewId is used only as the log tag for errors.
                getRentavikDebugSettings(mContext, mViewId);
                sUpdateSettings = false;
            }
            updateMapping();
        }
    }

    @Override
    public void setZoneId(final String zoneId) {
        mUnmappedZone = zoneId;
    }

    @Override
    public void setPubId(final String pubId) {
        mUnmappedPub = pubId;
    }

    @Override
    public void setViewId(final String viewId) {
        mViewId = viewId;
        // The mapping is rebuilt from the pub and zone set so far, so setPubId and setZoneId must
        // come before setViewId for this lookup to use them.
        if (sDebugAppID!=-1) {
	            updateMapping();
        }
    }

    @Override
    public Mapping getMapping(final Map chainedRequestParameterMap) {
        // Returns the cached result of the last updateMapping, or null.
        return mDebugMapping;
    }

    @Override
    public boolean isLoggingOverridden() {
        return sOverrideLogging;
    }

	@Override
	public String getServer() {
		// Holds the primary host from setRentavikView, or the debug app's server once settings
		// have loaded.
		return sServerOverride;
	}

}
