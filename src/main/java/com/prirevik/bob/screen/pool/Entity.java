package com.prirevik.bob.screen.pool;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Busy state is a single flag: a subclass clears recycled when it is put to use, recycle sets it;
 * no counting, so repeated uses need one recycle.
 */
public abstract class Entity {
    protected boolean recycled = true;

    protected Entity() {
    }

    public final boolean isActive() {
        return !recycled;
    }

    public final void initState() {
        recycled = false;
    }

    public void recycle() {
        recycled = true;
    }

    public abstract void update(float dt);

    public abstract void draw(SpriteBatch batch);
}
