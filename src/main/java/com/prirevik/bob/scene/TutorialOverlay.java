/*
 * Runs a scripted two-step tutorial on top of the game: it shows a finger, a caption and a
 * half-screen press highlight, and drives the player character through a jump and then a slide.
 * update advances JUMP to SLIDE to DONE every three seconds of accumulated delta. One second into
 * each step it plays a hint: the finger goes down, the track action fires, the press is held
 * briefly, then the press highlight fades out. The static load must queue the three atlases, and
 * the AssetManager must finish loading them, before the constructor runs. reset restores the JUMP
 * state; finishing SLIDE resets the track and scenery and sets the global completion flag.
 */
package com.prirevik.bob.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.frame.FrameHandler;
import com.prirevik.bob.scenery.SceneryGenerator;

public final class TutorialOverlay extends FrameHandler
{
  /**
   * Length of each step in seconds. The jump hint starts at 1.0 s, is held for 0.1 s and fades
   * over 0.5 s, so it is over by about 1.6 s, well inside the step.
   */
  private final float          stepDuration   = 3.0F;
  private final float          hintDelay      = 1.0F; // time in seconds into each step before the hint kicks in
  private final float          pressDelayBase = 0.1F; // how long the jump press is shown before the hint fades
  private final float          slideDuration  = 0.7F; // how long the slide is held
  private final float          fadeAlpha      = 0.5F; // starting alpha and duration of the press hint fade
  /**
   * Set by load and read by the constructor, so load has to be called first.
   */
  private static AssetManager  assets;
  private TutorialStep         step;
  /**
   * These flags make the start branch of each hint run only once per step, and reset clears them.
   * Without them the finger-down frame and the track action would fire again on every update.
   */
  private boolean              jumpStarted;
  private boolean              slideStarted;
  private float                elapsed;
  private float                pressDelay;
  private float                slideDelay;
  /**
   * Serves as both the press sprite's alpha and the gate in render: the press highlight is drawn
   * only while this is above zero.
   */
  private float                fadeTimer;

  private final PlayerCharacter      track;
  private final SceneryGenerator     listener;
  private final TextureAtlas   fingersAtlas;
  private final Sprite         fingersSprite;
  private final Sprite         pressSprite;
  private final TextureAtlas   textAtlas;
  private final Sprite         textSprite;

  public TutorialOverlay(final PlayerCharacter currentTrack, final SceneryGenerator currentListener)
  {
    super();
    this.track = currentTrack;
    this.listener = currentListener;

    this.fingersAtlas = (TextureAtlas) assets.get("images/tutorial/fingers.pack", TextureAtlas.class);
    this.fingersSprite = this.fingersAtlas.createSprite("right_up");
    this.fingersSprite.setOrigin(0, 0);
    this.fingersSprite.setScale(PlayerCharacter.scaleX(), PlayerCharacter.scaleY());

    this.pressSprite = ((TextureAtlas) assets.get("images/tutorial/press.pack", TextureAtlas.class)).createSprite("press");
    this.pressSprite.setOrigin(0, 0);
    this.pressSprite.setScale(PlayerCharacter.screenWidth() / 2, PlayerCharacter.screenHeight());

    this.textAtlas = (TextureAtlas) assets.get("images/tutorial/text.pack", TextureAtlas.class);
    this.textSprite = this.textAtlas.createSprite("right");
    this.textSprite.setOrigin(0, 0);
    this.textSprite.setScale(PlayerCharacter.scaleX(), PlayerCharacter.scaleY());

    // The constructor relies on reset to place the sprites for the JUMP step and to zero every
    // timer.
    reset();
  }

  public static void load(final AssetManager currentAssets)
  {
    assets = currentAssets;

    assets.load("images/tutorial/fingers.pack", TextureAtlas.class);
    assets.load("images/tutorial/press.pack", TextureAtlas.class);
    assets.load("images/tutorial/text.pack", TextureAtlas.class);
  }

  /**
   * Puts the overlay back at the JUMP step with right-hand graphics and clears elapsed and the
   * hint timers, so nothing carries over into the next run.
   */
  public final void reset()
  {
    this.fingersSprite.setRegion(this.fingersAtlas.findRegion("right_up"));
    // Anchors the finger to the right edge: x is the screen width minus the scaled sprite width. y
    // is 100 units scaled by scaleY.
    this.fingersSprite.setPosition(PlayerCharacter.screenWidth() - (this.fingersSprite.getWidth() * PlayerCharacter.scaleX()), 100 * PlayerCharacter.scaleY());
    this.textSprite.setRegion(this.textAtlas.findRegion("right"));
    // The extra 100 pixels of horizontal margin are not scaled, unlike the vertical offset.
    this.textSprite.setPosition(PlayerCharacter.screenWidth() - (this.textSprite.getWidth() * PlayerCharacter.scaleX() + 100), 100 * PlayerCharacter.scaleY());
    this.pressSprite.setX(PlayerCharacter.screenWidth() / 2);

    this.step = TutorialStep.JUMP;
    this.jumpStarted = false;
    this.slideStarted = false;
    this.elapsed = 0;
    this.pressDelay = 0;
    this.slideDelay = 0;
    this.fadeTimer = 0;
  }

  @Override
  public final void update(final float delta)
  {
    this.elapsed += delta;

    // At a step boundary elapsed is zeroed after the switch, so the hint block below cannot fire
    // in the same frame, and each step's hint starts one full second after the boundary.
    if (this.elapsed > stepDuration)
    {
      switch (this.step)
      {
      case JUMP:
        this.step = TutorialStep.SLIDE;
        // The SLIDE step mirrors the graphics to the left side: the left-hand finger and caption
        // regions are used, and the press highlight starts at x = 0.
        this.fingersSprite.setRegion(this.fingersAtlas.findRegion("left_up"));
        this.textSprite.setRegion(this.textAtlas.findRegion("left"));
        this.fingersSprite.setX(0);
        this.textSprite.setX(100);
        this.pressSprite.setX(0);
        break;
      case SLIDE:
        this.step = TutorialStep.DONE;
        // Ending the tutorial restores the track and scenery, consumes a life ring and raises the
        // global flag. DONE matches no case in either switch, so later updates only cycle elapsed
        // back to zero.
        this.track.reset();
        this.listener.reset();
        this.track.consumeLifeRing();
        GameActivity.tutorialComplete = true;
        break;
      default:
        break;
      }
      this.elapsed = 0;
    }

    if (this.elapsed > hintDelay)
    {
      switch (this.step)
      {
      case JUMP:
        if (!this.jumpStarted)
        {
          // start fade delay
          this.pressDelay = pressDelayBase;
          this.fadeTimer = fadeAlpha;
          this.fingersSprite.setRegion(this.fingersAtlas.findRegion("right_down"));
          this.pressSprite.setColor(1, 1, 1, fadeAlpha);
          // The demonstrated action is tied to the frame in which the finger turns down and the
          // highlight appears.
          this.track.setGrounded();
          this.jumpStarted = true;
        }
        else
        {
          // At 60 fps (delta about 0.0167), the 0.1 s hold lasts about 6 frames and the fade from
          // alpha 0.5 lasts about 30 frames.
          if (this.pressDelay > 0)
          {
            // wait for duration
            this.pressDelay -= delta;
          }
          else if (this.fadeTimer > 0)
          {
            // fade out press hint
            this.fingersSprite.setRegion(this.fingersAtlas.findRegion("right_up"));
            // The alpha is applied before the decrement, so every drawn frame has a positive
            // alpha. Once fadeTimer reaches zero or below, render stops drawing the highlight and
            // the finger stays up.
            this.pressSprite.setColor(1, 1, 1, this.fadeTimer);
            this.fadeTimer -= delta;
          }
        }
        break;
      case SLIDE:
        if (!this.slideStarted)
        {
          this.slideDelay = slideDuration;
          this.fadeTimer = fadeAlpha;
          this.fingersSprite.setRegion(this.fingersAtlas.findRegion("left_down"));
          this.pressSprite.setColor(1, 1, 1, fadeAlpha);
          // slamOrSlide is called once at the start of the hint. slideOnLand is then called on
          // every frame for the 0.7 s hold, before the fade begins.
          this.track.slamOrSlide();
          this.slideStarted = true;
        }
        else
        {
          if (this.slideDelay > 0)
          {
            this.track.slideOnLand();
            this.slideDelay -= delta;
          }
          else if (this.fadeTimer > 0)
          {
            this.fingersSprite.setRegion(this.fingersAtlas.findRegion("left_up"));
            this.pressSprite.setColor(1, 1, 1, this.fadeTimer);
            this.fadeTimer -= delta;
          }
        }
        break;
      default:
        break;
      }
    }
  }

  @Override
  public final void render(final SpriteBatch batch)
  {
    // The press highlight is drawn first so that the finger and the caption sit on top of it.
    if (this.fadeTimer > 0)
    {
      this.pressSprite.draw(batch);
    }
    this.fingersSprite.draw(batch);
    this.textSprite.draw(batch);
  }
}
