/*
 * Immutable value naming the publisher, zone and rvcr of an ad that failed to show. equals and
 * hashCode cover all three fields, so equal triples collapse in hash-based collections.
 */
package com.rentavik.lib.component;

public final class FailedToShow {
	private final String mPubId;
	private final String mZoneId;
	private final String mRvcr;

	public FailedToShow(String pubId, String zoneId, Integer rvcr) {
		mPubId 	= pubId;
		mZoneId	= zoneId;
		// rvcr is stored as text; a null Integer here throws NullPointerException, so callers must
		// pass a value.
		mRvcr	= rvcr.toString();
	}

	public final String getPubId() {
		return mPubId;
	}

	public final String getZoneId() {
		return mZoneId;
	}

	public final String getRvCr() {
		return mRvcr;
	}

	@Override
	public final String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Publiusher id: ");
        builder.append(mPubId);
        builder.append(", ");

        builder.append("zone id: ");
        builder.append(mZoneId);
        builder.append(", ");

        builder.append("rvcr: ");
        builder.append(mRvcr);

		return builder.toString();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Standard 31-multiplier combination; null fields contribute 0, which matches equals
		// treating two null fields as equal.
		result = prime * result + ((mRvcr == null) ? 0 : mRvcr.hashCode());
		result = prime * result + ((mPubId == null) ? 0 : mPubId.hashCode());
		result = prime * result + ((mZoneId == null) ? 0 : mZoneId.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match; because the class is final this behaves like an
		// instanceof check.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FailedToShow other = (FailedToShow) obj;
		if (mRvcr == null) {
			if (other.mRvcr != null) {
				return false;
			}
		} else if (!mRvcr.equals(other.mRvcr)) {
			return false;
		}
		if (mPubId == null) {
			if (other.mPubId != null) {
				return false;
			}
		} else if (!mPubId.equals(other.mPubId)) {
			return false;
		}
		if (mZoneId == null) {
			if (other.mZoneId != null) {
				return false;
			}
		} else if (!mZoneId.equals(other.mZoneId)) {
			return false;
		}
		return true;
	}
}
