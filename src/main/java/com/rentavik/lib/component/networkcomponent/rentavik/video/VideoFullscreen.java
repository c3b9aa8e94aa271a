/*
 * Plays one video fullscreen inside a host activity that calls these
 * RentavikFullscreenActivity$IFullscreenView hooks, with a bottom toolbar holding a visit button
 * and a delayed skip button. onCreate reads the URL from the intent extras and takes that URL's
 * VideoPlayerParams from RentavikVideoPlayerConfiguration, removing them as it does. It then
 * builds a VideoView and the toolbar. For videos not marked prepared, it also shows a loading
 * dialog and arms a 10-second watchdog that finishes the activity. MediaPlayer callbacks stop the
 * watchdog, start the VideoTracker and finish the activity on completion or error. Once the
 * watchdog fires, mIsTimedOut turns these callbacks into no-ops.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity$IFullscreenView;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public final class VideoFullscreen implements OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, RentavikFullscreenActivity$IFullscreenView {
    public static final Integer IMPLEMENTATION_ID = 3;
    /**
     * Intent extra key for the video path; the same string is the key under which the
     * VideoPlayerParams are looked up.
     */
    static final String VIDEO_URL = "videoUrl";
    /**
     * Extra key read into mHideCloseAfter, the delay in ms after which showToolbar slides the
     * toolbar down again.
     */
    static final String HIDE_CLOSE_AFTER = "hideCloseAfter";
    /**
     * Extra key for the delay in ms before the skip button turns visible.
     */
    static final String SHOW_CLOSE_AFTER = "showCloseAfter";
    /**
     * Height before scaling; init multiplies it by Utils.getScale, so a scale of 2.0 gives 48 ×
     * 2.0 = 96 px.
     */
    private static final int TOOLBAR_HEIGHT = 48;
    private static final String TAG = "VideoPlayerActivity";
    /**
     * Watchdog delay in ms for videos not marked prepared; if onPrepared has not removed it by
     * then, mTimeout finishes the activity.
     */
    private static final int TIMEOUT_TO_LOAD = 10000;
    static final LoggerExt LOG = LoggerExt.getInstance();

    Activity mActivity;
    VideoPlayerParams mParams;
    ImageView mCloseButton;
    RelativeLayout mToolbar;

    /**
     * Set true one second after onPrepared, and false on skip or in onDestroy; being static, it is
     * shared by all instances.
     */
    public static volatile boolean sIsShowingVideoNow;

    /**
     * Used when the HIDE_CLOSE_AFTER extra is absent.
     */
    private int mHideCloseAfter = 7000;
    private ProgressDialog mDialog;
    private FrameLayout mRoot;
    private String mUrl;
    private ImageView mMoreButton;
    private Handler mHandler;
    private VideoTracker mProgressWatcher;
    private VideoView mVideo;
    private Integer mShowCloseAfter;

    /**
     * Watchdog body: it sets the timeout flag before anything else so that late onPrepared,
     * onCompletion and onError calls are ignored, then drops the dialog and finishes; any
     * exception is only logged.
     */
    private final Runnable mTimeout = new Runnable() {

        @Override
        public void run() {
            LOG.logDebug(TAG, "Video loading timed out! Closing video...");
            mIsTimedOut = true;
            try {
                closeLoadingDialog();
                mActivity.finish();
            } catch (Exception e) {
                LOG.logError(TAG, Log.getStackTraceString(e));

            }
        }

    };

    private int mToolBarHeight;

    private float mScaleFactor;

    /**
     * True between resume and pause; the delayed toolbar show posted in onPrepared checks it so
     * the toolbar is not raised while paused.
     */
    volatile boolean mIsShowing;
    /**
     * True while the toolbar is up; the visit button counts as an ad click only in this state, and
     * the hide runnable checks it.
     */
    volatile boolean mIsToolbarShowing;

    volatile boolean mIsTimedOut;

    public VideoFullscreen() {
        super();
    }



    @Override
    public boolean onKey(Activity activity,final int keyCode,final KeyEvent keyEvent) {
        return false;
    }

    @Override
    public View onCreate(final Bundle savedInstanceState,final Activity activity) {
        // Returns null when the intent has no extras or no params exist for its URL; the
        // FrameLayout and VideoView are created before that check, so mVideo is set even then.
        mActivity = activity;
        FrameLayout result = null;
        mRoot = new FrameLayout(mActivity);
        mVideo = new VideoView(mActivity);

        if (isValidActvityState()) {

            // init must run first, because watch, the prepared check below and the tracker all
            // read mParams, which init fetches.
            init();
            watch();
            mIsShowing = true;

            // Precached videos get neither the dialog nor the watchdog; this matches the
            // mIsPrepared check in watch.
            if (!mParams.mIsPrepared) {
                createLoadingDialog();
            }

            mVideo.setId(4);
            mVideo.setKeepScreenOn(true);
            mVideo.requestFocus();
            mVideo.setOnCompletionListener(this);
            mVideo.setOnPreparedListener(this);
            mVideo.setVideoPath(mUrl);
            mVideo.setOnErrorListener(this);
            mRoot.addView(mVideo,new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                            Gravity.CENTER));
            result = mRoot;
            // Built after the video is added so the toolbar sits above it in the FrameLayout.
            createToolBar();

        }
        return result;
    }

    /**
     * Checks only that the intent carries extras and that params are registered for its videoUrl.
     * init fetches them again and then removes them, so a registered entry serves one onCreate.
     */
    private boolean isValidActvityState() {
        boolean result = true;
        final Intent intent = mActivity.getIntent();
        if (intent == null || intent.getExtras() == null) {
            LOG.logWarning(TAG, "Intent is NULL or extras are NULL");
            return false;
        }
        final String url = intent.getExtras().getString(VIDEO_URL);
        final VideoPlayerParams videoPlayerParams = RentavikVideoPlayerConfiguration.getVideoPlayerParams(url);
        if (videoPlayerParams == null) {
            LOG.logWarning(TAG,"No video parameters for url: " + url);
            result = false;
        }
        return result;
    }


    private void init() {
        mScaleFactor = Utils.getScale(mActivity);
        mToolBarHeight = (int) (mScaleFactor * TOOLBAR_HEIGHT);
        mHandler = new Handler(mActivity.getMainLooper());
        final Bundle extras = mActivity.getIntent().getExtras();
        mUrl = extras.getString(VIDEO_URL);
        // Falls back to the 7000 ms default when the extra is missing.
        mHideCloseAfter = extras.getInt(HIDE_CLOSE_AFTER,mHideCloseAfter);

        mParams = RentavikVideoPlayerConfiguration.getVideoPlayerParams(mUrl);
        // The tracker polls mVideo, so the VideoView must already exist when init runs; onCreate
        // creates it first.
        mProgressWatcher = new VideoTracker(mVideo,mParams.mMiddleVideoCallback);

        // Bundle.getInt returns 0 for a missing key, so without this extra the skip button is
        // posted to appear with no delay.
        mShowCloseAfter = extras.getInt(SHOW_CLOSE_AFTER);

        // After removal a later lookup for the same URL returns null, and isValidActvityState
        // would reject it.
        RentavikVideoPlayerConfiguration.removeVideoPlayerParams(mUrl);

    }


    private void watch() {
        if (!mParams.mIsPrepared) {
            LOG.logInfo(TAG,"Starting video load watchdog...");
            // Posted on the main looper; stopTimeoutWatching, the dialog's cancel listener or
            // onDestroy remove it.
            mHandler.postDelayed(mTimeout,TIMEOUT_TO_LOAD);
        }
    }


    private void createLoadingDialog() {
        // Cancelable, so the back key fires the listener below, which disarms the watchdog before
        // finishing.
        mDialog = new ProgressDialog(mActivity,android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading video...");
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                LOG.logDebug(TAG,"Video loading canceled! Closing video...");
                try {
                    stopTimeoutWatching();
                    closeLoadingDialog();
                    mActivity.finish();
                } catch (Exception e) {
                    LOG.logError(TAG,Log.getStackTraceString(e));
                }
            }
        });
        mDialog.setIndeterminate(true);
        mDialog.show();
    }

    private void createSkipButton() {
        mCloseButton = new ImageView(mActivity);
        mCloseButton.setId(3);
        mCloseButton.setPadding(0,0,0,0);
        final BitmapDrawable skipImage = (BitmapDrawable) Utils.getSkipImage(mActivity);
        mCloseButton.setImageDrawable(skipImage);
        // GONE takes no space in the toolbar until postVisibleState shows the button after
        // mShowCloseAfter ms.
        mCloseButton.setVisibility(View.GONE);
        final LayoutParams layoutParams = getLayoutParameters(skipImage);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCloseButton.setLayoutParams(layoutParams);

        postVisibleState();

        mCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Skipping hides the whole view and hands over to the adaptor; the activity is not
                // finished here, and the adaptor is held weakly, so it may already be gone.
                mRoot.setVisibility(View.GONE);
                sIsShowingVideoNow = false;
                RentavikVideoAdaptor adaptor = mParams.mComponent.get();
                if (adaptor != null) {
                    adaptor.skipVideo();
                }
            }

        });

    }

    private void postVisibleState() {
        // Posted through the view rather than mHandler, so removeCallbacksAndMessages in onDestroy
        // does not cancel it.
        mCloseButton.postDelayed(new Runnable() {

            @Override
            public void run() {
                mCloseButton.setVisibility(View.VISIBLE);
            }

        },mShowCloseAfter);
    }

    /**
     * Scales the bitmap to the toolbar height and keeps its aspect ratio: a 200×60 image with a 96
     * px toolbar gives a factor of 1.6 and a 320×96 slot.
     */
    private LayoutParams getLayoutParameters(final BitmapDrawable skipImage) {
        final int width = skipImage.getBitmap().getWidth();
        final int height = skipImage.getBitmap().getHeight();
        return new LayoutParams((int) (width * getImageHeightFactor(height)),mToolBarHeight);
    }

    private float getImageHeightFactor(final float height) {
        return mToolBarHeight / height;
    }

    /**
     * Both buttons must exist before they are added; the toolbar goes in last and is brought to
     * front so it draws over the video.
     */
    private void createToolBar() {
        createToolBarLayout();

        createVisitButton();

        createSkipButton();

        mToolbar.addView(mMoreButton);

        mToolbar.addView(mCloseButton);

        mRoot.addView(mToolbar);

        mRoot.bringChildToFront(mToolbar);
    }

    private void createToolBarLayout() {
        mToolbar = new RelativeLayout(mActivity);
        mToolbar.setId(1);
        // INVISIBLE keeps it in the layout but hidden until showToolbar runs, either one second
        // after preparing or on a touch.
        mToolbar.setVisibility(View.INVISIBLE);
        mToolbar.setBackgroundDrawable(Utils.getToolbarImage(mActivity));

        // Full width, scaled toolbar height, pinned to the bottom of the root.
        final FrameLayout.LayoutParams relativeParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        mToolBarHeight,Gravity.BOTTOM);
        mToolbar.setLayoutParams(relativeParams);
    }

    private void createVisitButton() {
        mMoreButton = new ImageView(mActivity);
        mMoreButton.setId(2);
        mMoreButton.setAdjustViewBounds(true);
        mMoreButton.setPadding(0,0,0,0);
        final BitmapDrawable moreImage = (BitmapDrawable) Utils.getVisitSiteImage(mActivity);
        mMoreButton.setImageDrawable(moreImage);
        final LayoutParams layoutParams = getLayoutParameters(moreImage);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mMoreButton.setLayoutParams(layoutParams);

        mMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A first tap only reveals a hidden toolbar; a tap while it shows reports a click
                // named VideoInterstitial to the adaptor's listener.
                if (mIsToolbarShowing) {
                    final RentavikVideoAdaptor adaptor = mParams.mComponent.get();
                    if (adaptor != null) {
                        adaptor.getAdaptorListener().adWasClicked("VideoInterstitial",true);
                    }
                } else {
                    showToolbar();
                }
            }
        });

    }

    /**
     * Fades in while sliding up from one own height below its place over 500 ms; fill-after holds
     * the end state.
     */
    private static void setPopupToolbar(final ViewGroup v) {
        final AnimationSet createToolbar = new AnimationSet(true);
        final Animation fadeIn = new AlphaAnimation(0,1);
        createToolbar.addAnimation(fadeIn);
        final Animation slideUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                        Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
        createToolbar.addAnimation(slideUp);
        createToolbar.setDuration(500);
        createToolbar.setFillAfter(true);
        v.startAnimation(createToolbar);
    }

    /**
     * Reverse of setPopupToolbar: it fades out and slides down by its own height, and fill-after
     * keeps it there while its visibility stays VISIBLE.
     */
    static void setPullDownToolbar(final ViewGroup v) {
        final AnimationSet createToolbar = new AnimationSet(true);
        final Animation fadeOut = new AlphaAnimation(1,0);
        createToolbar.addAnimation(fadeOut);
        final Animation slideDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,
                        Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
        createToolbar.addAnimation(slideDown);
        createToolbar.setDuration(500);
        createToolbar.setFillAfter(true);
        v.startAnimation(createToolbar);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // After a timeout the activity is already finishing, so no end tracking is sent.
        if (!mIsTimedOut) {
            LOG.logInfo(TAG,"Completed playing video file: {0}",mUrl);
            LOG.logInfo(TAG,"Sending watch-to-the-end track request...");
            VideoTracker.trackVideoEnd(mParams.mEndVideoCallback);
            mActivity.finish();
        }
    }

    @Override
    public boolean onTouchEvent(final Activity activity, final MotionEvent event) {
        // Any touch raises a hidden toolbar, and the event is always consumed.
        if (!mIsToolbarShowing) {
            showToolbar();
        }
        return true;
    }

    @Override
    public void onPause(final Activity activity) {
        mIsShowing = false;
        mVideo.pause();
        // only in progress. on resume will be called and restarted
        mProgressWatcher.pause();
        // The dialog is dismissed on pause and is not shown again on resume.
        closeLoadingDialog();

    }

    @Override
    public void onDestroy(Activity activity) {
        if (mHandler != null) {
            // A null token removes every pending runnable on this handler: the watchdog and the
            // delayed toolbar show and hide.
            mHandler.removeCallbacksAndMessages(null);
        }
        sIsShowingVideoNow = false;
        // The tracker is unset when onCreate found an invalid activity state.
        if (mProgressWatcher != null) {
            mProgressWatcher.cancel();
            mProgressWatcher = null;
        }
    }

    @Override
    public void onResume(final Activity activity) {
        mIsShowing = true;
        mVideo.start();
        resumeOrStartWatcher();
    }
    /**
     * For unprepared videos onPrepared starts the tracking thread, so here it is only unpaused;
     * onPrepared skips precached videos, so their thread is started here.
     */
    private void resumeOrStartWatcher() {
        if (!mParams.mIsPrepared) {
            mProgressWatcher.resume();
        } else {
            LOG.logDebug(TAG,"Starting video progress watcher on precached video...");
            mProgressWatcher.startMiddlepointTracking();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // Ignored after a timeout; otherwise the watchdog is disarmed before any setup, so it
        // cannot fire in the middle of it.
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            if (!mParams.mIsPrepared) {
                LOG.logDebug(TAG,"Starting video progress watcher on unprecached video...");
                mProgressWatcher.startMiddlepointTracking();
            }
            adjustLayout();
            // The toolbar appears one second after preparing, and only if the view is still
            // showing and has not timed out.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sIsShowingVideoNow = true;
                    if (mIsShowing && !mIsTimedOut) {
                        showToolbar();
                    }
                }
            },1000);
            closeLoadingDialog();
        }

    }

    /**
     * Called from onPrepared to run a fresh layout pass on the root and the toolbar.
     */
    void adjustLayout() {
        mRoot.invalidate();
        mRoot.requestLayout();
        mToolbar.invalidate();
        mToolbar.requestLayout();
    }

    void closeLoadingDialog() {
        // Can be called before the dialog exists, as with precached videos, and after it is
        // already dismissed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
        setPopupToolbar(mToolbar);
        mIsToolbarShowing = true;
        // may skip it by the next touch or some timeout passed.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each showToolbar posts its own runnable; the first one to run hides the toolbar,
                // and later ones return here.
                if (!mIsToolbarShowing) {
                    return;
                }
                mIsToolbarShowing = false;
                setPullDownToolbar(mToolbar);
            }
        },mHideCloseAfter);
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error as handled, so the player does not also call onCompletion
        // and no end tracking is sent.
        if (!mIsTimedOut) {
            stopTimeoutWatching();
            mProgressWatcher.cancel();
            LOG.logWarning(TAG,"Error while playing video file: {0}",mUrl);
            mActivity.finish();
        }
        return true;
    }

    void stopTimeoutWatching() {
        // Only unprepared videos ever armed the watchdog.
        if (!mParams.mIsPrepared) {
            LOG.logInfo(TAG,"Video watchdog stopped.");
            mHandler.removeCallbacks(mTimeout);
        }
    }

	@Override
    public boolean onInfo(final MediaPlayer mp, final int point, final int extra) {
        // Returns false: info events are logged but not handled.
        LOG.logWarning(TAG,"Info playing video file: {0}",mUrl);
        return false;
    }

	@Override
	public ViewGroup.LayoutParams getAttachParameters() {
		return null;
	}

}
