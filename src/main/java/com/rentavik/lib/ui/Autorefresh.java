package com.rentavik.lib.ui;

import java.lang.ref.WeakReference;

/**
 * Initiates new download of ads when run. The constructor of
 * this class is used in the control that implements it.
 * 
 */
final class Autorefresh implements Runnable {

    /**
     * Reference to the Rentavik view which has created this refresher.
     * <p>
     * <b>Note</b> This reference <b>MUST BE WEAK</b>.
     * </p>
     */
    private final WeakReference mBview;

    /**
     * Server-side session length that is received from the Rentavik server.
     */
    private int mServerSideSessionLength;

    /**
     * Keeps a weak reference to the given view.
     * 
     * @param bview
     *            {@link RentavikView} instance.
     */
    Autorefresh(final RentavikView bview) {
        this.mBview = new WeakReference(bview);
    }

    @Override
    public void run() {
        final RentavikView bview = (RentavikView) this.mBview.get();
        if (bview != null) {
            RentavikView.sLog.logInfo(bview.mRentavikViewId,
                    "Sending autorefresh request...");
            bview.notifyAboutToRequest();
            bview.startRequest();
        }
    }

    /**
     * @return the mServerSideSessionLength
     */
    final int getServerSideSessionLength() {
        return this.mServerSideSessionLength;
    }

    /**
     * @param sessionLength
     *            the mServerSideSessionLength to set
     */
    final void setServerSideSessionLength(final int sessionLength) {
        this.mServerSideSessionLength = sessionLength;
    }

}
