/*
 * Holds the publisher ID and user ID that together identify one currency account. Equality and
 * hashing use both fields and allow either to be null, so two instances with the same IDs match.
 */
package com.rentavik.lib.currency;

import com.rentavik.lib.util.Utils;

/**
 * user account info class
 */
public final class AccountInfo {
	
	private final String mPubId;
	private final String mUserId;
	
	public AccountInfo(String pubId, String userId) {
		mPubId = pubId;
		mUserId = userId;
	}

	/**
	 * Uses the device ID as the user ID, so the account is tied to this device.
	 */
	public AccountInfo(String pubId) {
		this(pubId, Utils.getDeviceId());
	}

	public final String getPubId() {
		return mPubId;
	}

	public final String getUserId() {
		return mUserId;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines both fields with the multiplier 31, and a null field counts as 0.
		result = prime * result + ((mPubId == null) ? 0 : mPubId.hashCode());
		result = prime * result
				+ ((mUserId == null) ? 0 : mUserId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountInfo other = (AccountInfo) obj;
		if (mPubId == null) {
			if (other.mPubId != null)
				return false;
		} else if (!mPubId.equals(other.mPubId))
			return false;
		if (mUserId == null) {
			if (other.mUserId != null)
				return false;
		} else if (!mUserId.equals(other.mUserId))
			return false;
		return true;
	}
	

	@Override
	public final String toString() {
		return "AccountInfo [mPubId=" + mPubId + ", mUserId=" + mUserId + "]";
	}
	
}
