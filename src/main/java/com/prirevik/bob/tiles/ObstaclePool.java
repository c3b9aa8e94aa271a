/*
 * Pool of Obstacle instances for one PlayerCharacter. It starts with six, grows by one whenever
 * none is free, and gives each obstacle its type before returning it.
 */
package com.prirevik.bob.tiles;

import com.badlogic.gdx.Gdx;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.pool.ObjectPool;

import java.util.ArrayList;

/**
 * Pool that manages the Obstacle instances.
 */
public final class ObstaclePool
extends ObjectPool {
    
    private final PlayerCharacter listener;
    
    //----------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------
    
    public ObstaclePool(final PlayerCharacter listener) {
        // Six obstacles are built up front, so the first tiles need no allocation.
        super(new ArrayList<>(6));
        
        this.listener = listener;
        for (int i = 0; i < 6; ++i) {
            objects.add(new Obstacle(listener));
        }
    }

    /**
     * Obtain and return a fresh Obstacle with the given ObstacleType.
     * @param type    Given ObstacleType
     * @return            Fresh Obstacle
     */
    public final Obstacle obtain(final ObstacleType type) {
        // When no free obstacle is found, a new one is created, kept in the pool for good, and the
        // new pool size is logged; both paths call setType().
        Obstacle obst = (Obstacle) super.obtainFree();
        
        if (obst != null) {
            obst.setType(type);
        } else {
            obst = new Obstacle(listener);
            objects.add(obst);
            Gdx.app.log("Expanding Obstacle Pool",
                    String.valueOf(objects.size()));
            obst.setType(type);
        }
        
        return obst;
    }
}
