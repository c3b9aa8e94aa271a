/*
 * Preallocates six Obstacles and hands them out by type. obtain takes one from
 * ComponentPool.acquire; when acquire returns null, it adds a new Obstacle, which stays in the
 * pool from then on, and logs the new size. Either way setType configures the obstacle and clears
 * its idle flag.
 */
package com.prirevik.bob.track;

import com.badlogic.gdx.Gdx;
import com.prirevik.bob.frame.pool.ComponentPool;
import com.prirevik.bob.frame.pool.PoolItem;
import com.prirevik.bob.scene.PlayerCharacter;

import java.util.ArrayList;

public final class ObstaclePool extends ComponentPool
{
  private static final int        DEFAULT_POOL_SIZE = 6;
 private final PlayerCharacter  track;

  public ObstaclePool(final PlayerCharacter currentTrack)
  {
    super(new ArrayList<PoolItem>(DEFAULT_POOL_SIZE));
    this.track = currentTrack;
    Obstacle obs;
    for (int i = 0; i < DEFAULT_POOL_SIZE; ++i)
    {
      obs = new Obstacle(currentTrack);
      this.items.add(obs);
    }
  }

  public final Obstacle obtain(final ObstacleType lastType)
  {
    Obstacle obs = (Obstacle) super.acquire();
    if (obs != null)
    {
      obs.setType(lastType);
    }
    else
    {
      obs = new Obstacle(this.track);
      this.items.add(obs);
      Gdx.app.log("Expanding Obstacle Pool", String.valueOf(this.items.size()));
      obs.setType(lastType);
    }

    return obs;
  }
}
