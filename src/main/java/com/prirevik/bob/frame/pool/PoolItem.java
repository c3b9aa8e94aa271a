package com.prirevik.bob.frame.pool;

import com.prirevik.bob.frame.FrameHandler;

/**
 * Busy state is a single flag: claim sets busy, release clears it; no counting, so repeated claims
 * need one release.
 */
public abstract class PoolItem extends FrameHandler {
    protected boolean idle = true;

    protected PoolItem() {
    }

    public final boolean isBusy() {
        return !idle;
    }

    public final void claim() {
        idle = false;
    }

    public void release() {
        idle = true;
    }
}
