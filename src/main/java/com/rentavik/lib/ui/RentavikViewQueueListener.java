package com.rentavik.lib.ui;

import com.rentavik.lib.component.ComponentQueue.IQueueComponentListener;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.constants.Constants;

import java.lang.ref.WeakReference;

/**
 * Adapter activity events from queue activity to rentavik activity.
 */
final class RentavikViewQueueListener implements IQueueComponentListener {

    /**
     * Reference to rentavik view.
     */
    private final WeakReference mBview;

    /**
     * Is precache request or not.
     */
    private final boolean mPrecacheRequest;

    /**
     * Create initialized instance.
     *
     * @param bview
     *            rentavik view
     */
    RentavikViewQueueListener(final RentavikView bview) {
        this.mBview = new WeakReference(bview);
        this.mPrecacheRequest = bview.isPrecacheRequest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rerequestServer() {
        // get parent rentavik view
        final RentavikView bview = (RentavikView) this.mBview.get();
        if (bview != null) {
            if (bview.isDestroyed()) {
                return;
            }

            bview.restartRequest(mPrecacheRequest);
        }
    }

    @Override
    public void scheduleRequest(final int refreshInterval) {
        final RentavikView bview = (RentavikView) this.mBview.get();
        if (bview != null) {
            if (bview.isDestroyed()) {
                return;
            }

            // convert refresh interval from seconds to milliseconds
            final int milliseconds = refreshInterval * Constants.MILLIS;

            // call common rentavik view logic
            bview.setServerSideRefreshInterval(milliseconds);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void componentChanged(final IAdaptorController controller) {
        // get parent rentavik view
        final RentavikView bview = (RentavikView) this.mBview.get();
        if (bview != null) {
            // update controller flag
            controller.setPrefetchedRequest(mPrecacheRequest);
            // update view
            bview.setActiveController(controller);
        }
    }
}
