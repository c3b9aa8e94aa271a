/*
 * Reacts to Prisadex AdManager sync events for a PrisadexAdaptor and prepares the current banner
 * when a sync completes. All references are weak. PrisadexAdaptor.setSyncListener calls
 * setBannerView and setLifecycleAdaptor before registering the listener, because onSyncComplete
 * dereferences both reference fields.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import com.prisadex.advertising.AdManager$SyncListener;
import com.prisadex.advertising.BannerAdView;

import java.lang.ref.WeakReference;

class PrisadexAdaptor$SynchronizationListener implements AdManager$SyncListener {

    private final WeakReference mAdaptor;
    /**
     * Replaced on every getNewAd, since the adaptor reuses one listener across ads.
     */
    private WeakReference mLifecycleAdaptor;
    private WeakReference mBannerView;
    private static final String LOG_TAG = "PrisadexSynchronizationListener";

    PrisadexAdaptor$SynchronizationListener(PrisadexAdaptor adaptor) {
        mAdaptor = new WeakReference(adaptor);
    }

    public void onSyncStarted() {
        PrisadexAdaptor adaptor = (PrisadexAdaptor) mAdaptor.get();
        if (adaptor == null) {
            PrisadexAdaptor.LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
        } else {
            PrisadexAdaptor.LOG.logDebug(adaptor.mTag, "onSyncStarted");
        }
    }

    public void onSyncFailed(int reason) {
        PrisadexAdaptor adaptor = (PrisadexAdaptor) mAdaptor.get();
        if (adaptor == null) {
            PrisadexAdaptor.LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
        } else {
            PrisadexAdaptor.LOG.logDebug(adaptor.mTag, "onSyncFailed");
        }
    }

    public void onSyncComplete() {
        PrisadexAdaptor adaptor = (PrisadexAdaptor) mAdaptor.get();
        BannerAdView bannerView = (BannerAdView) mBannerView.get();
        PrisadexLifecycleAdaptor lifecycleAdaptor = (PrisadexLifecycleAdaptor) mLifecycleAdaptor.get();

        // The banner is prepared only while the adaptor, the banner and the lifecycle adaptor are
        // all still reachable.
        if ((adaptor == null) || (bannerView == null) || (lifecycleAdaptor == null)) {
            PrisadexAdaptor.LOG.logDebug(LOG_TAG, "Prisadex adaptor was collected by GC.");
            return;
        }

        PrisadexAdaptor.LOG.logDebug(adaptor.mTag, "onSyncComplete");
        bannerView.prepare();
    }

    final void setLifecycleAdaptor(PrisadexLifecycleAdaptor lifecycleAdaptor) {
        mLifecycleAdaptor = new WeakReference(lifecycleAdaptor);
    }

    final void setBannerView(BannerAdView bannerView) {
        mBannerView = new WeakReference(bannerView);
    }
}
