/*
 * Receives an adaptor's load, click and display callbacks for one controller and forwards them to
 * it, guarding the load outcome with a watchdog. The constructor posts a timeout on a Handler, and
 * the first accepted didLoad or failedToLoad removes it. A timeout reports failure through
 * failedToLoad and then sets mTimedOut, after which every further load callback is ignored.
 * forceStop removes the watchdog and blocks further failure reports.
 */
package com.rentavik.lib.component;

import android.os.Handler;

import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;

class AdaptorListener implements IRentavikAdaptorListener {

	static final LoggerExt LOG = LoggerExt.getInstance();
	
	private final AdaptorController mController;
	
	private boolean mHandledFullCycle;
	
	boolean mTimedOut;
	
	private boolean mForceStop;
	
	private final Handler mHandler;
	
	private final Runnable mTimeout;
	
	/**
	 * Watchdog delay in milliseconds, read once per process from the configured value, with 35000
	 * as the default passed to the lookup.
	 */
	private static final int GLOBAL_TIMEOUT = Utils.getIntValue(Constants.GLOBAL_ADAPTOR_TIMEOUT, 35000);
	
	private boolean mShowingFailed;
	
	AdaptorListener(AdaptorController controller) {
		mController = controller; 
		// Handler() binds to the Looper of the constructing thread, so the listener must be
		// created on a thread that has one, and the timeout runs there.
		mHandler = new Handler();
		final WeakReference reference = new WeakReference(controller);
		mTimeout = new Runnable() {
			public void run() {
				AdaptorController controller = (AdaptorController) reference.get();
				if (controller != null) {
					LOG.logDebug(controller.mTag, "Adaptor request timed out!");
					// This runs before mTimedOut is set, so the failure passes the guard in
					// failedToLoad; swapping the two lines would drop it.
					failedToLoad(controller.getNetworkName(), false, "Request timed out!");
				}
				mTimedOut = true; 
			}
		};
		
		LOG.logInfo(controller.mTag, "Starting global watchdog with {0} ms timeout...", GLOBAL_TIMEOUT);
		mHandler.postDelayed(mTimeout, GLOBAL_TIMEOUT);
	}
	
	public void adWasClicked(final String networkName, boolean isInterstitial) {
		final AdaptorController controller = mController;
		LOG.logDebug(controller.mTag, "Adaptor was clicked");
		controller.click();
	}

    @Override
	public void didLoad(String networkName, boolean isInterstitial) {
        AdaptorController controller = mController;
        // Only the first successful load completes the controller's success path; any later
        // didLoad only sends a show-tracking request.
        if (!preventDidLoad()) {
            if (!mHandledFullCycle) {
                this.stopWatching();
                controller.mIsInterstitial = isInterstitial;
                controller.handleSuccessToLoad();
                mHandledFullCycle  = true;
            } else {
                controller.sendTrackShowRequest();
            }
        }
	}
	
	@Override
	public void failedToLoad(String networkName, boolean isInterstitial, String message) {
        AdaptorController controller = mController;
        // Failures after a timeout or forceStop are ignored, and only the first failure is passed
        // to the controller.
        if (!(mTimedOut || mForceStop)) {
            if (!mShowingFailed) {
                this.stopWatching();
                if (!(message == null || message.equals(""))) {
                    LOG.logWarning(controller.mTag, message);
                }
                controller.mIsInterstitial = isInterstitial;
                controller.addComponentToFailedCollector();
                controller.notifyFailed(false);
                mShowingFailed = true;
            } else {
                LOG.logWarning(controller.mTag, "Double failed callback, skipped.");
            }
        }
	}

	private boolean preventDidLoad() {
		// && binds tighter than ||, so this is true after a timeout, or after forceStop once a
		// load was already handled; a forceStop before the first load still lets didLoad through.
		return mTimedOut || mForceStop && mHandledFullCycle;
	}

	private void stopWatching() {
		this.mHandler.removeCallbacks(this.mTimeout);
		LOG.logDebug(mController.mTag, "Released global adaptor watchdog.");
	}

    public void onExpand(String networkName, boolean isFullscreen) {
    	AdaptorController controller = mController;
        LOG.logDebug(controller.mTag, "Adaptor was expanded (isFullscreen {0})", isFullscreen);
        controller.getBursltlyAdListener().onExpand(isFullscreen);
    }

    public void onCollapse(String networkName) {
    	AdaptorController controller = mController;
        LOG.logDebug(controller.mTag, "Adaptor was collapsed");
        controller.getBursltlyAdListener().onCollapse();
    }

    public void onShow(String networkName) {
    	AdaptorController controller = mController;
        LOG.logDebug(controller.mTag, "Adaptor was shown");
        controller.getBursltlyAdListener().onShow();
    }

    public void onHide(String networkName) {
    	AdaptorController controller = mController;
        LOG.logDebug(controller.mTag, "Adaptor was hidden");
        controller.getBursltlyAdListener().onHide();
    }

	void forceStop() {
		this.stopWatching();
		this.mForceStop = true;
	}
}
