package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * This class is used to implement fullscreen for displaying images with
 * {@link RentavikImageAdaptor}.
 * 
 * @see RentavikImageAdaptor
 */
final class ImageFullscreen implements RentavikFullscreenActivity$IFullscreenView {

    /**
     * ID of this view.
     */
    static final Integer IMPLEMENTATION_ID = 0;
    /**
     * Flag that indicate if Fullscreen window currently shown or not
     */
    static boolean sIsShowing;

    /**
     * Saved activity instance for working with.
     */
    Activity mActivity;

    private Handler mHandler;
    private Runnable mCloseRunnable;
    private int mShowtime;

    /**
     * {@inheritDoc}<br>
     * Returns null since UI widget will be added fullscreen. So child layout
     * parameters is not used.
     */
    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return null;
    }

    /**
     * Creates {@link android.widget.FrameLayout} and places image view into it
     * as a single child.<br>
     * {@inheritDoc}
     * 
     */
    @Override
    public View onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
        // The adaptor and its view arrive through static fields. Both are cleared before display,
        // so the view is taken once. Without them, null is returned and no close timer starts.
        final RentavikImageAdaptor sImageAdaptor = RentavikImageAdaptor.sImageAdaptor;
        if ((sImageAdaptor != null) && (sImageAdaptor.mInterstitialView != null)) {
            View view = sImageAdaptor.mInterstitialView;
            RentavikImageAdaptor.sImageAdaptor = null;
            sImageAdaptor.mInterstitialView = null;
            // The image keeps its natural size and is centered in the full-screen frame.
            FrameLayout container = new FrameLayout(mActivity);
            container
                    .addView(view, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER));
            // Showtime is in seconds, 15 when the intent lacks the extra.
            mShowtime = mActivity.getIntent().getIntExtra("interstitialShowtime",
                    15);
            autoClose(mShowtime);
            return container;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(Activity activity, MotionEvent event) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy(Activity activity) {
        // The handler is unset when no timer was ever started.
        if (mHandler != null) {
            mHandler.removeCallbacks(mCloseRunnable);
        }
        mHandler = null;
        mCloseRunnable = null;
        // sIsShowing is reset here, and this class never sets it to true.
        sIsShowing = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause(Activity activity) {
        // Pausing cancels the close. onResume then starts a full new countdown, so time shown
        // before the pause is not counted. Paused at 10 of 15 seconds, the view still stays 15
        // more after resuming.
        mHandler.removeCallbacks(mCloseRunnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume(Activity activity) {
        autoClose(mShowtime);
    }

    private void autoClose(Integer showtime) {
        // automatically close Interstitial after showtime seconds
        if (mHandler != null) {
            mHandler.removeCallbacks(mCloseRunnable);
        }
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {

            @Override
            public void run() {
                mActivity.finish();
            }
        };
        mHandler.postDelayed(mCloseRunnable, showtime * 1000);
    }

}
