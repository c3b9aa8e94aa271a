/*
 * A pooled collectible that scrolls with its Elevation and is consumed on first contact with the
 * player. setType chooses an animated or shared atlas sprite the same way obstacles do, and binds
 * the pickup sound for marshmallows. tryCollect applies the effect: a life ring is consumed, and a
 * marshmallow scores points and, when sound is on, plays a pitch that rises along a shared streak.
 * The static load must queue the atlases and the sound before setType runs.
 */
package com.prirevik.bob.track;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.frame.pool.PoolItem;
import com.prirevik.bob.scenery.AssetLoader;
import com.prirevik.bob.scene.PlayerCharacter;

public final class Reward extends PoolItem
{
  private static final RewardType[] TYPES      = RewardType.values();
  private static final int        TYPE_COUNT = TYPES.length;
  private static AssetManager     assets;
  private static AssetLoader      sounds;
  /**
   * Streak state is static, so it is shared by every reward. streakTime grows only through
   * addStreak and is zeroed on each unmuted marshmallow pickup.
   */
  private static float            streakTime;
  private static int              streakCount = 0, totalStreak = 0;
  private float                   animTime;
  private Sprite                  sprite;
  private Animation               animation;
  private Sound                   pickupSound;
  private RewardType              type;

  private final PlayerCharacter         track;
  private final Rectangle         bounds;

  public Reward(final PlayerCharacter currentTrack)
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
   * The sprite is drawn 100 scaled units above the height that Elevation passes in.
   */
  public final void setPosition(final float x, final float baseY)
  {
    this.sprite.setPosition(x, baseY + 100 * PlayerCharacter.scaleY());
  }

  public final void setType(final RewardType lastType)
  {
    this.animTime = 0f;
    if (this.type != lastType)
    {
      // As with obstacles, a new sprite is built when there is no sprite yet or when either type
      // is animated; a swap between two static types only changes the region.
      if ((this.type == null) || this.type.isAnimated() || lastType.isAnimated())
      {
        // need to change file
        if (lastType.isAnimated())
        {
          this.sprite = ((TextureAtlas) assets.get("images/rewards/" + lastType.toString().toLowerCase() + ".pack", TextureAtlas.class)).createSprite(lastType
              .toString().toLowerCase());
          this.animation = new Animation(.1f, ((TextureAtlas) assets.get("images/rewards/" + lastType.toString().toLowerCase() + ".pack", TextureAtlas.class)).findRegions(lastType
              .toString().toLowerCase()));
        }
        else
        {
          this.sprite = ((TextureAtlas) assets.get("images/rewards/rewards.pack", TextureAtlas.class)).createSprite(lastType.toString().toLowerCase());
          this.animation = null;
        }
        this.sprite.setScale(PlayerCharacter.scaleX(), PlayerCharacter.scaleY());
        this.sprite.setOrigin(0, 0);
      }
      else
      {
        // simple region swap
        final TextureRegion lastRegion = ((TextureAtlas) assets.get("images/rewards/rewards.pack", TextureAtlas.class)).findRegion(lastType
            .toString().toLowerCase());
        this.sprite.setRegion(lastRegion);
        this.sprite.setBounds(0, 0, lastRegion.getRegionWidth(), lastRegion.getRegionHeight());
      }

      // The box is 3/4 of the scaled sprite size and is inset by 1/8 on each side. For example, a
      // 40-pixel sprite gives a 30-pixel box offset by 5.
      this.bounds.set((this.sprite.getWidth() * PlayerCharacter.scaleX() / 8) + this.sprite.getX(), (this.sprite.getHeight() * PlayerCharacter.scaleY() / 8) + this.sprite
              .getY(), this.sprite.getWidth() * .75f * PlayerCharacter.scaleX(), this.sprite.getHeight() * .75f * PlayerCharacter.scaleY());
      
      if(lastType == RewardType.MARSHMALLOW)
      {
        // Kept across later type changes, so a reward that has once been a marshmallow keeps the
        // loaded sound.
        this.pickupSound = (Sound)sounds.get("sounds/marshmallow.ogg", Sound.class);
      }
      this.type = lastType;
    }

    this.idle = false;
  }

  public static void load(final AssetManager currentAssets, final AssetLoader currentSounds)
  {
    assets = currentAssets;
    sounds = currentSounds;
    for (int i = 0; i < TYPE_COUNT; ++i)
    {
      RewardType rewardType = TYPES[i];
      if (rewardType.isAnimated())
      {
        currentAssets.load("images/rewards/" + rewardType.toString().toLowerCase() + ".pack", TextureAtlas.class);
      }
    }
    currentAssets.load("images/rewards/rewards.pack", TextureAtlas.class);
    currentSounds.load("sounds/marshmallow.ogg", Sound.class);
  }

  @Override
  public final void update(final float delta)
  {
    if (this.animation != null)
    {
      this.animTime += delta;
      this.sprite.setRegion(this.animation.getKeyFrame(this.animTime, true));
    }
  }
  
  /**
   * Accumulates time since the last unmuted marshmallow pickup, which the >3 s check in tryCollect
   * uses.
   */
  public static void addStreak(final float delta)
  {
    streakTime += delta;
  }

  public final boolean tryCollect()
  {
    // Only the box corner is moved, to the sprite's corner. Width and height stay as set in
    // setType.
    this.bounds.setX(this.sprite.getX());
    this.bounds.setY(this.sprite.getY());
    if (this.track.collidesWith(this.bounds))
    {
      switch(this.type)
      {
      case LIFE_RING:
        this.track.consumeLifeRing();
        break;
      case MARSHMALLOW:
        if(!GameActivity.muted)
        {
          // A gap of more than 3 s ends the streak: the pitch step and the total are zeroed, and
          // the track receives applyCollectible.
          if(streakTime > 3.0f)
          {
            streakCount = 0;
            Gdx.app.log("Marshmallow Streak", String.valueOf(streakTime));
            track.applyCollectible(RewardType.MARSHMALLOW);
            totalStreak = 0;
          }
          // The pitch is 0.6 + 0.2 × streakCount, and the count stops rising at 7. So the first
          // pickup plays at 0.6, the third at 1.0, and the pitch tops out at 2.0.
          this.pickupSound.setPitch(this.pickupSound.play(), .6f+(.2f*streakCount));
          if(streakCount < 7)
          {
            streakCount++;
          }
          totalStreak++;
          streakTime = 0f;
        }
        // Points are added whether or not the game is muted; only the sound and the streak
        // bookkeeping depend on sound being on.
        this.track.collect(this.type.getPoints(), RewardType.MARSHMALLOW);
        break;
      default:
        break;
      }
      // Any contact returns true, whatever the type, so Elevation releases the reward.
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
