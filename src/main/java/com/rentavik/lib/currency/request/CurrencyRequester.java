/*
 * Sends link, balance-lookup and balance-reset requests on one shared pipeline thread and reports
 * results to listeners. Lookups are throttled per user and publisher, and a throttled call reports
 * the current balance unchanged. Resets run synchronously on the pipeline thread and sleep between
 * retries until a reply has an account. Links retry by reposting themselves with a delay. Both
 * retry paths share mDelayTime, which starts at 10 seconds and doubles after each wait.
 */
package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.AccountInfo;
import com.rentavik.lib.currency.LinkUserCallback;
import com.rentavik.lib.currency.UpdateCurrencyCallback;
import com.rentavik.lib.currency.UserAccount;
import com.rentavik.lib.currency.event.BalanceUpdateEvent;
import com.rentavik.lib.currency.pipeline.Pipeline;
import com.rentavik.lib.currency.pipeline.PipelineHandler;
import com.rentavik.lib.currency.request.AccountInfoResponse.AccountBean;
import com.rentavik.lib.currency.secured.SecuredRequestBuilder;
import com.rentavik.lib.currency.secured.SecuredServiceRequest;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.network.request.CurrencyRequestTask;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides requesting of all "currency" requests.
 */
public final class CurrencyRequester
{
	private static final int INIT_DELAY_VALUE = 10;

	static final int MS_IN_SEC = 1000;
	
	private static final String TAG = "CurrencyRequester";
	static final LoggerExt LOG = LoggerExt.getInstance();
	
	private static final String OK_SERVER_CODE = "0";
	static final String USER_NOT_FOUND_CODE = "2";
	static final String INTERNAL_SERVER_ERROR_CODE = "1";

	/**
	 * Static, so every requester shares one thread and one queue; startPipeline starts it on first
	 * use.
	 */
	private static final Pipeline PIPE_LINE = new Pipeline();

	/**
	 * Maps user id joined with publisher id to the nanoTime that opened the current throttle
	 * window; guarded by the class lock held by isThrottled.
	 */
	private static final Map THROTTLE_MAP =  new HashMap(5);
	private static final int THROTTLE_INTERVAL = 10;
	private static final int NANOS_IN_SEC = 1000000000;

	final List mListeners;
	final UserAccount mAccount;
	/**
	 * Retry delay in seconds, shared by this requester's reset and link retries; after
	 * construction it is only doubled, as in 10, 20, 40.
	 */
	final AtomicLong mDelayTime;

	public CurrencyRequester(final List theListeners, final UserAccount theAccount)
	{
		mListeners = theListeners;
		mAccount = theAccount;
		mDelayTime = new AtomicLong(INIT_DELAY_VALUE);
	}

	/**
	 * The account linking request call.
	 *
	 * @param theNewAccount account that should be linked with the current one.
	 */
	public final void requestLinkAccount(final AccountInfo theNewAccount)
	{
		// Starts the thread if needed; its start waits for the handler to be created, so
		// getHandler below normally has a value.
		startPipeline();

		final PipelineHandler handler = PIPE_LINE.getHandler();
		// The handler is passed in so a failed attempt can repost this same task with a delay.
		handler.post(new LinkAccountTask(theNewAccount, handler));
	}

	/**
	 * A method to request actual balance from server.
	 *
	 * @param theInfo user info.
	 */
	public final void requestBalanceUpdate(final AccountInfo theInfo)
	{
		if (isThrottled(theInfo))
		{
			// Listeners learn of a throttled call at once, on this thread, as a success with the
			// balance unchanged.
			notifyThrottled(theInfo);
		}
		else
		{
			startPipeline();

			PIPE_LINE.getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					final FindAccountRequest request = new FindAccountRequest();
					request.setPublisher(theInfo.getPubId());
					request.setUserUid(theInfo.getUserId());

					LOG.logDebug(TAG, "Check actual balance for: {0}", theInfo);

					final SecuredServiceRequest securedRequest = new SecuredRequestBuilder().
							setData(request).
							buildFindAccountRequest();
					LOG.logDebug(TAG, "FindAccountRequest object is : {0}", request);

					final CurrencyRequestTask task =
							new CurrencyRequestTask(securedRequest, AccountInfoResponse.class);
					task.setCallback(new UpdateCurrencyCallback(mListeners, mAccount));
					task.execute();
				}
			});
		}
	}

	/**
	 * The method is a server request that zeros balance for the user.
	 *
	 * @param theInfo user info.
	 */
	public final void requestBalanceReset(final AccountInfo theInfo)
	{
		startPipeline();

		final PipelineHandler pipelineHandler = PIPE_LINE.getHandler();
		// postResetBalance drops this reset if one for the same account is already queued or
		// running.
		pipelineHandler.postResetBalance(theInfo, new Runnable()
		{
			@Override
			public void run()
			{
				final UpdateAccountBalanceRequest request = prepareRequest(theInfo);

				final SecuredServiceRequest securedRequest = new SecuredRequestBuilder()
						.setData(request).buildSetAccountRequest();
				final CurrencyRequestTask task =
						new CurrencyRequestTask(securedRequest, AccountBalanceChangeResponse.class);

				Integer actualCredits = null;

				// Loops on the pipeline thread until a reply carries at least one account; each
				// failed pass sleeps, and every other queued task waits meanwhile.
				while (actualCredits == null)
				{
					final AccountBalanceChangeResponse responseObject =
							(AccountBalanceChangeResponse)task.executeInThisThread();

					LOG.logDebug(TAG, "Reset balance object is : {0}", responseObject);

					if (responseObject != null)
					{
						final String code = responseObject.getStatusCode();

						if (USER_NOT_FOUND_CODE.equals(code))
						{
							LOG.logDebug(TAG, "No such user {0} on server, can not reset his balance!", theInfo);
							// The only exit besides success: no retry and no listener
							// notification, though SafeRequest still frees the account.
							return;
						}
						else if (INTERNAL_SERVER_ERROR_CODE.equals(code))
						{
							LOG.logDebug(TAG, "Internal server error occured {0}",
											responseObject.getMessage());
						}

						// An internal error is only logged; if that reply still lists an account,
						// the reset counts as done.
						actualCredits = getResetResult(responseObject);
					}

					if (actualCredits == null)
					{
						LOG.logError(TAG, "Update balance request has ended unsecessfully! "
										+ "It will be queued.");
						sleep();
					}
					else
					{
						// Listeners get a success event of 0 and 0, whatever balance the server
						// returned.
						notifyReset(true);
					}
				}
			}

			private Integer getResetResult(final AccountBalanceChangeResponse theResponseObject)
			{
				Integer actualCredits = null;

				final AccountBean[] responseAccounts = theResponseObject.getAccounts();

				if ((responseAccounts != null) && (responseAccounts.length != 0))
				{
					// Takes only the first account's balance; a null or empty array yields null,
					// which makes the caller retry.
					actualCredits = responseAccounts[0].getBalance();
				}

				return actualCredits;
			}

			private void sleep()
			{
				try
				{
					final long delay = mDelayTime.get();
					// For example, the first failure sleeps 10 s and stores 20, and the next
					// sleeps 20 s and stores 40.
					Thread.sleep(delay * MS_IN_SEC);
					// Skipped when the sleep is interrupted, so the delay stays the same and the
					// loop retries at once.
					mDelayTime.set(delay * 2);
				}
				catch (InterruptedException e)
				{
					//do nothing
				}
			}

			private UpdateAccountBalanceRequest prepareRequest(final AccountInfo theInfo)
			{
				final UpdateAccountBalanceRequest request = new UpdateAccountBalanceRequest();

				// Only the publisher comes from theInfo; the user id keeps the request object's
				// own default.
				request.setPublisher(theInfo.getPubId());
				request.setAmount(0);
				request.setCreateIfNew(false);

				LOG.logDebug(TAG, "Reset balance object is: {0}", request);
				return request;
			}
		});
	}

	/**
	 * Launches the thread if it wasn't launched yet.
	 */
	private synchronized static void startPipeline()
	{
		// Synchronized on the class, so two callers cannot both see NEW and start the thread
		// twice.
		if (PIPE_LINE.getState().equals(Thread.State.NEW))
		{
			PIPE_LINE.start();
		}
	}

	private void notifyThrottled(final AccountInfo theInfo)
	{
		final int balance = mAccount.getActualBalance();
		notifyListeners(new BalanceUpdateEvent(balance, balance), true);
	}

	private void notifySuccess(final BalanceUpdateEvent theUpdateStatus)
	{
		notifyListeners(theUpdateStatus, true);
	}

	/**
	 * Calls each listener on the current thread, using a copy of the list passed at construction. When
	 * theStatus is false, every listener gets didFailToUpdateBalance instead.
	 */
	private void notifyListeners(final BalanceUpdateEvent theUpdateStatus, final boolean theStatus)
	{
		if (!mListeners.isEmpty())
		{
			// Iterating a copy lets a listener unregister during its callback without a
			// ConcurrentModificationException from mListeners.
			for (ICurrencyListener listener : new ArrayList<ICurrencyListener>(mListeners))
			{
				if (!theStatus)
				{
					listener.didFailToUpdateBalance(theUpdateStatus);
				}
				else
				{
					listener.didUpdateBalance(theUpdateStatus);
				}
			}
		}
	}

	final void notifyReset(final boolean theStatus)
	{
		notifyListeners(new BalanceUpdateEvent(0, 0), theStatus);
	}

	private synchronized static boolean isThrottled(final AccountInfo theInfo)
	{
		boolean isThrottled = false;

		final String key = theInfo.getUserId() + theInfo.getPubId();
		final Long lastRequestTime = (Long)THROTTLE_MAP.get(key);

		if (lastRequestTime == null)
		{
			// The first lookup opens a window and is allowed; later throttled calls do not refresh
			// the stored time.
			THROTTLE_MAP.put(key, System.nanoTime());
		}
		else
		{
			final long currentTime = System.nanoTime();

			// Integer division truncates. With the entry made at 0 s, calls at 5 s and 10.9 s are
			// throttled, a call at 11 s removes the entry and is allowed, and the call after that
			// opens a new window.
			if (((currentTime - lastRequestTime) / NANOS_IN_SEC) > THROTTLE_INTERVAL)
			{
				//user is already throttled long enough, we should remove him from throttling list
				THROTTLE_MAP.remove(key);
			}
			else
			{
				LOG.logDebug(TAG, "Update balance request for {0} user is throttled!", theInfo);
				isThrottled = true;
			}
		}
		return isThrottled;
	}

	private class LinkAccountTask implements Runnable
	{
		final AccountInfo newAccount;
		final PipelineHandler handler;
		/**
		 * Set when a successful reply lists no accounts; the next attempt then sends
		 * SearchActiveOnly as 0, once.
		 */
		boolean mTryInactiveAccounts;

		LinkAccountTask(final AccountInfo theNewAccount, final PipelineHandler theHandler)
		{
			newAccount = theNewAccount;
			handler = theHandler;
		}

		@Override
		public void run()
		{
			final LinkAccountRequest request = prepareRequest(newAccount);

			LOG.logDebug(TAG, "Linking account {0} to account {1}",
							mAccount.getUserId(), newAccount.getUserId());

			final SecuredServiceRequest securedRequest = new SecuredRequestBuilder()
					.setData(request)
					.buildLinkAccountRequest();
			LOG.logDebug(TAG, "LinkAccountsRequest object is : {0}", request);

			final CurrencyRequestTask task =
					new CurrencyRequestTask(securedRequest, AccountInfoResponse.class);
			task.setCallback(new LinkCallback(mAccount, newAccount));
			task.execute();
		}

		private LinkAccountRequest prepareRequest(final AccountInfo theAccount)
		{
			final LinkAccountRequest request = new LinkAccountRequest();

			if (mTryInactiveAccounts)
			{
				request.setSearchActiveOnly(false);
				// Cleared here, so only the attempt right after an empty reply uses it; later
				// retries send the default 1 again.
				mTryInactiveAccounts = false;
			}
			request.setPublisher(mAccount.getPubId());
			request.setUserUid(mAccount.getUserId());

			request.setExternalPublisher(theAccount.getPubId());
			request.setExternalUserUid(theAccount.getUserId());
			return request;
		}

		private class LinkCallback extends LinkUserCallback
		{
			LinkCallback(final UserAccount theAccount, final AccountInfo theNewAccount)
			{
				super(theAccount, theNewAccount);
			}

			@Override
			public void onFailInBackground(final AccountInfoResponse theResponse)
			{
				final long delay = mDelayTime.get();
				// Reposts this same task, so prepareRequest builds the request again; across
				// failures the delays run 10 s, 20 s, 40 s.
				handler.postDelayed(LinkAccountTask.this, delay * MS_IN_SEC);
				mDelayTime.set(delay * 2);
			}

			@Override
			public void onSuccessInBackground(final AccountInfoResponse theResponse)
			{
				final String code = theResponse.getStatusCode();
				// Code "0" with accounts goes on to LinkUserCallback. Code "0" without accounts,
				// and any code other than "2", retry. Code "2" is only logged, and linking stops.
				if (OK_SERVER_CODE.equals(code))
				{
					final AccountBean[] accounts = theResponse.getAccounts();
					if ((accounts != null) && (accounts.length != 0))
					{
						super.onSuccessInBackground(theResponse);
					}
					else
					{
						mTryInactiveAccounts = true;
						onFailInBackground(theResponse);
					}
				}
				else if ((USER_NOT_FOUND_CODE.equals(code)))
				{
					LOG.logDebug(TAG, "LinkAccountsRequest account not found on server : {0}", newAccount);
				}
				else
				{
					onFailInBackground(theResponse);
				}
			}
		}
	}
}
