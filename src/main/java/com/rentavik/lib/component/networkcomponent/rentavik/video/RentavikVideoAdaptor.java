/*
 * Shows an interstitial video ad from the ad response by launching RentavikFullscreenActivity
 * rather than returning a View. checkParameters reads the video URL and the skip-button delay.
 * supports() and getNewAd() swap mVideoUrl for a local file path when the video is already cached,
 * and supports() starts a download when precaching finds no cached copy. Playback sets
 * mPlayFromCache and hands this adaptor to ActivtyLauncher. Through the launcher callbacks, this
 * adaptor supplies the launch guard, the intent, and a pre-launch hook that stores player params
 * under mVideoUrl. VideoFullscreen.sIsShowingVideoNow is a static flag that allows only one video
 * at a time.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptor$AdaptorAction;
import com.rentavik.lib.component.IRentavikAdaptor$RentavikAdType;
import com.rentavik.lib.component.activitylauncher.ActivtyLauncher;
import com.rentavik.lib.component.activitylauncher.IActivityLauncherSource;
import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.service.SdCardWatchingService;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Adapter for Rentavik video.
 */
public final class RentavikVideoAdaptor extends AbstractRentavikAdaptor {
    /** The name of network */
    static final String NETWORK_NAME = "rentavikVideo";

    /** Caching service */
    private VideoCache mVideoCache;

    /** Video URL */
    String mVideoUrl;

    /**
     * Delay for the skip button, sent as the "showCloseAfter" extra; it comes from the response or
     * defaults to 4000.
     */
    private Integer mShowCloseAfter;

    /**
     * Set by play() and read later in beforeLaunch(), because the launcher callbacks take no
     * arguments.
     */
    private boolean mPlayFromCache;

    /**
     * Constructs an adaptor, uses incoming parameters and
     * default values.
     *
     * @param context {@link Context}
     * @param id the id of Rentavik ad
     */
    public RentavikVideoAdaptor(Context context, String id) {
        super(context, id);
        mTag = id + " VideoAdaptor";
        // The cache is initialised before getInstance() is called, so the instance fetched on the
        // next line exists.
        SdCardWatchingService.startWatching(context);
        VideoCache.initCache(context);
        mVideoCache = VideoCache.getInstance();
    }

    @Override
    protected final void checkParameters(Map aParameters) {
        super.checkParameters(aParameters);

        ResponseBean.ResponseData response = getResponseData();

        mVideoUrl = response.getVideoUrl();
        mShowCloseAfter = response.getSkipButtonActivationTime();

        // A response without an activation time gets the default, for example null becomes 4000.
        if(mShowCloseAfter == null) {
            mShowCloseAfter = 4000;
        }

        // mVideoUrl is already assigned at this point, but a null or empty value rejects the whole
        // parameter set.
        if ((mVideoUrl == null) || (mVideoUrl.length() == 0)) {
            throw new IllegalArgumentException("video url can not be null");
        }
    }

    @Override
    public View precacheAd() {
        // Video is shown in a separate activity, so there is no view to precache.
        return null;
    }

    @Override
    public IRentavikAdaptor$RentavikAdType getAdType() {
        return IRentavikAdaptor$RentavikAdType.INTERSTITIAL_AD_TYPE;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public View getNewAd() {
        // On a cache hit, the local path replaces the remote URL. The params key and the intent
        // extra then both point at the file.
        final String filePath = mVideoCache.hasFileInCache(mVideoUrl);
        final boolean playFromCache;
        if (filePath != null) {
            playFromCache = true;
            mVideoUrl = filePath;
        } else {
            playFromCache = false;
        }

        play(playFromCache);

        return null;
    }

    @Override
    public void precacheInterstitialAd() {
        // Load is reported at once; the actual download is started in supports().
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    @Override
    public void showPrecachedInterstitialAd() {
        // Marks the player as prepared, using whatever mVideoUrl supports() last set.
        play(true);
    }

    /**
     * Closes the player when the user skips the video.
     */
    void skipVideo() {
        // The activity is held weakly, so the reference may be null or already cleared. In either
        // case nothing is finished.
        final WeakReference activityReference = RentavikFullscreenActivity.sActiveActivity;
        final android.app.Activity activity =
                activityReference != null ? (android.app.Activity) activityReference.get() : null;
        if (activity != null) {
            activity.finish();
        }
    }

    private void play(boolean playFromCache) {
        mPlayFromCache = playFromCache;

        // Passes this adaptor as the launch source, so the overridden callbacks below drive the
        // launch.
        showActivity(getContext(), mTag, this);
    }

    private VideoPlayerParams createParametersObject(boolean cachedAvailable) {
        final VideoPlayerParams params = new VideoPlayerParams();

        // A weak reference keeps the statically stored params from holding this adaptor alive.
        params.mComponent = new WeakReference<>(this);
        params.mIsPrepared = cachedAvailable;

        final ResponseBean.ResponseData data =
                getResponseData();

        // Callback lists for the middle and end of the video, taken from the response.
        params.mMiddleVideoCallback = data.getValidCbmArray();
        params.mEndVideoCallback = data.getValidCbeArray();

        return params;
    }

    @Override
    public Intent getIntent() {
        final Intent intent = new Intent(getContext().getApplicationContext(),
                RentavikFullscreenActivity.class);

        intent.putExtra("imlementationIdKey",
                VideoFullscreen.IMPLEMENTATION_ID);
        intent.putExtra("videoUrl", mVideoUrl);
        // The hide delay is fixed at 5000, while the show delay comes from the response.
        intent.putExtra("hideCloseAfter", 5000);
        intent.putExtra("showCloseAfter", mShowCloseAfter);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        return intent;
    }

    @Override
    public boolean isAllowedToLaunch() {
        // Blocks a second launch while any video is marked as showing.
        return !VideoFullscreen.sIsShowingVideoNow;
    }

    @Override
    public void beforeLaunch() {
        // The flag is raised before launch and cleared in onActivityNotFound() if no activity can
        // be started.
        VideoFullscreen.sIsShowingVideoNow = true;

        final VideoPlayerParams videoParams =
                createParametersObject(mPlayFromCache);

        // Stored under the same mVideoUrl that getIntent() puts in the "videoUrl" extra, so both
        // refer to one key.
        RentavikVideoPlayerConfiguration.setVideoPlayerParams(
                mVideoUrl, videoParams);

        // didLoad is reported here as well, which also covers the non-precached getNewAd() path.
        getAdaptorListener().didLoad(NETWORK_NAME, true);
    }

    @Override
    public void onActivityNotFound(String error) {
        VideoFullscreen.sIsShowingVideoNow = false;
    }

    /**
     * Runs a RentavikFullscreenActivity to show video.<br/>
     * In case the activity is not found an error message is logged.
     *
     * @param context {@link Context}
     * @param videoUrl string which represent url link on video
     * @param params params for {@link VideoPlayerParams}
     * @param adTag id of Rentavik ad
     *
     * @return false if case of exceptions true otherwise
     */
    public static boolean showActivity(Context context, String videoUrl,
            VideoPlayerParams params, String adTag) {
        // Standalone variant that takes params directly, sends no "showCloseAfter" extra, and
        // returns false when the activity is not declared.
        boolean toRet = true;
        try {
            VideoFullscreen.sIsShowingVideoNow = true;
            RentavikVideoPlayerConfiguration.setVideoPlayerParams(videoUrl, params);
            final Intent intent = new Intent(
                    context.getApplicationContext(),
                    RentavikFullscreenActivity.class);
            intent.putExtra("imlementationIdKey",
                    VideoFullscreen.IMPLEMENTATION_ID);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("hideCloseAfter", 5000);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.startActivity(intent);
        } catch (ActivityNotFoundException nfe) {
            // Clears the flag so a failed start does not block later videos.
            VideoFullscreen.sIsShowingVideoNow = false;
            LOG.logError(adTag, "Cannot load Rentavik video player. "
                    + "Did you add com.rentavik.lib.component.networkcomponent.rentavik"
                    + ".RentavikFullscreenActivity activity to your manifest file?");
            toRet = false;
        }
        return toRet;
    }

    /**
     * Run {@link RentavikFullscreenActivity} activity to show ad.
     *
     * @param context {@link Context}
     * @param tag Rentavik id
     * @param provider {@link IActivityLauncherSource}
     */
    static void showActivity(Context context, String tag,
            IActivityLauncherSource provider) {
        new ActivtyLauncher(provider, context).
            setNetworkName(NETWORK_NAME).
            setTag(tag)
            .launchActivity();
    }

    @Override
    public boolean supports(String action) {
        // Example: with no cached copy and the PRECACHE_INTERSTITIAL code, a download starts and
        // false is returned. Any other action still returns true. A cached copy rewrites mVideoUrl
        // to the local path.
        final String filePath = mVideoCache.hasFileInCache(mVideoUrl);
        if (filePath == null) {
            if (action.equals(IRentavikAdaptor$AdaptorAction.PRECACHE_INTERSTITIAL.getCode())) {
                mVideoCache.cacheVideo(mVideoUrl);
                return false;
            }
        } else {
            mVideoUrl = filePath;
        }
        return true;
    }
}
