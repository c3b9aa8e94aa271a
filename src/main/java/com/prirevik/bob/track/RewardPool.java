/*
 * Preallocates 24 Rewards. obtain reuses one from ComponentPool.acquire, or, when that returns
 * null, adds a new Reward that stays in the pool and logs the new size. setType then configures
 * the reward and clears its idle flag.
 */
package com.prirevik.bob.track;

import com.badlogic.gdx.Gdx;
import com.prirevik.bob.frame.pool.ComponentPool;
import com.prirevik.bob.frame.pool.PoolItem;
import com.prirevik.bob.scene.PlayerCharacter;

import java.util.ArrayList;

public final class RewardPool extends ComponentPool
{
  private static final int        DEFAULT_POOL_SIZE = 24;
  private final PlayerCharacter         track;

  public RewardPool(final PlayerCharacter currentTrack)
  {
    super(new ArrayList<PoolItem>(DEFAULT_POOL_SIZE));
    this.track = currentTrack;
    Reward rew;
    for (int i = 0; i < DEFAULT_POOL_SIZE; ++i)
    {
      rew = new Reward(currentTrack);
      this.items.add(rew);
    }
  }

  public final Reward obtain(final RewardType lastType)
  {
    Reward rew = (Reward) super.acquire();
    if (rew != null)
    {
      rew.setType(lastType);
    }
    else
    {
      rew = new Reward(this.track);
      this.items.add(rew);
      Gdx.app.log("Expanding Reward Pool", String.valueOf(this.items.size()));
      rew.setType(lastType);
    }

    return rew;
  }
}
