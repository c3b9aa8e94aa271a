/*
 * Parses the current creative's third-party SDK parameters off the UI thread, then drives the
 * controller's adaptor transaction with the result. doInBackground turns the creative's parameters
 * into a ResponseObject through JSON; onPostExecute adds the full response and creative to it,
 * starts the transaction, and either builds the ad view or reports the network as failed.
 * Throwables from the transaction onward go to the controller's error flow.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Parses 3rd party SDK parameters of the current creative in background and then continues
 * the adaptor transaction in onPostExecute.
 * <p>
 * The controller is held through a WeakReference so this task does not keep it alive.
 * </p>
 */
final class AdaptorController$ParseParamsAsyncTask extends SafeAsyncTask<Object, Void, ResponseObject> {

    private final WeakReference mController;
    /**
     * Constructs new task. Initializes the {@link #mController}
     */
    AdaptorController$ParseParamsAsyncTask(final AdaptorController controller) {
        mController = new WeakReference<AdaptorController>(controller);
    }
    /** 
     * {@inheritDoc}
     */

    @Override
    protected final ResponseObject doInBackground(final Void... voids) {
        final ResponseObject result;
        final AdaptorController controller = (AdaptorController) mController.get();
        if (controller == null) {
            result = null;
        } else {
            super.doInBackground(voids);
            // A null result here makes isContinueProcessing return false later, which sends the
            // network to failedToLoad.
            result = Utils.fromJson(Utils.get3rdPartySdkParams(controller.getCurrentAdData().getParms()));
        }
        return result;
    }
    /** 
     * {@inheritDoc}
     */

    @Override
    protected final void onPostExecute(final ResponseObject object) {
        final AdaptorController controller = (AdaptorController) mController.get();
        if (controller != null) {
            // mDestroyed is volatile and set by destroy(), so a controller destroyed while parsing
            // ran skips the rest.
            if (!controller.mDestroyed) {
                AdaptorController.fillUpWithCurrentResponseData(object, controller);
                try {
                    controller.beginTransaction(object);
                    // Also false for prefetch when the adaptor's ad type is unknown or it cannot
                    // precache interstitials.
                    if (controller.isContinueProcessing(object)) {
                        controller.mDebugger.logAll();
                        AdaptorController.handleServerResponse(controller);
                    } else {
                        AdaptorController.LOG.logError(controller.mTag, "Parsed response is null or parameters "
                            + "for this network are incorrect.");
                        controller.mAdaptorListener.failedToLoad(controller.mNetworkName, controller.mIsInterstitial, "Unsupported operation");
                    }
                } catch (final Throwable t) {
                    // Records the creative as failed and reports the failure as not loaded from
                    // cache.
                    AdaptorController.handleErrorFlow(controller, t);
                }
            } else {
                AdaptorController.LOG.logWarning(controller.mTag,
                    "Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
            }
        }
    }
}
