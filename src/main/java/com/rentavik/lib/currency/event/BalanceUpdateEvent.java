/*
 * Immutable pair of balances handed to currency listeners; a reset reports 0 and 0, and a
 * throttled update reports the current balance as both new and old.
 */
package com.rentavik.lib.currency.event;

/**
 * Data holder for the balance update events.
 */
public class BalanceUpdateEvent
{
	private final int mNewBalance;
	private final int mOldBalance;

	public BalanceUpdateEvent(final int theNewBalance, final int theOldBalance)
	{
		mNewBalance = theNewBalance;
		mOldBalance = theOldBalance;
	}

	public int getNewBalance()
	{
		return mNewBalance;
	}

	public int getOldBalance()
	{
		return mOldBalance;
	}

	@Override
	public String toString()
	{
		return "BalanceUpdateEvent [mNewBalance=" + mNewBalance + ", mOldBalance=" + mOldBalance
						+ "]";
	}
}
