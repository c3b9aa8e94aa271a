/*
 * Relays each ad event of one RentavikView to the client's listener, doing the view's own
 * bookkeeping first for some events. Each callback logs, may update the view's package-private
 * fields (refresh scheduling, load timeout, precache and interstitial flags), then calls the
 * client listener only if one is set, catching any Throwable it throws so a client bug never
 * breaks the SDK flow. didLoad, failedToDisplayAds and didPrecacheAd each end in
 * finishRequestToServer, which removes the exception handler that attemptingToLoad installs. The
 * wrapper keeps no state of its own; everything lives on the view.
 */
package com.rentavik.lib.ui;

import com.rentavik.lib.exception.UiExceptionHandlerManager;
import com.rentavik.lib.exception.UnhandledExceptionDumpWrapper;

/**
 * Wrapper for listener that encapsulates handling of all events it recieves.
 */
class RentavikListenerWrapper implements IRentavikAdListener {
	/**
	 * Appended to the view id to form the log tag, so these messages can be told apart from the
	 * view's own; the size, show, hide, expand and collapse callbacks log under the plain id
	 * instead.
	 */
	private final static String INNER_LISTENER = " INNER LISTENER";
    /**
     * Owning view; the callbacks read and write its fields directly, so they depend on its field
     * names and on running on its thread.
     */
    final RentavikView rentavikView;
    
    RentavikListenerWrapper(RentavikView rentavikView) {
        this.rentavikView = rentavikView;
    };

    /**
     * {@inheritDoc}
     */
    public void failedToLoad(final String message) {
		RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "failedToLoad({0})", message);
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.failedToLoad(message);
            } catch (Throwable e) {
                log(e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void didLoad(final String adKind, boolean success) {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "didLoad({0},{1})", adKind, success);
        // Reset whether or not the load succeeded, so prepareRequest reports no stale failed
        // component ids with the next request.
        rentavikView.mFailedToShowComponents.clear();
        // Queues the next autorefresh; startDelayedRequest does nothing when the view is paused or
        // hidden or no interval is set.
        rentavikView.startDelayedRequest();
        // Cancels the load-timeout runnable posted by sendRequestForAd(int), so it cannot later
        // abort the queue and report failedToDisplayAds for an ad that already loaded.
        if (rentavikView.mLoadTimeLimit != null) {
            rentavikView.mMainHandler.removeCallbacks(rentavikView.mLoadTimeLimit);
        }
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.didLoad(adKind, success);
            } catch (Throwable e) {
                log(e);
            }
        }
        // Runs before the fullscreen notice, so the client sees the request finish before any
        // presentation event.
        finishRequestToServer();
        // adKind is passed on as the network name, so the view records a fullscreen ad as present
        // and reports its dismissal in onShowActivity.
        if (success) {
            adNetworkPresentFullScreen(adKind);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void adNetworkWasClicked(String networkId) {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "adNetworkWasClicked({0})", networkId);
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.adNetworkWasClicked(networkId);
            } catch (Throwable e) {
                log(e);
            }
        }
        
    }

    /** {@inheritDoc} */
    public void attemptingToLoad(String networkId) {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "attemptingToLoad({0})", networkId);
        // Registered for the active controller while a network loads; finishRequestToServer calls
        // cleanUp to remove it again.
        UiExceptionHandlerManager.registerHandler(
                new UnhandledExceptionDumpWrapper(rentavikView.mActiveController));
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.attemptingToLoad(networkId);
            } catch (Throwable e) {
                log(e);
            }
        }
    }

    /** {@inheritDoc} */
    public void requestThrottled(int millis) {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "requestThrottled({0})", millis);
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.requestThrottled(millis);
            } catch (Throwable e) {
                log(e);
            }
        }
    }

    /** {@inheritDoc} */
    public void failedToDisplayAds() {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "failedToDisplayAds()");
        // The timeout runnable itself calls this method, so removing the callback here is harmless
        // in that case and needed in all others.
        if (rentavikView.mLoadTimeLimit != null) {
            rentavikView.mMainHandler.removeCallbacks(rentavikView.mLoadTimeLimit);
        }
        // Schedules the next autorefresh even on failure, so a failed request does not stop the
        // refresh cycle.
        rentavikView.startDelayedRequest();
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.failedToDisplayAds();
            } catch (Throwable e) {
                log(e);
            }
        }
        finishRequestToServer();
    }

    /** {@inheritDoc} */
    public void didPrecacheAd(final String adKind) {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "didPrecacheAd({0})", adKind);
        // Makes the next sendRequestForAd show this cached ad through the active controller
        // instead of sending a new request.
        rentavikView.mPrecacheRequestSuccessfullyFinished = true;
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.didPrecacheAd(adKind);
            } catch (Throwable e) {
                log(e);
            }
        }
        finishRequestToServer();
    }

    /** {@inheritDoc} */
    public void finishRequestToServer() {
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "finishRequestToServer()");
        // Removes the handler registered in attemptingToLoad; it runs before the client call so a
        // throwing client cannot keep it installed.
        UiExceptionHandlerManager.cleanUp();
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.finishRequestToServer();
            } catch (Throwable e) {
                log(e);
            }
        }
    }

    /** {@inheritDoc} */
    public void startRequestToServer() {
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "startRequestToServer()");
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.startRequestToServer();
            } catch (Throwable e) {
                log(e);
            }
        }
    }

    /** {@inheritDoc} */
    public void adNetworkDismissFullScreen(final String networkName) {
        // Cleared first so a later onShowActivity does not report the same dismissal twice.
        rentavikView.mIsInterstitialPresents = false;
        rentavikView.mInterstitialNetworkName = "";
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
                "adNetworkDismissFullScreen({0})", networkName);
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.adNetworkDismissFullScreen(networkName);
            } catch (Throwable e) {
                log(e);
            }
        }
    }  
    
    /** {@inheritDoc} */
    public void adNetworkPresentFullScreen(final String networkId) {
        // Set before the client is told, so the view already counts the ad as shown if the client
        // call throws.
        rentavikView.mInterstitialNetworkName = networkId;
        rentavikView.mIsInterstitialPresents = true;
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId + INNER_LISTENER,
        "adNetworkPresentFullScreen({0})", networkId);
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.adNetworkPresentFullScreen(networkId);
            } catch (Throwable e) {
                log(e);
            }
        }
    }       
    
    /**
     * Logs information about throwable.
     * @param throwable exception to log.
     */
    private void log(Throwable throwable) {
    	// Only the client's exception is logged; it is not rethrown, and the remaining steps of
    	// the calling callback still run.
    	RentavikView.sLog.logError(rentavikView.mRentavikViewId, 
                "Client`s IRentavikAdListener has thrown an uncaught exception!"
                + " Exception is: ");
    	RentavikView.sLog.logThrowable(rentavikView.mRentavikViewId, throwable);
    }
    
    @Override
    public void viewDidChangeSize(AdSize newSize, AdSize oldSize) {
        // onLayout always supplies both sizes, the previous one set in initializeView and updated
        // after each call, so neither is null here.
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId, 
                "viewDidChangeSize(new - w:{0}, h: {1}, old - w:{2}, h: {3})", 
                newSize.getWidth(), newSize.getHeight(), 
                oldSize.getWidth(), oldSize.getHeight());
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.viewDidChangeSize(newSize, oldSize);
            } catch (Throwable e) {
                log(e);
            }
        }        
    }

    @Override
    public void onHide() {
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId, "onHide()");
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.onHide();
            } catch (Throwable e) {
                log(e);
            }
        }        
    }

    @Override
    public void onShow() {
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId, "onShow()");
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.onShow();
            } catch (Throwable e) {
                log(e);
            }
        }        
    }

    @Override
    public void onExpand(boolean startActivity) {
        RentavikView.sLog.logDebug(rentavikView.mRentavikViewId, "onExpand({0})", startActivity);
        // An expanded ad hides the banner: the view stops autorefresh, aborts the running request
        // and queue and pauses the displayed component.
        rentavikView.onHideActivity();
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.onExpand(startActivity);
            } catch (Throwable e) {
                log(e);
            }
        }        
    }

    @Override
    public void onCollapse() {
    	RentavikView.sLog.logDebug(rentavikView.mRentavikViewId, "onCollapse()");
    	// Collapse reverses onExpand by restoring state and resuming refresh; onShowActivity skips
    	// with a warning if the view is not hidden.
    	rentavikView.onShowActivity();
        if (rentavikView.mClientListener != null) {
            try {
                rentavikView.mClientListener.onCollapse();
            } catch (Throwable e) {
                log(e);
            }
        }        
    }
    
}
