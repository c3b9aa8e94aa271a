/*
 * Balance-change reply: the account-info fields plus the changed amount; the reset flow reads only
 * its inherited status and account list.
 */
package com.rentavik.lib.currency.request;

/**
 * Balance reset response object.
 */
public class AccountBalanceChangeResponse extends AccountInfoResponse
{
    private double BalanceChangeAmount;
    
    public double getBalanceChangeAmount()
    {
        return BalanceChangeAmount;
    }

    @Override
    public String toString()
    {
        return "AccountBalanceChangeResponse [BalanceChangeAmount=" + BalanceChangeAmount
                        + ", " + super.toString() + "]";
    }
}
