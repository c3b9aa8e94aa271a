package com.rentavik.lib.currency.request;

/**
 * Link accounts request object.
 */
public final class LinkAccountRequest
{
	private final String Currency = "points";
	/**
	 * External fields name the account being linked in; Publisher and UserUid name the current
	 * account.
	 */
	private String ExternalPublisher;
	private String ExternalUserUid;
	private String Publisher;
	/**
	 * Kept as 1 or 0 rather than a boolean. Defaults to 1, which means active accounts only.
	 */
	private int SearchActiveOnly = 1;
	private String UserUid;

	/**
	 * @return the publisher Id.
	 */
	public final String getPublisher()
	{
		return Publisher;
	}

	/**
	 * @param thePublisher the publisher to set
	 */
	public final void setPublisher(final String thePublisher)
	{
		Publisher = thePublisher;
	}

	/**
	 * @return User Id.
	 */
	public final String getUserUid()
	{
		return UserUid;
	}

	/**
	 * @param theUserUid the userUid to set
	 */
	public final void setUserUid(final String theUserUid)
	{
		UserUid = theUserUid;
	}

	/**
	 * @return the publisher id for the dependent user.
	 */
	public final String getExternalPublisher()
	{
		return ExternalPublisher;
	}

	/**
	 * @param theExternalPublisher the externalPublisher to set
	 */
	public final void setExternalPublisher(final String theExternalPublisher)
	{
		ExternalPublisher = theExternalPublisher;
	}

	/**
	 * @return the dependent userId.
	 */
	public final String getExternalUserUid()
	{
		return ExternalUserUid;
	}

	/**
	 * @param theExternalUserUid the externalUserUid to set
	 */
	public final void setExternalUserUid(final String theExternalUserUid)
	{
		ExternalUserUid = theExternalUserUid;
	}

	/**
	 * @return the currency type.
	 */
	public final String getCurrency()
	{
		return Currency;
	}

	/**
	 * @return the searchActiveOnly
	 */
	public final boolean isSearchActiveOnly()
	{
		// Any stored value other than 1 reads as false.
		return SearchActiveOnly == 1;
	}

	/**
	 * @param isSearchActiveOnly - "true" means that we request for the active
	 *                             account, otherwise only inactive accounts.
	 */
	public final void setSearchActiveOnly(final boolean isSearchActiveOnly)
	{
		SearchActiveOnly = isSearchActiveOnly ? 1 : 0;
	}

	/**
	 * Prints SearchActiveOnly as the raw 1 or 0, not as a boolean.
	 */
	@Override
	public final String toString()
	{
		return "LinkAccountRequest [Publisher=" + Publisher + ", UserUid=" + UserUid
						+ ", ExternalPublisher=" + ExternalPublisher + ", ExternalUserUid="
						+ ExternalUserUid + ", Currency=" + Currency + ", SearchActiveOnly="
						+ SearchActiveOnly + "]";
	}
}
