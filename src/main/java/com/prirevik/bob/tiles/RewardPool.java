/*
 * Pool of Reward instances for one PlayerCharacter. It starts with 24, adds one whenever none is
 * free, and gives each reward its type before returning it.
 */
package com.prirevik.bob.tiles;

import com.badlogic.gdx.Gdx;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.pool.ObjectPool;

import java.util.ArrayList;

/**
 * Pool that manages the Reward instances.
 */
public final class RewardPool
extends ObjectPool {
    
    private final PlayerCharacter listener;
    
    //----------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------
    
    public RewardPool(final PlayerCharacter listener) {
        super(new ArrayList<>(24));
        
        this.listener = listener;
        for (int i = 0; i < 24; ++i) {
            objects.add(new Reward(listener));
        }
    }

    /**
     * Obtain and return a fresh Reward with the given RewardType.
     * @param type    Given RewardType
     * @return            Fresh Reward
     */
    public final Reward obtain(final RewardType type) {
        // When no free reward is found, a new one joins the pool for good and the new size is
        // logged; both paths call setType(), which clears the recycled flag.
        Reward rew = (Reward) super.obtainFree();
        
        if (rew != null) {
            rew.setType(type);
        } else {
            rew = new Reward(listener);
            objects.add(rew);
            Gdx.app.log("Expanding Reward Pool",
                    String.valueOf(objects.size()));
            rew.setType(type);
        }
        
        return rew;
    }
}
