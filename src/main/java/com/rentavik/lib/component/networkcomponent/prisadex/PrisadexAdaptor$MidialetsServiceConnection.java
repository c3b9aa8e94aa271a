/*
 * Keeps the AdManagerService taken from the bound Prisadex service's binder, so adaptor code can
 * reach it through getService.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.AdManagerService$AdBinder;

class PrisadexAdaptor$MidialetsServiceConnection implements ServiceConnection {

    private AdManagerService mService;
    private final String mLogTag;

    PrisadexAdaptor$MidialetsServiceConnection(String logtag) {
        mLogTag = logtag;
    }

    public void onServiceDisconnected(ComponentName name) {
        // getService returns null from here until the next connect, and
        // PrisadexAdaptor.invokeServiceMethod checks for that.
        mService = null;
        PrisadexAdaptor.LOG.logDebug(mLogTag, "Disconnected from Prisadex service.");
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be an AdManagerService$AdBinder or the cast throws ClassCastException.
        mService = ((AdManagerService$AdBinder) binder).getService();
        PrisadexAdaptor.LOG.logDebug(mLogTag, "Connected to Prisadex service.");
    }

    AdManagerService getService() {
        return mService;
    }
}
