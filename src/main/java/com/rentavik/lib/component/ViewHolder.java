package com.rentavik.lib.component;

import android.view.View;

/**
 * The purpose of this class is to store current and precached views.
 */
final class ViewHolder {
    /**
     * The two slots are independent. The setters only replace references and never move the
     * precached view into the current slot. Access is not synchronized.
     */
    private View mAdView;
    private View mPrecachedAdView;

    /**
     * Return current ad view.
     * 
     * @return currently shown view
     */
    final View getAdView() {
        return mAdView;
    }

    /**
     * Set current view.
     * 
     * @param adView new currently shown view
     */
    final void setAdView(final View adView) {
        mAdView = adView;
    }

    /**
     * Return precached view.
     * 
     * @return next precached ad view
     */
    final View getPrecachedAdView() {
        return mPrecachedAdView;
    }

    /**
     * Set ad view which corresponds to the next shown ad view.
     * 
     * @param precachedAdView new view which will be shown next
     */
    final void setPrecachedAdView(final View precachedAdView) {
        mPrecachedAdView = precachedAdView;
    }
}
