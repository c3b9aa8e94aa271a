package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.util.Utils;

import java.util.List;

abstract class AbstractHostProvider implements IHostProvider {

    private final IpDownloader mIpDownloader;
    /**
     * This runs before any subclass constructor body, so createLevelOneServers must not read
     * subclass instance fields. Both subclasses use only constants.
     */
    private List mLevelOneServers = this.createLevelOneServers();

    protected AbstractHostProvider(Context context, String fileName, String uri) {
        mIpDownloader = new IpDownloader(context, fileName, uri, this);
    }

    @Override
    public List getLevelOneHosts() {
        // The primary host is looked up on every call, not cached with the level one list.
        return Utils.shuffle(mLevelOneServers, getPrimaryHost());
    }

    @Override
    public List getLevelTwoHosts() {
        // Empty while the cached IP file is stale and a fresh download is still pending.
        return Utils.shuffle(mIpDownloader.getIpList());
    }

    /**
     * Creates level one servers before adding them
     * to the hosts stack
     *
     * @return collection of level one servers URL.
     */
    protected abstract List createLevelOneServers();

    /**
     * Returns url of the primary host.
     *
     * @return url of the primary host.
     */
    protected abstract String getPrimaryHost();
}
