package com.rentavik.lib.ui;

import com.rentavik.lib.component.ComponentFactory;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.DefaultRequestCallback;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Request callback that passes the server response to the owning
 * <tt>RentavikView</tt>.
 *
 */
public final class AdRequestCallback extends DefaultRequestCallback<ResponseBean> {

    /**
     * {@link RentavikView} instance.
     */
    private final WeakReference mRentavikView;
    
    /**
     * Is precache request or not.
     */
    private final boolean mPrecacheRequest;
    
    /**
     * Components built from the server response.
     */
    private Collection mQueueElements;

    /**
     * Constructor.
     * 
     * @param rentavikView
     *            {@link RentavikView} instance.
     */
    AdRequestCallback(final RentavikView rentavikView) {
        this.mRentavikView = new WeakReference(rentavikView);
        this.mPrecacheRequest = rentavikView.isPrecacheRequest();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Builds queue components from the received response and saves cookies.
     * </p>
     */
    @Override
    public void onSuccessInBackground(final ResponseBean responseBean) {
        final RentavikView rentavikView = (RentavikView) this.mRentavikView.get();
        if (rentavikView == null) {
            logGarbageCollected();
        } else {
            mQueueElements = ComponentFactory.getComponents(
                    rentavikView.getContext(),
                    rentavikView.getRentavikViewId(),
                    responseBean,
                    rentavikView.getRequestData());
            
            // Save cookies if they exists.
            CookieManager.saveCookies(responseBean.getCookie());
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Put received response to the Rotator queue and display.
     * </p>
     */
    @Override
    public void onSuccessUi(final ResponseBean responseBean) {
        final RentavikView rentavikView = (RentavikView) this.mRentavikView.get();
        if (rentavikView == null) {
            logGarbageCollected();
        } else {
            rentavikView.setPrecacheRequest(this.mPrecacheRequest);
            rentavikView.startMainQueue(mQueueElements, true);
        }
    }

    /**
     * Logs the malformed response and schedules a delayed request.
     */
    @Override
    public void onFailUi(final ResponseBean responseBody) {
        final RentavikView rentavikView = (RentavikView) this.mRentavikView.get();
        if (rentavikView == null) {
            logGarbageCollected();
        } else {
            RentavikView.sLog.logError(rentavikView.getRentavikViewId(),
                    "Malformed server response!");
            rentavikView.startDelayedRequest();
        }
    }

    /**
     * Inform listener that request has been thrown before any network query to
     * the Rentavik server has been done.
     */
    @Override
    public void onNoConnection() {
        final RentavikView rentavikView = (RentavikView) this.mRentavikView.get();
        if (rentavikView == null) {
            logGarbageCollected();
        } else {
            rentavikView.mInnerWrapper.failedToDisplayAds();
        }
    }
    
    /**
     * @return components built from the last server response
     */
    public Collection getQueueElements() {
        return mQueueElements;
    }
    /**
     * Make log message about garbage collected view.
     */
    private static void logGarbageCollected() {
        RentavikView.sLog.logError(
                AdRequestCallback.class.getSimpleName(),
                "Rentavik view instance has been garbage collected. "
                + "Skip response processing.");
    }

}
