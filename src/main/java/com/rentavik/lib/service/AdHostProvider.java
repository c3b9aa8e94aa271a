/*
 * Supplies the ad service hosts: three fixed secondary hosts for level one, the current primary
 * host from the shared URI settings, and a level-two IP list cached in the file "ServerIPsList".
 */
package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;

import java.util.ArrayList;
import java.util.List;

final class AdHostProvider extends AbstractHostProvider {

    private static final String FILE_NAME = "ServerIPsList";

    AdHostProvider(Context context) {
        super(context, FILE_NAME, UriConstants.AD_SERVER_URI);
    }

    /**
     * Runs from the base class field initializer before this constructor body, so it uses only
     * static constants.
     */
    @Override
    protected final List createLevelOneServers() {
        List hosts = new ArrayList(4);
        hosts.add(UriConstants.SECONDARY_HOST1);
        hosts.add(UriConstants.SECONDARY_HOST2);
        hosts.add(UriConstants.SECONDARY_HOST3);
        return hosts;
    }

    @Override
    protected final String getPrimaryHost() {
        return UriConstants.getInstance().getPrimaryHost();
    }
}
