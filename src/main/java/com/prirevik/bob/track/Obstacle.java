/*
 * A pooled, scrolling hazard whose look and hitbox come from its ObstacleType. setType picks its
 * sprite: animated types come from their own atlas and loop through frames at 0.1 s each, while
 * static types share one atlas. Elevation attaches it, positions it with setPosition, moves it
 * with scrollBy and asks checkCollision once per frame. A hit is latched, so it is reported once
 * until the next setType. load must queue the atlases before setType is first called.
 */
package com.prirevik.bob.track;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.frame.pool.PoolItem;
import com.prirevik.bob.scene.PlayerCharacter;

public final class Obstacle extends PoolItem
{
  private static final ObstacleType[] TYPES      = ObstacleType.values();
  private static final int            TYPE_COUNT = TYPES.length;
  private static AssetManager         assets;
  private float                       baseY;
  private float                       animTime;
  private Sprite                      sprite;
  private Animation                   animation;
  private ObstacleType                type;
  /**
   * Cleared by setType and set on the first overlap, so one placement reports one hit.
   */
  private boolean                     hitLatched;

  private final PlayerCharacter             track;
  private final Rectangle             bounds;

  public Obstacle(final PlayerCharacter currentTrack)
  {
    super();
    this.track = currentTrack;
    this.bounds = new Rectangle();
  }

  public final void scrollBy(final float distance)
  {
    this.sprite.translateX(distance);
  }

  /**
   * The type's points value doubles as a vertical lift. For example, a tree (50) on ground 100
   * with scaleY 1 sits at 150. The result is stored as baseY, so the bird motion can bob around
   * it.
   */
  public final void setPosition(final float x, final float baseY)
  {
    final float y = baseY + this.type.getPoints() * PlayerCharacter.scaleY();
    this.sprite.setPosition(x, y);
    this.baseY = y;
  }

  public final void setType(final ObstacleType lastType)
  {
    this.animTime = 0f;
    this.hitLatched = false;
    if (this.type != lastType)
    {
      // The sprite is rebuilt when there is no sprite yet or when either the old or the new type
      // is animated, because those types live in separate atlases. A swap between two static types
      // reuses the sprite.
      if ((this.type == null) || this.type.isAnimated() || lastType.isAnimated())
      {
        // need to change file
        if (lastType.isAnimated())
        {
          this.sprite = ((TextureAtlas) assets.get("images/obstacles/" + lastType.toString().toLowerCase() + ".pack", TextureAtlas.class)).createSprite(lastType
              .toString().toLowerCase());
          this.animation = new Animation(.1f, ((TextureAtlas) assets.get("images/obstacles/" + lastType.toString().toLowerCase() + ".pack", TextureAtlas.class)).findRegions(lastType
              .toString().toLowerCase()));
        }
        else
        {
          this.sprite = ((TextureAtlas) assets.get("images/obstacles/obstacles.pack", TextureAtlas.class)).createSprite(lastType.toString().toLowerCase());
          this.animation = null;
        }
        this.sprite.setOrigin(0, 0);
        this.sprite.setScale(PlayerCharacter.scaleX(), PlayerCharacter.scaleY());
      }
      else
      {
        // simple region swap
        final TextureRegion lastRegion = ((TextureAtlas) assets.get("images/obstacles/obstacles.pack", TextureAtlas.class)).findRegion(lastType
            .toString().toLowerCase());
        this.sprite.setRegion(lastRegion);
        // setBounds also moves the sprite to (0, 0). The caller positions it afterwards through
        // setPosition.
        this.sprite.setBounds(0, 0, lastRegion.getRegionWidth(), lastRegion.getRegionHeight());
      }

      // Hitboxes are narrow and centred. A tree box is 1/8 of the scaled width, starts at 7/16 of
      // it and spans the full height; for example, a width of 64 gives a box at x+28 that is 8
      // wide. Other types get a box 1/4 wide starting at 3/8 (x+24, 16 wide) and 3/4 of the
      // height.
      if (lastType.isTree())
      {
        this.bounds.set((7 * this.sprite.getWidth() * PlayerCharacter.scaleX()) / 16f + this.sprite.getX(), this.sprite.getY(), .125f * this.sprite
                .getWidth() * PlayerCharacter.scaleX(), this.sprite.getHeight() * PlayerCharacter.scaleY());
      }
      else
      {
        this.bounds.set((3 * this.sprite.getWidth() * PlayerCharacter.scaleX()) / 8f + this.sprite.getX(), this.sprite.getY(), .25f * this.sprite
                .getWidth() * PlayerCharacter.scaleX(), .75f * this.sprite.getHeight() * PlayerCharacter.scaleY());
      }

      this.type = lastType;
    }

    this.idle = false;
  }

  public static void reset()
  {
  }

  public static void load(final AssetManager currentAssets)
  {
    assets = currentAssets;
    // Queues one atlas per animated type (seven of them), plus the shared static and bounding-box
    // atlases.
    for (int i = 0; i < TYPE_COUNT; ++i)
    {
      ObstacleType obstacleType = TYPES[i];
      if (obstacleType.isAnimated())
      {
        currentAssets.load("images/obstacles/" + obstacleType.toString().toLowerCase() + ".pack", TextureAtlas.class);
      }
    }
    currentAssets.load("images/obstacles/obstacles.pack", TextureAtlas.class);
    currentAssets.load("images/obstacles/boundingbox.pack", TextureAtlas.class);
  }

  @Override
  public final void update(final float delta)
  {
    if (this.animation != null)
    {
      this.animTime += delta;
      this.sprite.setRegion(this.animation.getKeyFrame(this.animTime, true));
    }
    
    // A bird's height follows its x position: the offset is (100 + 100·cos(…)) times scaleY, so it
    // ranges from 0 to 200 scaled units above baseY as it scrolls.
    switch (this.type)
    {
    case BIRD:
      this.sprite.setY(this.baseY + (100.0F + MathUtils.cosDeg((100.0F + this.sprite.getX() * .5F)
              * PlayerCharacter.waveScale()) * 100.0F) * PlayerCharacter.scaleY());
      break;
    default:
      break;
    }
  }

  public final boolean isOffScreen()
  {
    return this.sprite.getX() < -(this.sprite.getWidth() * PlayerCharacter.scaleX());
  }

  public final boolean checkCollision()
  {
    if (this.type.isTree())
    {
      // The box keeps the width and height from setType, while x and y are recomputed from the
      // sprite on every check, because scrolling and bird motion move it.
      this.bounds.setX((7 * this.sprite.getWidth() * PlayerCharacter.scaleX()) / 16f + this.sprite.getX());
    }
    else
    {
      this.bounds.setX((3 * this.sprite.getWidth() * PlayerCharacter.scaleX()) / 8f + this.sprite.getX());
    }

    this.bounds.setY(this.sprite.getY());
    if (this.track.collidesWith(this.bounds) && !this.hitLatched)
    {
      // Before reporting the hit, the obstacle's enum name is passed to the track.
      this.track.setLevelId(type.toString());
      this.hitLatched = true;
      return true;
    }

    return false;
  }

  @Override
  public final void render(final SpriteBatch batch)
  {
    this.sprite.draw(batch);
  }
}
