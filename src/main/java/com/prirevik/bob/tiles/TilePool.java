/*
 * Keeps a reusable pool of Terrain tiles and lays them out left to right as a row. addTile takes a
 * free tile from the pool, or grows the pool when none is free. It places the tile one tile width
 * to the right of the previous one and attaches a reward or obstacle from their own pools unless
 * the type is NONE. reset clears the row and refills the visible width with alternating grass
 * tiles.
 */
package com.prirevik.bob.tiles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.pool.ObjectPool;

import java.util.ArrayList;
import java.util.Iterator;

public final class TilePool extends ObjectPool {
   private final PlayerCharacter context;
   private final RewardPool decorationFactory;
   private final ObstaclePool edgeFactory;
   /**
    * Rightmost placed tile; when it is null the next tile starts at x = -4.
    */
   private Terrain lastTile;

   public TilePool(PlayerCharacter character) {
      super(new ArrayList(24));
      this.context = character;
      this.decorationFactory = new RewardPool(character);
      this.edgeFactory = new ObstaclePool(character);
      this.reset();
      character.setStartY(Terrain.tileHeight);
   }

   public final void addTile(TerrainType terrainType, ObstacleType obstacleType, RewardType rewardType, int variant) {
      float x;
      if (this.lastTile == null) {
         x = -4.0F;
      } else {
         x = this.lastTile.getX() + Terrain.tileWidth;
      }

      // A null from obtain leads to creating a new tile and keeping it in the pool, so the pool
      // grows past 24 as needed.
      Terrain tile = (Terrain)super.obtain();
      if (tile != null) {
         tile.reset(terrainType, rewardType == RewardType.NONE?null:this.decorationFactory.obtain(rewardType), obstacleType == ObstacleType.NONE?null:this.edgeFactory.obtain(obstacleType), x, variant);
      } else {
         Terrain created = new Terrain(this.context);
         super.items.add(created);
         Gdx.app.log("Expanding Tile Pool", String.valueOf(super.items.size()));
         created.reset(terrainType, rewardType == RewardType.NONE?null:this.decorationFactory.obtain(rewardType), obstacleType == ObstacleType.NONE?null:this.edgeFactory.obtain(obstacleType), x, variant);
         tile = created;
      }

      this.lastTile = tile;
   }

   public final void recycleFinished() {
      Iterator iterator = super.items.iterator();

      while(iterator.hasNext()) {
         Terrain tile = (Terrain)iterator.next();
         if(tile.isActive() && tile.isOnGround()) {
            return;
         }
      }

   }

   @Override
   public final void reset() {
      this.lastTile = null;
      int index;
      // The first call, from the constructor, fills the pool with 24 tiles; later calls delegate
      // to ObjectPool.reset instead.
      if(super.items.size() == 0) {
         for(int count = 0; count < 24; ++count) {
            super.items.add(new Terrain(this.context));
         }
      } else {
         super.reset();
      }

      // Fill the visible width with alternating grass tiles, plus one extra
      int tileCount = MathUtils.ceil(ObstaclePool.getVisibleWidth() / Terrain.tileWidth);

      for(index = 0; index < tileCount + 1; ++index) {
         TerrainType terrainType;
         if(index % 2 == 0) {
            terrainType = TerrainType.GRASS_1;
         } else {
            terrainType = TerrainType.GRASS_2;
         }

         this.addTile(terrainType, ObstacleType.NONE, RewardType.NONE, 0);
      }

   }
}
