package com.rentavik.lib.currency.request;

/**
 * Account balance request object.
 */
public final class FindAccountRequest
{
	/**
	 * Currency and SearchActiveOnly are fixed, so every lookup asks for active "points" accounts;
	 * only publisher and user id vary.
	 */
	private final String Currency = "points";
	private String Publisher;
	private final int SearchActiveOnly = 1;
	private String UserUid;

	/**
	 * @param thePublisher the publisher to set
	 */
	public final void setPublisher(final String thePublisher)
	{
		Publisher = thePublisher;
	}

	/**
	 * @return the publisher Id.
	 */
	public final String getPublisher()
	{
		return Publisher;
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

	@Override
	public final String toString()
	{
		return "FindAccountRequest [Currency=" + Currency + ", Publisher=" + Publisher
						+ ", SearchActiveOnly=" + SearchActiveOnly
						+ ", UserUid=" + UserUid + "]";
	}
}
