/*
 * Scripted tutorial that plays the opening moves for the player: on a fixed timeline it shows a
 * finger and a caption on the right half for a jump, then on the left half for a slide. It flashes
 * a translucent press panel and drives the PlayerCharacter directly. update() advances stepTimer
 * and moves from JUMP to SLIDE to DONE each time it passes three seconds, with the press animation
 * starting one second into each step; render() only draws what update() has set up. The static
 * load() must run, and the AssetManager must finish loading, before the constructor reads the
 * three atlases. When the slide step ends, the player and terrain are reset and the tutorial is
 * flagged complete.
 */
package com.prirevik.bob.scenery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.app.TerrainGenerator;
import com.prirevik.bob.app.Units;
import com.prirevik.bob.screen.Scene;

/**
 * This class manages the overlay shown during the tutorial level.
 */
public final class TutorialOverlay
extends Scene {
    
    // Time spent on each tutorial step
    private final float jumpDuration = 3.0f;
    
    // Time into a step before the press is shown
    private final float pressTime = 1.0f;
    /**
     * Pause after the jump press appears before its fade begins, so the jump press stays visible
     * for about 0.1 s plus the 0.5 s fade.
     */
    private final float pressDelay = 0.1f;
    
    // How long the slide press is held
    private final float slideFade = 0.7f;
    
    /**
     * Starting alpha of the press panel; fadeAlpha counts down from it by delta each frame, so a
     * fade lasts about 0.5 s.
     */
    private final float pressAlpha = 0.5f;
    
    private TutorialStep step;
    
    /**
     * Counts seconds within the current step and is zeroed whenever a step ends or reset() runs.
     */
    private float stepTimer;
    /**
     * Each is set on the first frame past pressTime in its step, so that press starts only once;
     * reset() clears both.
     */
    private boolean pressShown, slideShown;
    /**
     * delay and slideDelay are countdowns in seconds for the jump pause and the slide hold;
     * fadeAlpha is the panel's current alpha, and render() draws the panel only while it is above
     * zero.
     */
    private float delay, slideDelay, fadeAlpha;
    
    private final PlayerCharacter listener;
    private final TerrainGenerator game;
    
    private final TextureAtlas fingersAtlas;
    private final Sprite fingersSprite;
    private final Sprite pressSprite;
    private final TextureAtlas textAtlas;
    private final Sprite textSprite;
    
    /**
     * Shared by every instance and set only by load(), so load() must come before any
     * construction.
     */
    private static AssetManager assets;
    
    //----------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------
    
    public TutorialOverlay(PlayerCharacter listener, TerrainGenerator game) {
        this.listener = listener;
        this.game = game;
        
        fingersAtlas = assets.get("images/tutorial/fingers.pack", TextureAtlas.class);
        fingersSprite = fingersAtlas.createSprite("right_up");
        fingersSprite.setOrigin(0.0f, 0.0f);
        // The origin is at the corner, so setPosition places the bottom-left of the scaled image.
        fingersSprite.setScale(Units.getScaleX(), Units.getScaleY());
        
        pressSprite = assets.get("images/tutorial/press.pack", TextureAtlas.class).createSprite("press");
        pressSprite.setOrigin(0.0f, 0.0f);
        // Stretched by half the screen width and the full screen height, so it covers one half of
        // the screen; its x then picks which half.
        pressSprite.setScale(Units.getScreenWidth()/2, Units.getScreenHeight());
        
        textAtlas = assets.get("images/tutorial/text.pack", TextureAtlas.class);
        textSprite = textAtlas.createSprite("right");
        textSprite.setOrigin(0.0f, 0.0f);
        textSprite.setScale(Units.getScaleX(), Units.getScaleY());
        
        // Places the sprites and sets the starting step and timers.
        reset();
    }
    
    public static void load(AssetManager assets) {
        TutorialOverlay.assets = assets;
        
        assets.load("images/tutorial/fingers.pack", TextureAtlas.class);
        assets.load("images/tutorial/press.pack", TextureAtlas.class);
        assets.load("images/tutorial/text.pack", TextureAtlas.class);
    }
    
    //----------------------------------------------------------------------
    //  Public Methods
    //----------------------------------------------------------------------
    
    /**
     * This method resets the tutorial overlay to its default position.
     */
    public final void reset() {
        fingersSprite.setRegion(fingersAtlas.findRegion("right_up"));
        // The right edge of the scaled finger sits on the screen's right edge, 100 scaled units
        // up; for example, a screen 1280 wide, a region 64 wide and scaleX 2 give x = 1280 - 128 =
        // 1152.
        fingersSprite.setPosition(Units.getScreenWidth() - fingersSprite.getWidth()*Units.getScaleX(), Units.getScaleY()*100.0f);
        textSprite.setRegion(textAtlas.findRegion("right"));
        // The caption's right edge ends 100 unscaled pixels short of the screen's right edge.
        textSprite.setPosition(Units.getScreenWidth() - (textSprite.getWidth()*Units.getScaleX() + 100.0f), Units.getScaleY()*100.0f);
        // The press panel starts on the right half, matching the jump hint.
        pressSprite.setX(Units.getScreenWidth() / 2);
        
        // The timers restart too, so a tutorial left midway begins again with a whole JUMP step.
        step = TutorialStep.JUMP;
        pressShown = false;
        slideShown = false;
        stepTimer = 0.0f;
        delay = 0.0f;
        slideDelay = 0.0f;
        fadeAlpha = 0.0f;
    }
    
    /**
     * This method simulates finger presses to show the player how to jump and slide.
     * @param delta
     */
    @Override
    public final void update(final float delta) {
        // stepTimer counts seconds; at 60 frames per second it passes pressTime after about 61
        // frames and jumpDuration after about 181.
        stepTimer += delta;
        
        // The step advances once the timer passes jumpDuration, and the timer is then zeroed, so
        // in DONE it keeps wrapping with no effect.
        if (stepTimer > jumpDuration) {
            switch (step) {
                
                case JUMP:
                    step = TutorialStep.SLIDE;
                        
                    // Moves the hint to the left side, where the slide press is shown.
                    fingersSprite.setRegion(fingersAtlas.findRegion("left_up"));
                    textSprite.setRegion(textAtlas.findRegion("left"));
                    fingersSprite.setX(0.0f);
                    textSprite.setX(100.0f);
                    pressSprite.setX(0.0f);
                    break;
                    
                case SLIDE:
                    step = TutorialStep.DONE;
                        
                    // End of the tutorial: the player and terrain are reset, the player jumps to
                    // start the run and the completion flag is set.
                    listener.reset();
                    game.reset();
                    listener.jump();
                    GameActivity.tutorialCompleted = true;
                    break;
                    
                case DONE:
                default:
                    break;
            }
            stepTimer = 0.0f;
        }
        
        // From one second into a step, each frame runs one phase of the press animation: start,
        // then wait or hold, then fade.
        if (stepTimer > pressTime) {
            switch (step) {
                
                case JUMP:
                    if (!pressShown) {
                        // Initialize animation
                        delay = pressDelay;
                        fadeAlpha = pressAlpha;
                        
                        fingersSprite.setRegion(fingersAtlas.findRegion("right_down"));
                        pressSprite.setColor(1.0f, 1.0f, 1.0f, pressAlpha);
                        listener.setGrounded();
                        pressShown = true;
                    } else if (delay > 0.0f) {
                        // Wait for waiting period to end
                        delay -= delta;
                    } else if (fadeAlpha > 0.0f) {
                        // Fade out
                        fingersSprite.setRegion(fingersAtlas.findRegion("right_up"));
                        // Alpha is applied before it is reduced, so the last drawn frame may still
                        // be faint; render() stops drawing once fadeAlpha reaches zero or below.
                        pressSprite.setColor(1.0f, 1.0f, 1.0f, fadeAlpha);
                        fadeAlpha -= delta;
                    }
                    break;
                    
                case SLIDE:
                    if (!slideShown) {
                        // Initialize animation
                        slideDelay = slideFade;
                        // The panel stays at pressAlpha through the whole hold, because fadeAlpha
                        // only drops once slideDelay has run out.
                        fadeAlpha = pressAlpha;
                        
                        fingersSprite.setRegion(fingersAtlas.findRegion("left_down"));
                        pressSprite.setColor(1.0f, 1.0f, 1.0f, pressAlpha);
                        // fastFall() is called once at the start, then queueSlide() every frame
                        // for about 0.7 s while the finger shows pressed.
                        listener.fastFall();
                        slideShown = true;
                    } else if (slideDelay > 0.0f) {
                        // Hold the slide
                        listener.queueSlide();
                        slideDelay -= delta;
                    } else if (fadeAlpha > 0.0f) {
                        // Fade out
                        fingersSprite.setRegion(fingersAtlas.findRegion("left_up"));
                        pressSprite.setColor(1.0f, 1.0f, 1.0f, fadeAlpha);
                        fadeAlpha -= delta;
                    }
                    break;
                    
                case DONE:
                default:
                    break;
            }
        }
    }
    
    /**
     * Draws the sprites.
     */
    @Override
    public final void render(final SpriteBatch batch) {
        // The panel is hidden outside the press animation; the finger and caption are always
        // drawn, in DONE too.
        if (fadeAlpha > 0.0f) {
            pressSprite.draw(batch);
        }
        fingersSprite.draw(batch);
        textSprite.draw(batch);
    }
}
