/*
 * Shows one remote image as an ad, either as a banner inside a click-aware wrapper or as a
 * fullscreen interstitial. checkParameters reads the image URL, the interstitial flag and the show
 * time from the response data. getNewAd, precacheAd and precacheInterstitialAd then start an
 * ImageFetchTask whose ImageCallback reports back through a weak reference. For a banner the image
 * view exists before the fetch and the callback only fills it; for an interstitial the callback
 * builds and wraps the view, then either launches RentavikFullscreenActivity or keeps the view
 * until showPrecachedInterstitialAd. The static sImageAdaptor and ImageFullscreen.sIsShowing are
 * set in beforeLaunch and cleared in onActivityNotFound and destroy.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

public final class RentavikImageAdaptor extends AbstractRentavikAdaptor {

    static final String NETWORK_NAME = "rentavikImage";
    private ActivtyLauncher mActivityLauncher = null;
    private String mImageUrl;
    /**
     * True only when the response's interstitial flag equals 1; it picks the banner or
     * interstitial path in getAd, the callbacks and getAdType.
     */
    boolean mIsInterstitial;
    private Integer mInterstitialShowtime;
    /**
     * Banner image view, created by getAd for banners only; it stays null for interstitials and is
     * cleared by destroy.
     */
    ImageView mImage;
    /**
     * Wrapped interstitial view, stored by handleInterstitial so a precached ad can be launched
     * later by showPrecachedInterstitialAd.
     */
    View mInterstitialView;
    private ImageFetchTask mLoadImageTask;
    /**
     * Points at the adaptor whose interstitial is being launched, from beforeLaunch until
     * onActivityNotFound or destroy clears it.
     */
    static RentavikImageAdaptor sImageAdaptor;

    RentavikImageAdaptor(Context context, String viewID) {
        super(context, viewID);

        mTag = viewID + " RentavikImageAdaptor";

        SdCardWatchingService.startWatching(context);

        // The cache is initialised here because downloadImage later hands ImageCache.getInstance()
        // to every fetch.
        ImageCache.initCache(context);
    }
    
    @Override
    protected final void checkParameters(Map params) {
        super.checkParameters(params);
        mImageUrl = getResponseData().getImageUrl();
        Integer isInterstital = getResponseData().getIsInterstital();
        // A null flag or any value other than 1 gives a banner, so 0 and 2 both yield
        // mIsInterstitial false.
        mIsInterstitial = isInterstital != null && isInterstital == 1;

        // The URL is read first and then checked, so a response without an image URL is rejected
        // through Utils.checkNotNull before any fetch starts.
        Utils.checkNotNull(mImageUrl, "imageUrl can not be null");
        mInterstitialShowtime = getResponseData().getInterstitialShowtime();
        // A missing show time falls back to 15; getIntent passes this value to the fullscreen
        // activity.
        if (mInterstitialShowtime == null) {
            mInterstitialShowtime = Integer.valueOf(15);
        }
    }

    static final class ImageCallback extends DefaultRequestCallback {
        /**
         * A weak reference, so a pending fetch does not keep the adaptor reachable; results are
         * dropped once it is collected or destroyed.
         */
        private final WeakReference mAdaptor;
        boolean mIsInterstitial;
        /**
         * Both flags are copied from the adaptor when the request starts, and they decide which
         * branch the success handler takes.
         */
        boolean mIsPrecache;

        ImageCallback(RentavikImageAdaptor adaptor) {
            mAdaptor = new WeakReference(adaptor);
        }

        @Override
        public final void onFailUi(Object result) {
            onFailUi((Bitmap) result);
        }

        @Override
        public final void onSuccessUi(Object result) {
            onSuccessUi((Bitmap) result);
        }

        public void onSuccessUi(Bitmap bitmap) {
            final RentavikImageAdaptor adaptor = (RentavikImageAdaptor)mAdaptor.get();
            if (adaptor != null && !adaptor.isDestroyed()) {
                // The banner branch fills the mImage that getAd created before the fetch, then
                // reports didLoad with the interstitial flag false.
                if (!mIsInterstitial) {
                    final ImageView iv = adaptor.mImage;
                    iv.setAdjustViewBounds(true);
                    iv.setImageBitmap(bitmap);
                    adaptor.getAdaptorListener().didLoad(NETWORK_NAME, mIsInterstitial);
                    LOG.logInfo(
                            adaptor.mTag,
                            "Image fetched by url came from rentavik.");
                } else {
                    handleInterstitial(bitmap, mIsPrecache, adaptor);
                }
            }
        }

        public void onFailUi(Bitmap res) {
            final RentavikImageAdaptor adaptor = (RentavikImageAdaptor)mAdaptor.get();
            if (adaptor != null && !adaptor.isDestroyed()) {
                LOG.logError(
                        adaptor.mTag, 
                        "Image was not fetched. See log for details.");
                // Failure is reported with the same interstitial flag; no view is removed.
                adaptor.getAdaptorListener().failedToLoad(NETWORK_NAME, mIsInterstitial, "");
            }
        }

        private void setIsInterstitial(boolean isInterstitial) {
            mIsInterstitial = isInterstitial;
        }

        private void setPrecache(boolean isPrecache) {
            mIsPrecache = isPrecache;
        }
    }

    static void handleInterstitial(
            Bitmap bitmap, boolean isPrecache, RentavikImageAdaptor adaptor) {
        // The interstitial view is built only now, when the bitmap exists, and is wrapped so that
        // clicks are reported like a banner's.
        final ImageView iv = adaptor.createImageView();
        iv.setImageBitmap(bitmap);
        RentavikImageAdaptor.handleInterstitial(adaptor.wrapImageView(iv), isPrecache,
                adaptor);
    }

    static void handleInterstitial(
            View view, boolean isPrecache, RentavikImageAdaptor adaptor) {
        adaptor.mInterstitialView = view;
        // During precaching the ad is only reported as loaded; otherwise the activity is launched
        // at once.
        if (!isPrecache) {
            adaptor.launchActivity();
        } else {
            adaptor.getAdaptorListener().didLoad(NETWORK_NAME, true);
        }
    }

    @Override
    public final Intent getIntent() {
        final Intent intent = new Intent(
                getContext().getApplicationContext(), RentavikFullscreenActivity.class);
        intent.putExtra("imlementationIdKey", ImageFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("interstitialShowtime", mInterstitialShowtime);
        return intent;
    }

    @Override
    public final boolean isAllowedToLaunch() {
        // Returns false while another image interstitial has set ImageFullscreen.sIsShowing, which
        // beforeLaunch sets for this one.
        if (!ImageFullscreen.sIsShowing) {
            return true;
        }

        return false;
    }

    @Override
    public final void beforeLaunch() {
        // Makes this adaptor reachable through the static field while its fullscreen view is
        // showing.
        sImageAdaptor = this;
        ImageFullscreen.sIsShowing = true;
    }

    @Override
    public final void onActivityNotFound(String name) {
        // Undoes beforeLaunch so that later launches are allowed again.
        ImageFullscreen.sIsShowing = false;
        sImageAdaptor = null;
        super.onActivityNotFound(name);
    }

    @Override
    public final void onSuccesToLaunch() {
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    void launchActivity() {
        // Created once and reused for every later launch of this adaptor.
        if (mActivityLauncher == null) {
            mActivityLauncher = new ActivtyLauncher(this, getContext())
            .setNetworkName(NETWORK_NAME)
            .setTag(mTag);
        }
        mActivityLauncher.launchActivity();
    }

    /**
     * Wraps imageView to component's view
     * 
     * @param imageView
     * @return ad layout with injected imageView
     */
    private ViewGroup wrapImageView(ImageView imageView) {
        imageView.setFocusable(true);
        // The wrapper receives the listener, view id and network name, so clicks on the image are
        // attributed to this network.
        final ViewGroup adLayoutImpl = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), NETWORK_NAME);
        adLayoutImpl.addView(imageView);
        return adLayoutImpl;
    }

    /**
     * Use this method to obtain imageView instance that should be wrapped or used as interstitial.
     * 
     * @return ImageView instance
     */
    ImageView createImageView() {
        final ImageView iv = new ImageView(getContext());
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On a press the view is shifted 1 pixel right and down over 300 ms as touch
                // feedback; every action is consumed because true is returned.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: 
                        Animation animation = new TranslateAnimation(0, 1, 0, 1);
                        animation.setDuration(300);
                        view.startAnimation(animation);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        return iv;
    }

    @Override
    public final IRentavikAdaptor$RentavikAdType getAdType() {
        return mIsInterstitial ? IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE
                : IRentavikAdaptor$RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public final String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public final View getNewAd() {
        return getAd(false);
    }

    @Override
    public final View precacheAd() {
        return getAd(true);
    }

    @Override
    public final void precacheInterstitialAd() {
        // The callback is flagged as precache, so it stores the interstitial view and reports
        // didLoad instead of launching.
        downloadImage(true);
    }

    @Override
    public final void showPrecachedInterstitialAd() {
        // Relies on precacheInterstitialAd's fetch having completed, since it launches with the
        // view stored then.
        handleInterstitial(mInterstitialView, false, this);
    }

    /**
     * A banner gets its wrapper back immediately while the image loads; an interstitial returns
     * null and is delivered through the callback.
     */
    private View getAd(boolean isPrecache) {
        ViewGroup adLayoutImpl = null;
        if (!mIsInterstitial) { // only a banner gets its image view up front; an interstitial builds it once the image arrives
            mImage = createImageView();
            downloadImage(isPrecache);
            adLayoutImpl = wrapImageView(mImage);
        } else {
            downloadImage(isPrecache);
        }
        return adLayoutImpl;
    }

    private void downloadImage(boolean cachePrecache) {
        // Records the precache flag on the base adaptor before the request starts.
        setPrecacheRequest(cachePrecache);

        ImageCallback callback = new ImageCallback(this);
        callback.setIsInterstitial(mIsInterstitial);
        callback.setPrecache(cachePrecache);

        // Only the latest task is kept, so stop cancels the fetch from the most recent call.
        mLoadImageTask = new ImageFetchTask(mImageUrl, callback);
        mLoadImageTask.setCache(ImageCache.getInstance());

        Context context = getContext();
        // The scale comes from the device through Utils.getScale.
        mLoadImageTask.setScale(Utils.getScale(context));
        mLoadImageTask.execute();
    }

    public final boolean supports(String name) {
        // Accepts every name.
        return true;
    }

    @Override
    public final void stop() {
        super.stop();
        if (mLoadImageTask != null) {
            mLoadImageTask.cancel(true);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        // super.destroy makes pending callbacks see isDestroyed and drop their results; clearing
        // these fields releases the views and the static reference.
        mImage = null;
        mInterstitialView = null;
        sImageAdaptor = null;
    }
}
