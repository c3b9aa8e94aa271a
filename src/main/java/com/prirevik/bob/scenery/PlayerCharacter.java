package com.prirevik.bob.scenery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.GameCallback;
import com.prirevik.bob.app.AssetCache;
import com.prirevik.bob.app.GameListener;
import com.prirevik.bob.tiles.ObstacleType;
import com.prirevik.bob.tiles.RewardType;
import com.prirevik.bob.screen.Scene;

/**
 * 
 * Represents the player character: its movement, animations, sounds and collisions.
 *
 */
public final class PlayerCharacter extends Scene {
    
    /**
     * Game asset manager
     */
    private static AssetManager assets;
    
    /**
     * Game asset cache
     */
    private static AssetCache soundAssets;
    
    /**
     * Game callback
     */
    private static GameCallback callback;
    
    /**
     * All speed levels, in order
     */
    private static final SpeedLevel[] speedLevels = SpeedLevel.values();
    
    /**
     * Number of speed levels
     */
    private static final int speedLevelCount = speedLevels.length;

    /**
     * The atlases for the various animations throughout the character sprite
     * and certain elements of the sprite
     */
    private final TextureAtlas runAtlas;
    private final TextureAtlas deathAtlas;
    private final TextureAtlas bearAtlas;
    
    /**
     * The sprites for each element of the character
     */
    private final Sprite runner;
    private final Sprite bear;
    
    /**
     * Each animation for the character sprite
     */
    private final Animation<TextureRegion> runAnim;
    private final Animation<TextureRegion> slideAnim;
    private final Animation<TextureRegion> jumpAnim;
    private final Animation<TextureRegion> tubeRunAnim;
    private final Animation<TextureRegion> tubeSlideAnim;
    private final Animation<TextureRegion> tubeJumpAnim;
    private final Animation<TextureRegion> deathSlideAnim;
    private final Animation<TextureRegion> deathBounceAnim;
    private final Animation<TextureRegion> bearAnim;
    
    /**
     * Sound effects for jumping, landing, sliding and the life ring
     */
    private final Sound jump1Sound;
    private final Sound jump2Sound;
    private final Sound land1Sound;
    private final Sound land2Sound;
    private final Sound slideSound;
    private final Sound ringActivateSound;
    private final Sound ringPopSound;
    
    /**
     * The final music that's played for when the character dies
     */
    private final Music endMusic;
    private boolean dead, deathShown;
    private boolean grounded, wasGrounded, landed, stepToggle;
    private boolean fastFalling, slideQueued, wasSlideQueued;
    private boolean onTube;
    private float yVelocity, verticalSpeed, jumpTime, slideTime, hurtTimer, bearTime;
    private float animTime, runTime, deathSpeed, distance, score;
    private float groundLevel, startY, deathTime;
    private ObstacleType state;
    
    /**
     * Counters reported when the run ends
     */
    private int flips, marshmallows, jumps;

    /**
     * Movement and animation constants
     */
    private final float deathDuration = 1.5f;
    private final float jumpDuration = 0.3f;
    private final float jumpSpeed = 4500.0f;
    private final float fastFallSpeed = -10000.0f;
    private final float gravity = -6000.0f;
    private final float slowFallSpeed = -750.0f;
    private final float maxFallSpeed = 5500.0f;
    private final float jumpCurve = 0.14f;
    private final float blinkDuration = 1.0f;
    private final float popDuration = 1.0f;
    private final float hitboxXScale = 0.2f;
    private final float hitboxYScale = 0.75f;
    private final float slideHeightScale = 0.35f;
    
    private final int maxJumps = 3;
    
    /**
     * The starting x position of the character and its collision box
     */
    private final float startX = defaults.getWidth() / 4;
    private final Rectangle hitbox;

    public PlayerCharacter() {
        runAtlas = assets.get("images/character/character.pack", TextureAtlas.class);
        deathAtlas = assets.get("images/character/death.pack", TextureAtlas.class);
        bearAtlas = assets.get("images/character/bear.pack", TextureAtlas.class);
        runner = runAtlas.createSprite("run");
        runner.setOrigin(0.0f, 0.0f);
        runner.setScale(defaults.getScaleX(), defaults.getScaleY());
        hitbox = new Rectangle(0,0,0,0);
        // The hitbox is a narrow strip starting two fifths of the scaled width in and 0.2 of it
        // wide. For example, width 100 at scale 1 covers x offsets 40 to 60.
        hitbox.setX((runner.getWidth() * 2.0f) * defaults.getScaleX() / 5.0f + runner.getX());
        hitbox.setWidth(hitboxXScale * runner.getWidth() * defaults.getScaleX());
        hitbox.setY(runner.getY());
        hitbox.setHeight(hitboxYScale * runner.getHeight() * defaults.getScaleY());
        bear = bearAtlas.createSprite("bear");
        bear.setOrigin(0.0f, 0.0f);
        bear.setScale(defaults.getScaleX(), defaults.getScaleY());
        runAnim = new Animation(0.08f, runAtlas.findRegions("run"));
        slideAnim = new Animation(0.1f, runAtlas.findRegions("slide"));
        jumpAnim = new Animation(0.2f, runAtlas.findRegions("jump"));
        tubeRunAnim = new Animation(0.08f, runAtlas.findRegions("run_tube"));
        tubeSlideAnim = new Animation(0.1f, runAtlas.findRegions("slide_tube"));
        tubeJumpAnim = new Animation(0.2f, runAtlas.findRegions("jump_tube"));
        deathSlideAnim = new Animation(0.1f, deathAtlas.findRegions("slide_death"));
        deathBounceAnim = new Animation(0.1f, deathAtlas.findRegions("bounce_death"));
        bearAnim = new Animation(0.1f, bearAtlas.findRegions("bear"));
        jump1Sound = soundAssets.get("sounds/jump_1.ogg", com.badlogic.gdx.audio.Sound.class);
        jump2Sound = soundAssets.get("sounds/jump_2.ogg", com.badlogic.gdx.audio.Sound.class);
        land1Sound = soundAssets.get("sounds/land_1.ogg", com.badlogic.gdx.audio.Sound.class);
        land2Sound = soundAssets.get("sounds/land_2.ogg", com.badlogic.gdx.audio.Sound.class);
        slideSound = soundAssets.get("sounds/sliding.ogg", com.badlogic.gdx.audio.Sound.class);
        ringActivateSound = soundAssets.get("sounds/life_ring_activate.ogg", com.badlogic.gdx.audio.Sound.class);
        ringPopSound = soundAssets.get("sounds/life_ring_pop.ogg", com.badlogic.gdx.audio.Sound.class);
        endMusic = soundAssets.get("sounds/end_tag.ogg", com.badlogic.gdx.audio.Music.class);
        // reset() calls the callback, so load() must already have set it.
        reset();
    }

    /**
     * Determines if the player has touched the ground
     * @return Boolean for if the player has landed
     */
    public boolean isLanded() {
        return landed;
    }

    /**
     * Determines if the grounded flag was set in the previous update
     * @return The grounded flag from the previous update
     */
    public boolean wasGrounded() {
        return wasGrounded;
    }

    /**
     * Determines if the player is dead or not for ending
     * the level
     * @return True if the player is considered dead for the scene
     */
    public boolean isDead() {
        return dead;
    }

    /**
     * Sets the obstacle type used for the death animation and report
     * @param state The obstacle type
     */
    public void setState(final ObstacleType state) {
        this.state = state;
    }

    /**
     * Resets the character for the start of a run
     */
    public void reset() {
        deathShown = false;
        slideQueued = false;
        // onTube, yVelocity, landed, wasGrounded and the fall flags are not cleared here and carry
        // over into the next run.
        grounded = dead = false;
        runner.setPosition(startX, startY);
        hitbox.setX((runner.getWidth() * 2.0f) * defaults.getScaleX() / 5.0f + runner.getX());
        hitbox.setY(runner.getY());
        jumps = marshmallows = flips = 0;
        bearTime = hurtTimer = slideTime = jumpTime = distance = score = verticalSpeed = animTime = runTime = 0.0f;
        state = ObstacleType.NONE;
        callback.onScoreChanged((int) score);
    }

    /**
     * Sets the grounded flag
     */
    public void setGrounded() {
        // update clears this whenever the runner reaches groundLevel. While it is set, update runs
        // the jump.
        grounded = true;
    }

    /**
     * Switches to slow falling when no jump is in progress
     */
    public void glide() {
        // Only applies while falling under normal gravity and before a jump has started.
        if (grounded && jumpTime == 0.0f && yVelocity == gravity) {
            yVelocity = slowFallSpeed;
        }
    }

    /**
     * Sets the player to be normal falling
     */
    public void normalFall() {
        if (grounded) {
            yVelocity = gravity;
        }
    }

    /**
     * Fast falls while the grounded flag is set, otherwise queues a slide
     */
    public void fastFall() {
        if (grounded) {
            yVelocity = fastFallSpeed;
            fastFalling = true;
        } else {
            slideQueued = true;
            fastFalling = false;
        }
    }

    /**
     * Keeps a slide going, or starts one after a fast fall
     */
    public void queueSlide() {
        // Continues a slide queued in the previous update, or turns a pending fast fall into a
        // slide. update clears slideQueued every frame, so this must be called each frame to keep
        // sliding.
        if (!grounded) {
            if (wasSlideQueued || fastFalling) {
                slideQueued = true;
                fastFalling = false;
            }
        }
    }

    /**
     * Activates a life ring if one is available
     */
    public void tryActivateRing() {
        // Reports -1 to the callback, whereas jump() reports 0 or 1.
        if (GameActivity.lifeRings > 0 && !onTube && !dead) {
            jumps++;
            callback.onLifeRingsChanged(-1, (int) distance);
            onTube = true;
            if (!GameActivity.soundsMuted) {
                ringActivateSound.play();
            }
        }
    }

    /**
     * Puts a life ring on, or reports that one is already on
     */
    public void jump() {
        if (onTube) {
            callback.onLifeRingsChanged(1, (int) distance);
        } else {
            onTube = true;
            jumps++;
            callback.onLifeRingsChanged(0, (int) distance);
            if (!GameActivity.soundsMuted) {
                ringActivateSound.play();
            }
        }
    }

    /**
     * Handles a hit: pops the life ring if one is on, otherwise the player dies.
     * Hits are ignored while the player is still hurt
     */
    public void die() {
        // After a ring pops, hurtTimer ignores further hits for blinkDuration (1 s).
        if (hurtTimer > 0.0f) {
            return;
        }
        if (onTube) {
            onTube = false;
            hurtTimer = blinkDuration;
            if (!GameActivity.soundsMuted) {
                ringPopSound.play();
            }
        } else {
            Gdx.app.log("PlayerCharacter", "dead");
            dead = true;
            deathSpeed = GameListener.unitScale;
            deathTime = 0.0f;
            // Gravity continues to act during the death animation.
            yVelocity = gravity;
            if (!GameActivity.musicMuted) {
                endMusic.play();
            }
        }
    }

    /**
     * Gets the total distance travelled by the player throughout the level
     * @return The total distance travelled by the player
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Gets the speed level the player is currently at
     * @return The speed level the player is at
     */
    public SpeedLevel getSpeedLevel() {
        // Returns the last level whose threshold is at or below distance, so thresholds must
        // ascend in declaration order. For example, 12000 returns TWO.
        for (int i = 1; i < speedLevelCount; i++) {
            if (distance < speedLevels[i].getThreshold()) {
                return speedLevels[i - 1];
            }
        }
        // Reached when distance is at or beyond the final threshold, which returns FIVE.
        if (distance >= speedLevels[speedLevelCount - 1].getThreshold()) {
            return speedLevels[speedLevelCount - 1];
        }
        return SpeedLevel.ZERO;
    }

    /**
     * Counts how many times the player has flipped
     */
    public void countFlip() {
        flips++;
    }

    public void addScore(final float score, final RewardType type) {
        this.score += score;
        callback.onScoreChanged((int) this.score);
        if (type == RewardType.MARSHMALLOW) {
            marshmallows++;
        }
    }

    public void setStartY(final float startY) {
        this.startY = startY;
        groundLevel = startY;
        runner.setY(startY);
        hitbox.setY(startY);
    }

    public void setGroundLevel(final float groundLevel) {
        this.groundLevel = groundLevel;
    }

    public static void load(final AssetManager assets, final AssetCache soundAssets, final GameCallback callback) {
        PlayerCharacter.assets = assets;
        PlayerCharacter.soundAssets = soundAssets;
        PlayerCharacter.callback = callback;
        assets.load("images/character/character.pack", TextureAtlas.class);
        assets.load("images/character/death.pack", TextureAtlas.class);
        assets.load("images/character/bear.pack", TextureAtlas.class);
        soundAssets.load("sounds/jump_1.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/jump_2.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/land_1.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/land_2.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/sliding.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/life_ring_activate.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/life_ring_pop.ogg", com.badlogic.gdx.audio.Sound.class);
        soundAssets.load("sounds/end_tag.ogg", com.badlogic.gdx.audio.Music.class);
    }

    @Override
    public void update(final float delta) {
        animTime += delta;
        // This run frame is overwritten later in the same update by a death, jump or slide frame.
        // The last assignment wins.
        runner.setRegion(onTube ? tubeRunAnim.getKeyFrame(animTime, true) : runAnim.getKeyFrame(animTime, true));

        if (dead) {
            // Play the death animation and slow the runner down
            deathTime += delta;
            if (state.isTall()) {
                runner.setRegion(deathBounceAnim.getKeyFrame(deathTime, false));
            } else {
                runner.setRegion(deathSlideAnim.getKeyFrame(deathTime, false));
            }
            if (deathTime < deathDuration) {
                if (state.isTall()) {
                    // Speed falls linearly from unitScale to 0 over 1.5 s. Dividing by -3 sends
                    // the runner backwards at a third of that speed. For example, at 0.75 s it is
                    // unitScale / -6.
                    deathSpeed = Interpolation.linear.apply(GameListener.unitScale, 0, deathTime / deathDuration) / -3.0f;
                    runner.translateX(deathSpeed * delta);
                } else {
                    deathSpeed = Interpolation.linear.apply(GameListener.unitScale, 0, deathTime / deathDuration);
                    runner.translateX(deathSpeed * delta);
                }
            } else if (!deathShown) {
                // Sent only once, after the death animation time has run out.
                callback.onShareData((long) runTime, (int) score, (int) distance, flips, state.toString(), marshmallows, jumps);

                deathShown = true;
            }
        } else {
            // Update various stats for the level
            runTime += delta;
            // ceil adds at least one whole unit each frame while delta is positive.
            distance += MathUtils.ceil(GameListener.unitScale * delta);
            if (GameActivity.tutorialCompleted) {
                // Adds 20 points per second once the tutorial is done.
                addScore(20.0f * delta, RewardType.NONE);
            }
            // While hurt, show the bear and blink the runner with a red tint
            if (hurtTimer > 0.0f) {
                bear.setRegion(bearAnim.getKeyFrame(bearTime, false));
                bear.setY(groundLevel);
                bearTime += delta;
                // Three full sine cycles over blinkDuration. Green and blue swing between 0.5 and
                // 1.0, so the runner flashes red.
                final float tint = MathUtils.sinDeg(1080.0f * hurtTimer / blinkDuration) / 4.0f + 0.75f;
                runner.setColor(1.0f, tint, tint, 1.0f);
                hurtTimer -= delta;
            } else {
                bearTime = 0.0f;
                runner.setColor(Color.WHITE);
            }
        }

        // Set the player's vertical speed
        verticalSpeed = MathUtils.clamp(verticalSpeed + yVelocity * delta, -maxFallSpeed, maxFallSpeed);
        if (!dead) {

            // Handle the jump
            float speed = verticalSpeed;
            if (grounded) {
                // Starts a jump on the first grounded update after a landing, or continues one
                // while jumpTime is positive. The && binds before the ||.
                if (!wasGrounded && landed || jumpTime > 0.0f) {
                    if (jumpTime == 0.0f) {
                        if (!GameActivity.soundsMuted) {
                            if (stepToggle) {
                                jump1Sound.play();
                            } else {
                                jump2Sound.play();
                            }
                        }
                        stepToggle = !stepToggle;
                        animTime = 0.0f;
                    }
                    jumpTime += delta;
                }
                if (0.0f < jumpTime && jumpTime <= jumpDuration) {
                    // The speed decays from jumpSpeed to 0 over 0.3 s. For example, at 0.15 s it
                    // is 4500 × (1 − 0.5^0.14) ≈ 416.
                    speed = jumpSpeed * (1.0f - (float) Math.pow(jumpTime / jumpDuration, jumpCurve));
                } else {
                    // Outside the jump window, verticalSpeed keeps its value from the gravity
                    // step.
                    jumpTime = 0.0f;
                }
                runner.setRegion((onTube ? tubeJumpAnim.getKeyFrame(animTime, true) : jumpAnim.getKeyFrame(animTime, false)));
            } else {
                jumpTime = 0.0f;
                // Plays a landing sound only on the first update after grounded is cleared,
                // alternating with the jump sound through stepToggle.
                if (wasGrounded && !GameActivity.soundsMuted) {
                    if (stepToggle) {
                        land2Sound.play();
                    } else {
                        land1Sound.play();
                    }
                }
            }
            wasGrounded = grounded;
            verticalSpeed = speed;

            // Update the player's slide animation
            if (slideQueued) {
                if (!wasSlideQueued && landed || slideTime > 0.0f) {
                    if (slideTime == 0.0f) {
                        if (!GameActivity.soundsMuted) {
                            slideSound.play();
                        }
                        animTime = 0.0f;
                        // The hitbox shrinks to 0.35 of the scaled height for the slide. It is
                        // restored when the slide ends.
                        hitbox.setHeight(slideHeightScale * runner.getHeight() * defaults.getScaleY());
                    }
                    slideTime += delta;
                }
                // Slides last the same one second as blinkDuration.
                if (slideTime > blinkDuration) {
                    slideQueued = false;
                }
                runner.setRegion(onTube ? tubeSlideAnim.getKeyFrame(animTime, true) : slideAnim.getKeyFrame(animTime, false));
            } else {
                hitbox.setHeight(hitboxYScale * runner.getHeight() * defaults.getScaleY());
                slideTime = 0.0f;
            }
            wasSlideQueued = slideQueued;
            slideQueued = false;
        }
        // Speed is in unscaled units per second, so it is scaled to the screen here.
        runner.translateY(verticalSpeed * delta * defaults.getScaleY());
        
        // Snap to the ground on landing
        if (runner.getY() <= groundLevel) {
            yVelocity = gravity;
            runner.setY(groundLevel);
            landed = true;
            grounded = false;
        }
        // Only y follows the runner. The x position is set just in reset().
        hitbox.y = runner.getY();
    }

    /**
     * Determines if the character's hitbox overlaps the given rectangle
     * @param rectangle The specific shape colliding with the character
     * @return Boolean for if the character is colliding with another element
     */
    public boolean hits(final Rectangle rectangle) {
        return hitbox.overlaps(rectangle);
    }

    @Override
    public void render(final SpriteBatch batch) {
        runner.draw(batch);
        // The bear shows only while hurt and until its non-looping animation ends.
        if (hurtTimer > 0.0f && !bearAnim.isAnimationFinished(bearTime)) {
            bear.draw(batch);
        }
    }
}
