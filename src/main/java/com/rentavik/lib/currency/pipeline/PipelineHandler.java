/*
 * Posts balance resets to the pipeline looper while allowing at most one queued or running reset
 * per AccountInfo, matched with equals. postResetBalance records the account in a shared list and
 * queues a SafeRequest at the front of the queue, so it runs before tasks already waiting.
 * SafeRequest runs the real reset and then removes the account, allowing later resets again.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Handler;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PipelineHandler extends Handler {
	private static final String TAG = "PipelineHandler";
	private static final LoggerExt LOG = LoggerExt.getInstance();

	private static final List RUNNING_RESET_REQUESTS = new ArrayList(5);

	public synchronized void postResetBalance(final AccountInfo theInfo, final Runnable theOriginalReset)
	{
		synchronized (RUNNING_RESET_REQUESTS)
		{
			if (!RUNNING_RESET_REQUESTS.contains(theInfo))
			{
				RUNNING_RESET_REQUESTS.add(theInfo);

				postAtFrontOfQueue(new SafeRequest(theOriginalReset, theInfo, RUNNING_RESET_REQUESTS));
			}
			else
			{
				LOG.logInfo(TAG, "Reset request for publisher id {0} and user id {1} is already running. "
								+ "Skipped reset balance request.", theInfo.getPubId(), theInfo.getUserId());
			}
		}
	}

	static class SafeRequest implements Runnable
	{
		private final Runnable mOriginalReset;
		private final AccountInfo mAccountInfo;
		private final Collection mCollector;

		SafeRequest(final Runnable theOrigin, final AccountInfo theInfo, final Collection theCollector)
		{
			mOriginalReset = theOrigin;
			mAccountInfo = theInfo;
			mCollector = theCollector;
		}

		@Override
		public void run()
		{
			try
			{
				mOriginalReset.run();
			}
			finally
			{
				// Removal sits in finally, so a reset that throws still frees its account for new
				// reset requests.
				synchronized (mCollector)
				{
					mCollector.remove(mAccountInfo);
				}
			}
		}
	}
}
