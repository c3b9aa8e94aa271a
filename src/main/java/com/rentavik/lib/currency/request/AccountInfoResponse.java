/*
 * Reply to currency service calls, holding a status code string, a message and an array of
 * accounts. CurrencyRequester treats "0" as OK, "1" as an internal error and "2" as user not
 * found, and reads only the first account's balance.
 */
package com.rentavik.lib.currency.request;

import java.util.Arrays;
import java.util.Date;

/**
 * Account balance response object, that contains account info.
 */
public class AccountInfoResponse
{
	/**
	 * May be null or empty; callers check both before taking element 0.
	 */
	private AccountBean[] Accounts;
	private String Message;
	private String StatusCode;

	/**
	 * @return the message
	 */
	public String getMessage()
	{
		return Message;
	}

	/**
	 * @return the statusCode
	 */
	public String getStatusCode()
	{
		return StatusCode;
	}

	public AccountBean[] getAccounts()
	{
		return Accounts;
	}

	public static class AccountBean
	{
		private int Balance;
		private String UserUid;
		private Date Accessed;
		private Date Updated;
		private Date Created;
		private Date Linked;

		public Date getLinked()
		{
			return Linked;
		}

		public Date getCreated()
		{
			return Created;
		}

		public Date getUpdated()
		{
			return Updated;
		}

		public Date getAccessed()
		{
			return Accessed;
		}

		public int getBalance()
		{
			return Balance;
		}

		public String getUserUid()
		{
			return UserUid;
		}

		@Override
		public String toString()
		{
			return "AccountBean [Accessed=" + Accessed + ", Balance=" + Balance + ", Created="
							+ Created + ", Linked=" + Linked + ", Updated=" + Updated
							+ ", UserUid=" + UserUid + "]";
		}
	}

	@Override
	public String toString()
	{
		// Arrays.toString prints each bean, and gives "null" when Accounts is null.
		return "AccountInfoResponse [Accounts=" + Arrays.toString(Accounts)
						+ ", Message=" + Message + ", StatusCode=" + StatusCode + "]";
	}
}
