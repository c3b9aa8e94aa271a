package com.prirevik.bob.screen.entity;

import com.prirevik.bob.app.DeviceHelper;

/**
 * A single on-screen element: visible from initState until finish.
 */
public abstract class Entity extends com.prirevik.bob.screen.pool.Entity {
    protected static final DeviceHelper defaults = new DeviceHelper();

    public final boolean isVisible() {
        return isActive();
    }

    public final void finish() {
        recycle();
    }
}
