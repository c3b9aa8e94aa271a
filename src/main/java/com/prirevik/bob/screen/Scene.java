/*
 * Base for screens that callers advance with a time step and draw with a SpriteBatch; all
 * subclasses share one static DeviceHelper.
 */
package com.prirevik.bob.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.bob.app.DeviceHelper;

public abstract class Scene {
    public abstract void update(float dt);
    public abstract void render(SpriteBatch sp);
    
    protected static final DeviceHelper defaults = new DeviceHelper();
}
