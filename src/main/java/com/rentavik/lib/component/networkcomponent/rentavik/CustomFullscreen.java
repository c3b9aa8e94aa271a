/*
 * Supplies the fullscreen activity with a view staged in CustomInterstitialStarter and closes that
 * activity on its own after a delay. onCreate takes the staged view, clears the starter's slot,
 * reads the show time from the launching intent and schedules finish on a Handler. onDestroy
 * cancels that pending finish. Key and touch callbacks report events as unhandled, and pause and
 * resume do nothing, so the countdown keeps running while the activity is paused.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.CustomInterstitialStarter;

/**
 * This class is used to show a custom interstitial view fullscreen.
 */
public final class CustomFullscreen implements RentavikFullscreenActivity$IFullscreenView {
    /**
     * ID of this view.
     */
    public static final Integer IMPLEMENTATION_ID = 4;
    /**
     * Saved activity instance for working with.
     */
    Activity mActivity;

    private Handler mHandler;
    private Runnable mCloseRunnable;
    private int mShowtime;

    @Override
    public ViewGroup.LayoutParams getAttachParameters() {
        return null;
    }

    @Override
    public View onCreate(Bundle savedInstanceState, Activity activity) {
        mActivity = activity;
        View view = CustomInterstitialStarter.getView();
        // Clearing the slot right after reading it means a later onCreate gets null instead of the
        // same view again.
        CustomInterstitialStarter.setView(null);
        // Seconds to stay on screen, or 15 when the intent has no such extra.
        mShowtime = mActivity.getIntent().getIntExtra("interstitialShowtime",
                15);
        autoClose(mShowtime);
        return view;
    }

    private void autoClose(Integer showtime) {
        // automatically close Interstitial after showtime seconds
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        };
        // Seconds become milliseconds here, so the default 15 gives a 15000 ms delay before
        // finish.
        mHandler.postDelayed(mCloseRunnable, showtime * 1000);
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(Activity activity, MotionEvent event) {
        return false;
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        // Removing the runnable stops a still pending finish from running after the activity is
        // destroyed.
        mHandler.removeCallbacks(mCloseRunnable);
        mHandler = null;
        mCloseRunnable = null;
    }

}
