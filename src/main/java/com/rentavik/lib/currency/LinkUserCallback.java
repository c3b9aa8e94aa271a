package com.rentavik.lib.currency;

import com.rentavik.lib.currency.request.AccountInfoResponse;
import com.rentavik.lib.network.request.DefaultRequestCallback;

/**
 * RequestManagerCallback implementation used for linking requests. Does not process result - simply
 * remove linked files after successful server response.
 */
public class LinkUserCallback extends DefaultRequestCallback<AccountInfoResponse> {
	/** user account instance which must be linked*/
	private final UserAccount mOldAccount;
    /** user account instance which must be used after linking */
	private final AccountInfo mNewAccountInfo;
	
	
	public LinkUserCallback(UserAccount oldAccount, AccountInfo newInfo) {
		super();
		mOldAccount = oldAccount;
		mNewAccountInfo = newInfo;
	}

	/**
	 * Moves the old account's balances to the new ids. Nulling the file name makes saveAccount
	 * derive a new file from the new user and publisher id.
	 */
	@Override
	public void onSuccessInBackground(AccountInfoResponse result) {
		UserAccountStorage storage = UserAccountStorage.getInstance();
		// Must use the old file name before it is cleared below.
		storage.clearStorage(mOldAccount.getCacheFilename());
		mOldAccount.setUserId(mNewAccountInfo.getUserId());
		mOldAccount.setPubId(mNewAccountInfo.getPubId());
		mOldAccount.setCacheFilename(null);
		storage.saveAccount(mOldAccount);
	}

}
