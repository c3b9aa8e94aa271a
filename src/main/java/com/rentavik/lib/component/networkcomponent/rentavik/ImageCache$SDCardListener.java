package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.service.SdCardWatchingService.IWatcherNotificator;

import java.lang.ref.WeakReference;

final class ImageCache$SDCardListener implements IWatcherNotificator {

    /**
     * A weak reference, so the listener does not keep the context alive. Once it is collected,
     * initCacheDir receives null and changes nothing.
     */
    private final WeakReference mAppContext;

    ImageCache$SDCardListener(Context appContext) {
        mAppContext = new WeakReference(appContext);
    }

    @Override
    public final void notifySdCardStateChanged(boolean sdCardState) {
        // Holding ImageCache.LOCK keeps the directory from changing in the middle of a getBitmap
        // or clearCache.
        synchronized (ImageCache.LOCK) {
            ImageCache.initCacheDir(sdCardState, (Context) mAppContext.get());
        }
    }

}
