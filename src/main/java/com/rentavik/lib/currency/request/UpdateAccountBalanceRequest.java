package com.rentavik.lib.currency.request;

import com.rentavik.lib.util.Utils;

/**
 * Update Credit balance on server.
 */
public final class UpdateAccountBalanceRequest
{
	private static final long serialVersionUID = 4369695671467165384L;

	private double Amount;
	/**
	 * Defaults to 1; the reset path turns it off.
	 */
	private int CreateIfNew = 1;
	private String Currency = "points";
	private String Publisher;
	private int SearchActiveOnly = 1;
	/**
	 * Defaults to the device id. There is no setter, so every request targets this device's user.
	 */
	private String UserUid = Utils.getDeviceId();

	/**
	 * @param thePublisher the publisher to set
	 */
	public final void setPublisher(final String thePublisher)
	{
		Publisher = thePublisher;
	}

	/**
	 * @param theAmount the balance after change
	 */
	public final void setAmount(final double theAmount)
	{
		// Target balance rather than a change; the reset path passes 0.
		Amount = theAmount;
	}

	/**
	 * @return the amount
	 */
	public final double getAmount()
	{
		return Amount;
	}

	/**
	 * @param createIfNew if create flag is true, the account should be created if not exists.
	 */
	public final void setCreateIfNew(final boolean createIfNew)
	{
		CreateIfNew = createIfNew ? 1 : 0;
	}

	/**
	 * @return the publisher Id.
	 */
	public final String getPublisher()
	{
		return Publisher;
	}

	@Override
	public final String toString()
	{
		return "UpdateAccountBalanceRequest [Amount=" + Amount + ", CreateIfNew=" + CreateIfNew
						+ ", Currency=" + Currency + ", Publisher=" + Publisher
						+ ", SearchActiveOnly=" + SearchActiveOnly + ", UserUid=" + UserUid + "]";
	}
}
