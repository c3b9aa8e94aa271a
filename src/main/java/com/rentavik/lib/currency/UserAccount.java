package com.rentavik.lib.currency;

import java.io.Serializable;

/**
 *  User account implementation with ability to save application and account data on device storage
 */
public final class UserAccount implements Serializable{

	/**
	 * Kept fixed so saved files stay readable. If a file no longer matches the class, readFile
	 * returns null and the account is treated as missing.
	 */
	private static final long serialVersionUID = -409743044787714398L;
	/** device ID*/
	private String mDeviceId;
	/** user ID*/
	private String mUserId;	
	/** user account balance, set from server response*/
	private int mTotalCurrencyAmount;
	/** user account earned amount, incremented when balance is increased*/
	private int mTotalIncomeAmount;
	/** user account spent amount, incremented when balance is decreased*/
	private int mTotalOutcomeAmount;
    /** publisher id*/
	private String mPubId;
	/** specifies whether user id of current account equals device id */
	private boolean mUserIdDeviceIdBased;
	
    /**cache file name where current object is saved*/
	private transient String mCacheFilename;
    
	/**
	 * Creates empty serializable instance.
	 */
	public UserAccount() {
		// just for serialization
	}

	/**
	 * @return true when account has not been saved into storage
	 */
	public final boolean isNew() {
		// The cache file name is transient, so a loaded object only counts as saved because
		// readFile restores it. A new account gets one on its first save.
		return mCacheFilename == null;
	}

	
	/**
	 * @return current device ID
	 */
	public final String getDeviceId() {
		return mDeviceId;
	}

	
    /**
     * @return true if current account uses user name and device ID match
     */
	public final boolean isUserIdDeviceIdBased() {
		return mUserIdDeviceIdBased;
	}

	/**
	 * Sets user id device id based flag
	 */
	public final void setUserIdDeviceIdBased(boolean userIdDeviceIdBased) {
		// Set at creation when the user id equals the device id; linkAccounts links only such
		// accounts.
		mUserIdDeviceIdBased = userIdDeviceIdBased;
	}

	/**
	 * Sets device ID
	 * @param deviceId device ID
	 */
	public final void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}

	
	/**
	 * @return current publisher ID
	 */
	public final String getPubId() {
		return mPubId;
	}


	/**
	 * Sets application publisher ID
	 * @param pubId
	 */
	public final void setPubId(String pubId) {
		mPubId = pubId;
	}

	/**
	 * @return current user ID
     * @see {@link #mUserId}
	 */
	public final String getUserId() {
		return mUserId;
	}


	/**
	 * Sets user ID
	 * @param userId
	 */
	public final void setUserId(String userId) {
		// Changing the user id does not rename the cache file; saveAccount keeps any existing file
		// name.
		mUserId = userId;
	}


	public final int getTotalCurrencyAmount() {
		return mTotalCurrencyAmount;
	}


	/**
	 * Only the server total changes; income and outcome totals are kept.
	 */
	public final void setTotalCurrencyAmount(int amount) {
		mTotalCurrencyAmount = amount;
	}
	
	/**
	 * @see {@link #mTotalIncomeAmount}
	 */
	public final int getTotalIncomeAmount() {
		return mTotalIncomeAmount;
	}

	/**
	 * @see {@link #mTotalIncomeAmount}
	 */
	public final void setTotalIncomeAmount(int amount) {
	    mTotalIncomeAmount = amount;
	}

	/**
	 * @see {@link #mTotalOutcomeAmount}
	 */
	public final int getTotalOutcomeAmount() {
		return mTotalOutcomeAmount;
	}
	
	/**
	 * @see {@link #mTotalOutcomeAmount}
	 */
	public final void setTotalOutcomeAmount(int amount) {
	    mTotalOutcomeAmount = amount;
	}
	
	/**
	 * @return calculated current user account balance
	 */
	public final int getActualBalance() {
		// Example: 100 + 20 - 30 = 90. Plain int arithmetic, so it wraps on overflow.
		return mTotalCurrencyAmount + mTotalIncomeAmount - mTotalOutcomeAmount;
	}


    /**
     * @return cache file name
     */
	public final String getCacheFilename() {
		return mCacheFilename;
	}

	/**
	 * Sets cache file name
	 * @param cacheFilename cache file name
	 */
	public final void setCacheFilename(String cacheFilename) {
		mCacheFilename = cacheFilename;
	}
	
	@Override
	public final String toString() {
		// Leaves out the device id and cache file name.
		final StringBuilder builder = new StringBuilder();
		builder.append("UserAccount [mPubId="); //$NON-NLS-1$
        builder.append(mPubId);
        builder.append(", mUserId="); //$NON-NLS-1$
        builder.append(mUserId);
        builder.append(", mTotalCurrencyAmount="); //$NON-NLS-1$
        builder.append(mTotalCurrencyAmount);
        builder.append(", mTotalIncomeAmount="); //$NON-NLS-1$
        builder.append(mTotalIncomeAmount);
        builder.append(", mTotalOutcomeAmount="); //$NON-NLS-1$
        builder.append(mTotalOutcomeAmount);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
	}


}
