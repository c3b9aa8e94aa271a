package com.rentavik.lib.feature.currency;

import com.rentavik.lib.currency.event.BalanceUpdateEvent;

/**
 * Interface to implement for listening currency updates.
 *
 */
public interface ICurrencyListener {

    /**
     * Sent when balance update has been completed successfully.
     *
     * @param event The event.
     */
    void didUpdateBalance(BalanceUpdateEvent event);

    /**
     * Sent when attempt to update user balance has failed.
     *
     * @param event The event.
     */
    void didFailToUpdateBalance(BalanceUpdateEvent event);

}
