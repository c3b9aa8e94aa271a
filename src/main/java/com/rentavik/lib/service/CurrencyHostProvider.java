/*
 * Supplies the currency service hosts: three fixed secondary hosts for level one, a constant
 * primary host, and a level-two IP list downloaded from the currency server list URI and cached in
 * "CurrencyServerIPsList".
 */
package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;

import java.util.ArrayList;
import java.util.List;

final class CurrencyHostProvider extends AbstractHostProvider {

    private static final String FILE_NAME = "CurrencyServerIPsList";

    CurrencyHostProvider(Context context) {
        super(context, FILE_NAME, UriConstants.CURRENCY_SERVER_LIST);
    }

    /**
     * Called during base class construction, before this class's constructor body runs, so only
     * static constants are used here.
     */
    @Override
    protected final List createLevelOneServers() {
        List hosts = new ArrayList(4);
        hosts.add(UriConstants.CURRENCY_SECONDARY_HOST1);
        hosts.add(UriConstants.CURRENCY_SECONDARY_HOST2);
        hosts.add(UriConstants.CURRENCY_SECONDARY_HOST3);
        return hosts;
    }

    @Override
    protected final String getPrimaryHost() {
        return UriConstants.CURRENCY_PRIMARY_HOST;
    }
}
