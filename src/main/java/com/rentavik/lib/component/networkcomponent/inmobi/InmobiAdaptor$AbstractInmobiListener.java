package com.rentavik.lib.component.networkcomponent.inmobi;

import com.inmobi.androidsdk.IMAdRequest;

import java.lang.ref.WeakReference;

/**
 * Abstract listener for the responses from Inmobi network
 *
 */
abstract class InmobiAdaptor$AbstractInmobiListener {
		
		/**
		 * This is a weak reference, so pending SDK callbacks do not keep the adaptor alive. Once
		 * it has been collected, results are silently dropped.
		 */
		private final WeakReference mAdaptor;
		private final boolean mIsInterstitial;
		
		InmobiAdaptor$AbstractInmobiListener(InmobiAdaptor adaptor, boolean isInterstitial)
        {
		    mAdaptor = new WeakReference(adaptor);
			mIsInterstitial = isInterstitial;
		}
		
    /**
     * Handles success response from the network SDK
     */
		protected void handleSuccessCallback()
		{
		    InmobiAdaptor adaptor = (InmobiAdaptor)mAdaptor.get();
			if (adaptor != null) {
				InmobiAdaptor.LOG.logInfo(adaptor.mTag, "Inmobi recieved...");
				adaptor.getAdaptorListener().didLoad("inmobi", mIsInterstitial);
			}
		}
		
    /**
     * Handles fail response from the network SDK
     *
     * @param errorCode
     *            - error code describing the error
     */
		protected void handleFailureCallback(IMAdRequest.ErrorCode errorCode)
		{
			// A null code is still reported, as "Inmobi error code: null".
			handleFailureCallback("Inmobi error code: " + errorCode);
		}
		
    /**
     * Handles fail response from the network SDK
     *
     * @param msg
     *            - error desription
     */
		protected void handleFailureCallback(String msg)
		{
		    InmobiAdaptor adaptor = (InmobiAdaptor)mAdaptor.get();
			if (adaptor != null) {
				InmobiAdaptor.LOG.logInfo(adaptor.mTag, 
						"Failed to recieve Inmobi... Restarting...");
				adaptor.getAdaptorListener().failedToLoad("inmobi", mIsInterstitial, msg);
			}
		}
		
}
