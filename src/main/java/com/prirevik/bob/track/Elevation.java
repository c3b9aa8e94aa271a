/*
 * Moves a pooled ground tile of a given elevation leftward each frame and carries an optional
 * reward and obstacle along with it. place positions the tile and attaches the items. update
 * scrolls all three by the same whole-pixel step, collects rewards, reports obstacle hits and sets
 * the player's ground level while the player overlaps the tile's column. Once the tile has
 * scrolled past the left edge and any attached obstacle is also off screen, it releases itself and
 * hands the reward and obstacle back to their pools. load must queue the elevation atlas before
 * any tile is constructed.
 */
package com.prirevik.bob.track;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.frame.pool.PoolItem;
import com.prirevik.bob.scenery.GameSettings;
import com.prirevik.bob.scene.PlayerCharacter;

public final class Elevation extends PoolItem
{
  /**
   * Tile size is shared by every tile and by callers. Each constructor overwrites it with 50 units
   * times the current scale; for example, a scaleY of 1.5 gives a tileHeight of 75.
   */
  public static float           tileWidth;
  public static float           tileHeight;

  private static AssetManager assets;
  private ElevationType       type;
  private Reward              reward;
  private Obstacle            obstacle;
  private float               velocity;
  /**
   * Limits onCoinCollected to once per placement; place clears it.
   */
  private boolean             scored;

  private final TextureAtlas  atlas;
  private final Sprite        sprite;
  private final PlayerCharacter     track;
  private final Rectangle     bounds;

  public Elevation(final PlayerCharacter currentTrack)
  {
    super();
    // tile size scaled to the screen
    tileWidth = PlayerCharacter.scaleX() * 50f;
    tileHeight = PlayerCharacter.scaleY() * 50f;

    this.atlas = (TextureAtlas) assets.get("images/elevation/elevation.pack", TextureAtlas.class);
    this.sprite = this.atlas.createSprite(ElevationType.GRASS_1.toString().toLowerCase());
    this.sprite.setOrigin(0, 0);
    this.sprite.setScale(PlayerCharacter.scaleX(), PlayerCharacter.scaleY());
    this.track = currentTrack;
    this.bounds = new Rectangle();
  }

  
  
  public final float getX()
  {
    return this.sprite.getX();
  }

  /**
   * Rebinds a pooled tile. It keeps the attached reward and obstacle, zeroes the velocity, clears
   * the scored and idle flags, and puts the sprite at (startX, 0).
   */
  public final void place(final ElevationType currentType, final Reward rew, final Obstacle obs, final float startX, final float startY)
  {
    this.reward = rew;
    this.obstacle = obs;
    this.velocity = 0;

    // The atlas region is swapped only when the type changes. The hit column is tileWidth wide and
    // the full screen height, so any player height above the tile counts as overlapping it.
    if (this.type != currentType)
    {
      this.type = currentType;
      final TextureRegion tr = this.atlas.findRegion(currentType.toString().toLowerCase());
      this.sprite.setRegion(tr);
      this.sprite.setBounds(startX, 0, tr.getRegionWidth(), tr.getRegionHeight());
      this.bounds.set(this.sprite.getX(), this.sprite.getY(), tileWidth, PlayerCharacter.screenHeight());
    }
    else
    {
      this.sprite.setPosition(startX, 0);
      this.bounds.setX(this.sprite.getX());
    }

    this.scored = false;
    this.idle = false;
    if (rew != null)
    {
      // Rewards sit startY scaled units above the ground. For example, with CLIFF_1 (elevation 2)
      // and scaleY 1, the ground is at 100, a startY of 30 gives 130, and Reward.setPosition then
      // adds another 100.
      rew.setPosition(startX, (currentType.getElevation() * tileHeight) + (PlayerCharacter.scaleY() * startY));
    }
    if (obs != null)
    {
      // Obstacles sit on the tile's ground height. Obstacle.setPosition adds its own type offset
      // on top of this.
      obs.setPosition(startX, (currentType.getElevation() * tileHeight));
    }
  }

  public static void load(final AssetManager currentAssets)
  {
    assets = currentAssets;
    assets.load("images/elevation/elevation.pack", TextureAtlas.class);
  }

  @Override
  public final void update(final float delta)
  {
    // The scroll step is rounded up to whole pixels before negating. For example, a speed of 300
    // with a delta of 0.016 gives 4.8, which rounds to a move of -5. The sprite, the bounds and
    // the attached items all share this value, so they stay aligned.
    this.velocity = -MathUtils.ceil(GameSettings.scrollSpeed * delta);
    this.sprite.translateX(this.velocity);
    this.bounds.setX(this.bounds.getX() + this.velocity);

    if (this.reward != null)
    {
      this.reward.scrollBy(this.velocity);
      this.reward.update(delta);
      // A reward reports true on any contact, so it is released on the first touch.
      if (this.reward.tryCollect())
      {
        this.releaseReward();
      }
    }

    if (this.obstacle != null)
    {
      this.obstacle.scrollBy(this.velocity);
      this.obstacle.update(delta);
      // checkCollision latches after the first contact, so takeHit runs at most once per obstacle
      // placement.
      if (this.obstacle.checkCollision())
      {
        this.track.takeHit();
      }
    }

    // The tile is past the left edge once its x is below minus its scaled width. Removal also
    // waits for the obstacle, whose sprite can extend further right than the tile.
    if (this.sprite.getX() < -(this.sprite.getWidth() * PlayerCharacter.scaleX()))
    {
      // check if we should be removed
      if ((this.obstacle == null) || this.obstacle.isOffScreen())
      {
        this.release();
        if (this.reward != null)
        {
          this.releaseReward();
        }
        if (this.obstacle != null)
        {
          this.releaseObstacle();
        }
      }
    }

    if (this.track.collidesWith(this.bounds))
    {
      if (this.obstacle != null)
      {
        if (!this.scored)
        {
          this.track.onCoinCollected();
          this.scored = true;
        }
        Obstacle.reset();
      }
      // The ground level is the elevation in tiles times tileHeight, and it is set on every frame
      // of overlap. A SPIKE tile (elevation 0) gives a ground level of 0.
      this.track.setGroundLevel(this.type.getElevation() * tileHeight);
    }
  }

  @Override
  public final void render(final SpriteBatch batch)
  {
    this.sprite.draw(batch);
    if (this.reward != null)
    {
      this.reward.render(batch);
    }
    if (this.obstacle != null)
    {
      this.obstacle.render(batch);
    }
  }

  @Override
  public final void release()
  {
    // Hands the attached reward and obstacle back to their pools and clears the references, so a
    // reused tile starts empty until place attaches new ones.
    super.release();
    if (this.reward != null)
    {
      this.releaseReward();
    }

    if (this.obstacle != null)
    {
      this.releaseObstacle();
    }
  }

  private void releaseReward()
  {
    this.reward.release();
    this.reward = null;
  }

  private void releaseObstacle()
  {
    this.obstacle.release();
    this.obstacle = null;
  }
}
