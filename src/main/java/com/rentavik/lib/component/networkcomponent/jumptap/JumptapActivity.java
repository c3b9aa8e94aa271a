/*
 * Shows a prepared Jumptap interstitial full-screen by taking the adaptor and view that
 * JumptapAdaptor left in shared fields, then clearing both so each hand-off is used once. The
 * static fields let the adaptor's listener finish the shown activity, and stop a second launch
 * while one is showing.
 */
package com.rentavik.lib.component.networkcomponent.jumptap;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.jumptap.adtag.JtAdInterstitial;

/** Hosts the Jumptap interstitial view prepared by JumptapAdaptor. */
public class JumptapActivity extends Activity {

    /* package */ static Activity sJumptapActivity;

    /* package */ static boolean sIsShowingNow;

    private JumptapAdaptor mAdaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdaptor = JumptapAdaptor.sJumptapAdaptor;
        // Cleared right after reading so the static field no longer holds the adaptor once this
        // activity owns it.
        JumptapAdaptor.sJumptapAdaptor = null;

        // should not be null.
        if(mAdaptor == null) {
            // Nothing was handed over, so there is no view to show; closing here still runs
            // onDestroy, which resets the showing flag.
            finish();
        } else {
            JtAdInterstitial interstitial = mAdaptor.mInterstitialView;
            mAdaptor.mInterstitialView = null;
            setContentView(interstitial, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onResume() {
        // Published on resume so JumptapListener.onInterstitialDismissed can finish this activity.
        sJumptapActivity = this;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        sJumptapActivity = null;
        // Reset so JumptapAdaptor.isAllowedToLaunch permits the next launch.
        sIsShowingNow = false;
        super.onDestroy();
    }

}
