/*
 * Base for per-frame handlers: update(dt) advances state, render(batch) draws, and every subclass
 * shares one static FrameDefaults fallback.
 */
package com.prirevik.bob.frame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.bob.scenery.FrameDefaults;

public abstract class FrameHandler {
    
    protected static final FrameDefaults    fallback        = new FrameDefaults();
    
    public abstract void update(float dt);

    public abstract void render(SpriteBatch batch);

}
