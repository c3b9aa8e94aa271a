package com.rentavik.lib.currency;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;
import com.rentavik.lib.currency.request.AccountInfoResponse;
import com.rentavik.lib.currency.request.AccountInfoResponse.AccountBean;
import com.rentavik.lib.feature.currency.ICurrencyListener;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * RequestManagerCallback implementation which must be used for processing responses on balance update
 * requests.
 */
public class UpdateCurrencyCallback extends DefaultRequestCallback {
    /** currency listeners which will use response results*/
	private final List mCurrencyListeners;
	/** account instance which should be updated with new data*/
	private final UserAccount mUserAccount;
	
	/**
	 * CurrencyManager passes its own listener list, so listeners added after the request is sent
	 * are notified too.
	 */
	public UpdateCurrencyCallback(List currencyListeners, UserAccount account) {
		super();
		mCurrencyListeners = currencyListeners;
		mUserAccount = account;
	}

	/*(non-Javadoc)
	 * @see com.rentavik.lib.network.request.DefaultRequestCallback#onFailInBackground(java.lang.Object)
	 */
	@Override
	public void onFailInBackground(Object result) {
		// Success and failure both go through processResult, so a failure result with status "0"
		// and accounts is still reported as an update.
		onFailInBackground((AccountInfoResponse) result);
	}

	/*(non-Javadoc)
	 * @see com.rentavik.lib.network.request.DefaultRequestCallback#onSuccessInBackground(java.lang.Object)
	 */
	@Override
	public void onSuccessInBackground(Object result) {
		onSuccessInBackground((AccountInfoResponse) result);
	}
	
	/**
	 * Processes successful response
	 */
	public void onSuccessInBackground(AccountInfoResponse result) {
		processResult(result);
	}
	
	/**
	 * Processes failed response
	 */
	public void onFailInBackground(AccountInfoResponse result) {
		processResult(result);
	}
	
    /**
     * Processes response
     * @param response response to process
     */
    private void processResult(AccountInfoResponse response) {
        RequestResult result = createRequestResult(response);
        
        if (!mCurrencyListeners.isEmpty()) {
            for (Object listener : new ArrayList(mCurrencyListeners)) {
                if (result.mSucceeded) {
                    ((ICurrencyListener) listener).didUpdateBalance(result.mUpdateEvent);
                } else {
                    ((ICurrencyListener) listener).didFailToUpdateBalance(result.mUpdateEvent);
                }
            }
        }        
    }

    /**
     * Creates request result which used for notifying all registered listeners.
     * @param response server response
     * @return request result
     */
    private RequestResult createRequestResult(AccountInfoResponse response) {
        RequestResult result = null;
        // Only a non-null response with status "0" and a non-null accounts array succeeds.
        // Anything else yields a failed event.
        if (response != null && response.getStatusCode().equals("0")) { //$NON-NLS-1$
            AccountBean[] accs = response.getAccounts();
            
            if (accs != null) {
                AccountBean accountFromRespose;
                // Read before the server value is applied, so the event carries the balance from
                // before the update.
                int oldBal = mUserAccount.getActualBalance();
                
                // An empty array still counts as success, with equal old and new balance.
                if (accs.length == 0) {
                    LoggerExt.getInstance().logWarning(
                                    "UpdateCurrencyCallback", "Server returned no accounts");   //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    accountFromRespose = accs[0];
                    // Only the server total is replaced; local income and outcome stay. Example:
                    // server 100, income 5, outcome 2 gives 103.
                    mUserAccount.setTotalCurrencyAmount(accountFromRespose.getBalance());
                    UserAccountStorage.getInstance().saveAccount(mUserAccount);
                } 
                result = succeeded(oldBal);
            }
        }
        return result == null ? failed() : result;
    }
    
    /**
     * Creates successful request result notification
     */
    private RequestResult succeeded(int oldBal) {
        RequestResult rr = new RequestResult();
        rr.mSucceeded = true;
        rr.mUpdateEvent = new BalanceUpdateEvent(mUserAccount.getActualBalance(), oldBal);
        return rr;
    }
    
    /**
     * Creates failed request result notification
     */
    private RequestResult failed() {
        RequestResult rr = new RequestResult();
        rr.mSucceeded = false;
        // A failed event always has equal old and new balance.
        rr.mUpdateEvent = new BalanceUpdateEvent(mUserAccount.getActualBalance(), mUserAccount.getActualBalance());
        return rr;
    }
    
    /**
     * Request result class.
     */
    static class RequestResult {
        /**
         * Flag indicated whether current result is ssuccessful or failed. 
         */
        boolean mSucceeded;
        /**
         * Update event which will be passed to listeners.
         */
        BalanceUpdateEvent mUpdateEvent;
    }

}
