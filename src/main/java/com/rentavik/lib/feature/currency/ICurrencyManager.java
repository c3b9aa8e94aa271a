package com.rentavik.lib.feature.currency;

import android.content.Context;

import java.io.IOException;

/**
 * Manager to track user currency.
 *
 */
public interface ICurrencyManager {

    /**
     * Initialize manager instance with required parameters.
     *
     * @param context Context application to get access to system
     * @param appId Application-wide parameter: unique application ID ('appId')
     */
    void initManager(Context context, String appId);

    /**
     * The method registers a listener to get callbacks from class
     * about success or failure of requested balance update.
     *
     * @param listener object that implements the {@link ICurrencyListener} interface.
     */
    void addCurrencyListener(ICurrencyListener listener);

    /**
     * The method removes specific listener from the callbacks list.
     *
     * @param listener object to remove.
     */
    void removeCurrencyListener(ICurrencyListener listener);

    /**
     * The method removes all previously registered listeners from the callbacks list.
     */
    void removeAllCurrencyListeners();

    /**
     * Return list of backup file names required by manager.
     *
     * @return array of backup file names
     */
    String [] backupFileNames();

    /**
     * Method increases user balance by {@code amount} value.
     * 
     * @param amount amount of currency to increase balance by
     * @return Final balance
     */
    int increaseBalance(int amount);

    /**
     * Method decreases user balance by {@code amount} value.
     * 
     * @param amount amount of currency to decrease balance by
     * @return Final balance
     */
    int decreaseBalance(int amount);

    /**
     * Method returns current user balance.
     *
     * @return current user balance
     */
    int getBalance();

    /**
     * Retrieves earned currency between application launches.
     *
     * @throws IOException can be thrown if the update fails.
     */
    void checkForUpdate() throws IOException;


    /**
     * Return current user ID.
     *
     * @return current user ID
     */
    String getUserId();
}
