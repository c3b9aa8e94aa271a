/*
 * Lays track tiles end to end along x from a reusable pool of Elevation objects, with optional
 * rewards and obstacles taken from their own pools. Each added tile starts one tileWidth after the
 * previous one, and resetAll refills the start of the track with alternating grass tiles.
 */
package com.prirevik.bob.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.frame.pool.ComponentPool;
import com.prirevik.bob.scene.PlayerCharacter;

import java.util.ArrayList;

public final class SceneryRenderer extends ComponentPool {
  private Elevation lastTile;
  private final PlayerCharacter connection;
  private final RewardPool decorations;
  private final ObstaclePool shadows;

  public SceneryRenderer(final PlayerCharacter connection) {
    // An initial capacity of 24 matches the number of tiles resetAll creates on first use.
    super(new ArrayList<>(24));
    this.connection = connection;
    this.decorations = new RewardPool(connection);
    this.shadows = new ObstaclePool(connection);
    // This must run after both pools are assigned, because the tiles it adds take items from them.
    resetAll();
    connection.setGroundY(Elevation.tileHeight);
  }

  @Override
  public final void resetAll() {
    lastTile = null;
    if (this.items.size() == 0) {
      for (int i = 0; i < 24; i++) {
        this.items.add(new Elevation(connection));
      }
    } else {
      super.resetAll();
    }
    // fill the visible length with alternating grass tiles, plus one extra
    for (int i = 0; i < MathUtils.ceil(ObstaclePool.getLength() / Elevation.tileWidth) + 1; ++i) {
      addTile(i % 2 == 0 ? ElevationType.GRASS_1 : ElevationType.GRASS_2, ObstacleType.NONE, RewardType.NONE, 0);
    }
  }

  public final void addTile(final ElevationType type, final ObstacleType obstacle,
      final RewardType decoration, final int groundModifier) {
    // The first tile after a reset starts at x = -4.
    final float lastTilePos = lastTile == null ? -4 : lastTile.getX() + Elevation.tileWidth;

    Elevation tile = (Elevation) super.acquire();
    if (tile != null) {
      tile.configure(type, decoration == RewardType.NONE ? null : this.decorations.obtain(decoration), obstacle == ObstacleType.NONE ? null : shadows.obtain(obstacle), lastTilePos, groundModifier);
    } else {
      // The pool is exhausted, so it grows by one tile and logs the new size.
      tile = new Elevation(connection);
      this.items.add(tile);
      Gdx.app.log("Expanding Tile Pool", String.valueOf(this.items.size()));
      tile.configure(type, decoration == RewardType.NONE ? null : this.decorations.obtain(decoration), obstacle == ObstacleType.NONE ? null : shadows.obtain(obstacle), lastTilePos, groundModifier);
    }
    lastTile = tile;
  }
}
