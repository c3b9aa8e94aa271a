/*
 * Runs as a SafeAsyncTask that keeps the image URL as its host. In the background step it returns
 * null when offline; otherwise it reads the bitmap from the cache if one is set, or downloads it,
 * and then scales it by mScale. onPostExecute restores the thread name and reports a non-null
 * bitmap as UI success and null as UI failure.
 */
package com.rentavik.lib.network.request;

import android.graphics.Bitmap;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.persistance.IResourse;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.rentavik.lib.util.Utils$DebugWrapper;

/**
 * Fetches image from server or cache and passes it to callback.
 */
public class ImageFetchTask extends SafeAsyncTask {

    private static final String TAG = ImageFetchTask.class.getSimpleName();
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final IRequestCallback mCallback;
    private final Utils$DebugWrapper mDebugger;
    private IResourse mCache;
    private float mScale = 1.0F;

    public ImageFetchTask(final String url, final IRequestCallback callback) {
        // Because the worker thread is not yet known at construction, this only stores the URL.
        setHost(url);
        mCallback = callback;
        mDebugger = Utils$DebugWrapper.getDebugger(TAG);
    }

    @Override
    protected Object doInBackground(final Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, Void[].class));
    }

    @Override
    protected Bitmap doInBackground(final Void... param) {
        // Must run first: it records the worker thread that the super call in onPostExecute later
        // renames.
        super.doInBackground(param);
        Bitmap result;
        if (!RequestManager.isOnline()) {
            result = null;
        } else {

            if (Constants.IS_DEBUG_MODE) {
                LOG.logDebug(TAG, "Memory state before loading image:");
                mDebugger.logAll();
            }

            if (mCache != null) {
                // The cache is keyed by URL, and there is no download fallback here, so a cache
                // miss yields null and then onFailUi.
                result = (Bitmap)mCache.getResource(getHost());
                result = scaleImage(result);
            } else {
                result = scaleImage(Utils.getBitmapByUrl(getHost()));
            }
        }
        return result;

    }

    private Bitmap scaleImage(final Bitmap newImage) {
        Bitmap bmpAd = newImage;
        if (bmpAd != null) {
            // For example, mScale 0.5 on 301x200 gives 150x100 because of int truncation. A scale
            // that makes either side 0 causes createScaledBitmap to throw
            // IllegalArgumentException.
            bmpAd = Bitmap.createScaledBitmap(bmpAd, (int)(mScale * bmpAd.getWidth()), (int)(mScale * bmpAd.getHeight()), true);
        }
        return bmpAd;
    }

    @Override
    protected void onPostExecute(final Object result) {
        onPostExecute((Bitmap) result);
    }

    protected void onPostExecute(final Bitmap result) {
        // The super call needs the worker thread recorded in doInBackground; without it, it throws
        // NullPointerException.
        super.onPostExecute(result);

        if (Constants.IS_DEBUG_MODE) {
            LOG.logDebug(TAG, "Memory state after loading image:");
            mDebugger.logAll();
        }

        if (mCallback != null) {
            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                mCallback.onFailUi(null);
            }
        }
    }

    public void setCache(final IResourse cache) {
        mCache = cache;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(final float scale) {
        mScale = scale;
    }
}
