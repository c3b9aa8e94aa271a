package com.rentavik.lib.ui;

import android.view.View;

import com.rentavik.lib.util.LoggerExt;

@Deprecated
/**
 * Calls click listener set by Rentavik SDK (e.g. to start reporting click)
 * and then calls listener set by developer.
 *
 */
final class RentavikClickWrapper implements View.OnClickListener {

    /**
     * Current class tag.
     */
    private static final String TAG = "RentavikClickWrapper";

    /**
     * Logger instance.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Listener set by Rentavik SDK.
     */
    private final View.OnClickListener mRentavikListener;

    /**
     * Listener set by developer.
     */
    private final View.OnClickListener mClientListener;

    /**
     * Instantiates new object from given params.
     *
     * @param rentavikListener listener set by Rentavik SDK
     * @param clientListener listener set by developer
     */
    RentavikClickWrapper(final View.OnClickListener rentavikListener, final View.OnClickListener clientListener) {
        this.mRentavikListener = rentavikListener;
        this.mClientListener = clientListener;
    }

    /**
     * Starts click reporting and then fires client listener.
     *
     * @param view provider of this click
     * @see View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View view) {
        try {
            this.mRentavikListener.onClick(view);
        } catch (final Exception e) {
            RentavikClickWrapper.LOG.logThrowable(TAG, e);
        }
        this.mClientListener.onClick(view);
    }

}
