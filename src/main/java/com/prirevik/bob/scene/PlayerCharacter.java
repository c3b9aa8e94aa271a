/*
 * Simulates the runner: each update advances distance and survival time, integrates a vertical
 * velocity under one of three gravities, runs timed jump and slide phases, and picks the sprite
 * frame and sound for the current state. Callers drive it through setGrounded, the gravity
 * setters, slamOrSlide and slideOnLand, while collision code uses collidesWith, takeHit and the
 * reward methods. A hit either pops an active life ring, starting a one-second grace period, or
 * kills the runner; the body then decelerates over deathDuration and the run is submitted to
 * RunStats once. loadAssets must run before the constructor, which reads the static asset sources
 * it stores.
 */
package com.prirevik.bob.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.RunStats;
import com.prirevik.bob.Screen;
import com.prirevik.bob.frame.FrameHandler;
import com.prirevik.bob.scenery.AssetLoader;
import com.prirevik.bob.scenery.GameSettings;
import com.prirevik.bob.track.RewardType;

public final class PlayerCharacter extends FrameHandler {
	/**
	 * Horizontal start at a quarter of the screen width; reset returns the runner here.
	 */
	private final float startX;
	private final float deathDuration;
	private final float jumpDuration;
	/**
	 * Vertical constants are in unscaled units per second (or per second squared); update
	 * multiplies the final displacement by Screen.scaleY().
	 */
	private final float jumpImpulse;
	private final float slamGravity;
	private final float gravity;
	private final float hoverGravity;
	/**
	 * Symmetric clamp applied to verticalVelocity each update, before any jump override.
	 */
	private final float maxFallSpeed;
	private final float jumpCurve;
	private final float hurtDuration;
	private final float slideDuration;
	private final int maxLives;
	private final Sprite runner;
	private final Rectangle hitbox;
	private final Sprite bear;
	private final Animation runAnimation;
	private final Animation slideAnimation;
	private final Animation jumpAnimation;
	private final Animation runTubeAnimation;
	private final Animation slideTubeAnimation;
	private final Animation jumpTubeAnimation;
	private final Animation deathAnimation;
	private final Animation bearAnimation;
	private final TextureAtlas runAtlas;
	private final TextureAtlas bearAtlas;
	private final Sound jumpSound1;
	private final Sound jumpSound2;
	private final Sound landSound1;
	private final Sound landSound2;
	private final Sound slideSound;
	private final Sound ringActivateSound;
	private final Sound ringPopSound;
	private final Music deathMusic;
	private final RunStats runStats;
	
	private boolean dead;
	/**
	 * Set by setGrounded and cleared on ground contact; update treats it as the request and
	 * continuation of a jump, and wasGrounded holds its previous-frame value.
	 */
	private boolean grounded;
	private boolean wasGrounded;
	private boolean stepLeft;
	private boolean slamming;
	/**
	 * Set on every ground contact and never cleared here; update requires it before starting a
	 * jump or a slide.
	 */
	private boolean landed;
	private boolean wasSliding;
	/**
	 * Cleared at the end of each update, so a slide lasts only while callers keep requesting it
	 * every frame.
	 */
	private boolean sliding;
	private boolean ringActive;
	private boolean deathRecorded;
	
	private float deathTimer;
	private float jumpTimer;
	private float slideTimer;
	private float hurtTimer;
	private float hurtAnimTime;
	/**
	 * Animation clock; restarts at each jump, slide and death so those non-looping animations play
	 * from their first frame.
	 */
	private float stateTime;
	private float survivalTime;
	private float deathSpeed;
	private float verticalAccel;
	private float verticalVelocity;
	private float distance;
	private float score;
	private float groundY;
	
	private int coins;
	private int marshmallows;
	private int ringPops;
	
	private String levelId;
	
	/**
	 * Cached in declaration order, which getTier relies on being ascending by threshold.
	 */
	private static final DifficultyTier[] tiers = DifficultyTier.values();
	private static final int tierCount = tiers.length;

	private static AssetManager assets;
	private static AssetLoader resourceLoader;
	
	public PlayerCharacter(RunStats runStats) {
		this.startX = Screen.width() / 4;
		this.deathDuration = 1.5f;
		this.jumpDuration = 0.3f;
		this.jumpImpulse = 4500;
		this.slamGravity = -10000;
		this.gravity = -6000;
		this.hoverGravity = -750;
		this.maxFallSpeed = 5500;
		this.jumpCurve = 0.14f;
		this.hurtDuration = 1.0f;
		this.slideDuration = 1.0f;
		this.maxLives = 3;
		this.runStats = runStats;
		
		runAtlas = assets.get("images/character/character.pack", TextureAtlas.class);
		runner = runAtlas.createSprite("run");
		runner.setOrigin(0f, 0f);
		runner.setScale(Screen.scaleX(), Screen.scaleY());
		// Collision box spans the middle fifth of the scaled width and the lower three quarters of
		// the height; e.g. width 100 at scale 1 covers x+40 to x+60.
		hitbox = new Rectangle(
				runner.getX() + runner.getWidth() * 2f * Screen.scaleX() / 5f, runner.getY(),
				runner.getWidth() * 0.2f * Screen.scaleX(),
				runner.getHeight() * 0.75f * Screen.scaleY());
		
		bearAtlas = assets.get("images/character/bear.pack", TextureAtlas.class);
		bear = bearAtlas.createSprite("bear");
		bear.setOrigin(0f, 0f);
		bear.setScale(Screen.scaleX(), Screen.scaleY());
		
		runAnimation = new Animation(0.08f, runAtlas.findRegions("run"));
		slideAnimation = new Animation(0.1f, runAtlas.findRegions("slide"));
		jumpAnimation = new Animation(0.2f, runAtlas.findRegions("jump"));
		runTubeAnimation = new Animation(0.08f, runAtlas.findRegions("run_tube"));
		slideTubeAnimation = new Animation(0.1f, runAtlas.findRegions("slide_tube"));
		jumpTubeAnimation = new Animation(0.2f, runAtlas.findRegions("jump_tube"));
		deathAnimation = new Animation(0.1f, assets.get("images/character/death.pack", TextureAtlas.class).findRegions("death"));
		bearAnimation = new Animation(0.1f, bearAtlas.findRegions("bear"));

		jumpSound1 = resourceLoader.get("sounds/jump_1.ogg", Sound.class);
		jumpSound2 = resourceLoader.get("sounds/jump_2.ogg", Sound.class);
		
		landSound1 = resourceLoader.get("sounds/land_1.ogg", Sound.class);
		landSound2 = resourceLoader.get("sounds/land_2.ogg", Sound.class);
		slideSound = resourceLoader.get("sounds/sliding.ogg", Sound.class);
		
		ringActivateSound = resourceLoader.get("sounds/life_ring_activate.ogg", Sound.class);
		ringPopSound = resourceLoader.get("sounds/life_ring_pop.ogg", Sound.class);
		
		deathMusic = resourceLoader.get("sounds/end_tag.ogg", Music.class);
		
		// Runs before any ground height is set, so the runner starts at y 0 until setGroundY moves
		// it.
		reset();
	}
	
	public final boolean hasLanded() {
		return landed;
	}
	
	public final boolean wasGrounded() {
		return wasGrounded;
	}
	
	public final boolean isDead() {
		return dead;
	}
	
	public final void setLevelId(String id) {
		levelId = id;
	}
	
	/**
	 * Clears the run's counters, timers and some flags and pushes a zero score to runStats;
	 * ringActive, landed, wasGrounded, wasSliding, slamming, stepLeft and verticalAccel keep their
	 * values.
	 */
	public final void reset() {
		deathRecorded = false;
		sliding = false;
		grounded = false;
		dead = false;
		
		runner.setPosition(startX, groundY);
		// hitbox.x is set only here; update moves only hitbox.y, so the box keeps this x while the
		// runner drifts during death.
		hitbox.setX(runner.getX() + runner.getWidth() * 2f * Screen.scaleX() / 5f);
		hitbox.setY(runner.getY());
		
		marshmallows = 0;
		coins = 0;
		ringPops = 0;
		hurtAnimTime = 0;
		hurtTimer = 0;
		slideTimer = 0;
		jumpTimer = 0;
		distance = 0;
		score = 0;
		verticalVelocity = 0;
		stateTime = 0;
		survivalTime = 0;
		levelId = "";
		runStats.setScore((int) score);
	}
	
	/**
	 * A jump starts on the next update if the flag was clear on the previous one and the runner
	 * has landed.
	 */
	public final void setGrounded() {
		grounded = true;
	}
	
	public final void applyHoverGravity() {
		// Only after the upward impulse has ended (jumpTimer back at 0) and while default gravity
		// is in force, so it never replaces slam gravity.
		if (grounded && jumpTimer == 0 && verticalAccel == gravity) {
			verticalAccel = hoverGravity;
		}
	}
	
	public final void applyNormalGravity() {
		// Undoes hover or slam gravity only while grounded is set; ground contact in update also
		// restores it.
		if (grounded) {
			verticalAccel = gravity;
		}
	}
	
	public final void slamOrSlide() {
		// With grounded set it switches to slamGravity and marks a slam that slideOnLand later
		// turns into a slide; otherwise it requests a slide for this frame.
		if (grounded) {
			verticalAccel = slamGravity;
			slamming = true;
		} else {
			sliding = true;
			slamming = false;
		}
	}
	
	public final void slideOnLand() {
		// Renews a slide after a slam or an ongoing slide, only while grounded is clear; e.g. a
		// slam set in the air becomes a slide once contact clears grounded.
		if (!grounded && (wasSliding || slamming)) {
			sliding = true;
			slamming = false;
		}
	}
	
	public final void activateLifeRing() {
		// Requires a positive GameActivity.lifeRings and no active ring, and is ignored after
		// death.
		if (GameActivity.lifeRings > 0 && !ringActive && !dead) {
			++ringPops;
			runStats.recordLifeRing(-1, (int) distance);
			ringActive = true;
			if (!GameActivity.sfxMuted) {
				ringActivateSound.play();
			}
		}
	}
	
	public final void consumeLifeRing() {
		// Has no count or death check: records 1 with runStats if a ring is already active,
		// otherwise activates one and records 0.
		if (ringActive) {
			runStats.recordLifeRing(1, (int) distance);
		} else {
			ringActive = true;
			++ringPops;
			runStats.recordLifeRing(0, (int) distance);
			if (!GameActivity.sfxMuted) {
				ringActivateSound.play();
			}
		}
	}
	
	public final void takeHit() {
		// Ignored while hurtTimer is positive, giving one hurtDuration of immunity after a ring
		// pops.
		if (hurtTimer <= 0f) {
			if (ringActive) {
				ringActive = false;
				hurtTimer = hurtDuration;
				if (!GameActivity.sfxMuted) {
					ringPopSound.play();
				}
			} else {
				Gdx.app.log("PlayerCharacter", "dead");
				dead = true;
				deathSpeed = GameSettings.speed;
				deathTimer = 0f;
				// stateTime restarts so the death animation plays from its first frame, and
				// default gravity makes a runner killed in the air fall to groundY.
				stateTime = 0f;
				verticalAccel = gravity;
				if (!GameActivity.musicMuted) {
					deathMusic.play();
				}
			}
		}
	}
	
	public final float getDistance() {
		return distance;
	}
	
	public final DifficultyTier getTier() {
		// Returns the tier below the first threshold not yet reached; e.g. 12000 is under 15000
		// (THREE), so TWO is returned, and anything below 600 gives ZERO.
		for (int i = 1; i < tierCount; ++i) {
			if (distance < tiers[i].getThreshold()) {
				return tiers[i - 1];
			}
		}
		
		// Reached only at or beyond the top threshold; a distance exactly equal to it returns
		// the top tier.
		return distance >= tiers[tierCount - 1].getThreshold() ? tiers[tierCount - 1] : DifficultyTier.ZERO;
	}

	public final void onCoinCollected() {
		++coins;
	}

	public final void collect(float points, RewardType rewardType) {
		// Score stays a float so fractional passive points add up; runStats receives the truncated
		// whole value each time.
		score += points;
		runStats.setScore((int) score);
		if (rewardType == RewardType.MARSHMALLOW) {
			++marshmallows;
		}
	}
	
	public final void applyCollectible(RewardType rewardType) {
		// Only notifies runStats.onCollectible; the getPoints value is discarded, so score changes
		// only through collect.
		RunStats stats = this.runStats;
		rewardType.getPoints();
		stats.onCollectible();
	}
	
	public final void setGroundY(float y) {
		// Moves the runner onto the new ground at once, whereas setGroundLevel only stores it and
		// leaves the runner to reach it through update's ground test.
		groundY = y;
		runner.setY(groundY);
	}
	
	public final void setGroundLevel(float y) {
		groundY = y;
	}
	
	public static void loadAssets(AssetManager assets, AssetLoader resourceLoader) {
		PlayerCharacter.assets = assets;
		PlayerCharacter.resourceLoader = resourceLoader;
		
		assets.load("images/character/character.pack", TextureAtlas.class);
		assets.load("images/character/death.pack", TextureAtlas.class);
		assets.load("images/character/bear.pack", TextureAtlas.class);
		assets.load("images/character/boundingbox.pack", TextureAtlas.class);
		
		resourceLoader.load("sounds/jump_1.ogg", Sound.class);
		resourceLoader.load("sounds/jump_2.ogg", Sound.class);
		resourceLoader.load("sounds/land_1.ogg", Sound.class);
		resourceLoader.load("sounds/land_2.ogg", Sound.class);
		resourceLoader.load("sounds/sliding.ogg", Sound.class);
		resourceLoader.load("sounds/life_ring_activate.ogg", Sound.class);
		resourceLoader.load("sounds/life_ring_pop.ogg", Sound.class);
		resourceLoader.load("sounds/end_tag.ogg", Music.class);
	}
	
	@Override
	public final void update(float dt) {
		stateTime += dt;
		
		// Default frame; the death, jump and slide branches below overwrite it in that order, so
		// the last matching state is drawn.
		runner.setRegion(ringActive ? runTubeAnimation.getKeyFrame(stateTime, true) : runAnimation.getKeyFrame(stateTime, true));
		
		if (dead) {
			deathTimer += dt;
			runner.setRegion(deathAnimation.getKeyFrame(stateTime, false));
			
			if (deathTimer < deathDuration) {
				// Eases from the current GameSettings.speed to zero; e.g. at 0.75 of the 1.5 s the
				// body drifts right at half that speed.
				deathSpeed = Interpolation.linear.apply(GameSettings.speed, 0f, deathTimer / deathDuration);
				runner.translateX(deathSpeed * dt);
			} else if (!deathRecorded) {
				// survivalTime is truncated to whole seconds and score and distance to ints;
				// deathRecorded limits this to one submission per death.
				this.runStats.submitRun((long) survivalTime, (int) score, (int) distance, coins, levelId, marshmallows, ringPops);
				deathRecorded = true;
			}
		} else {
			survivalTime += dt;
			// Rounding up adds up to one unit per frame; e.g. speed 250 at 60 fps is 4.17 per
			// frame, counted as 5, so 300 per second instead of 250.
			distance += (float)MathUtils.ceil(GameSettings.speed * dt);
			
			if (GameActivity.passiveScoring) {
				// Ten points per second of survival, passed through collect as a NONE reward.
				collect(10f * dt, RewardType.NONE);
			}

			if (hurtTimer > 0f) {
				bear.setRegion(bearAnimation.getKeyFrame(hurtAnimTime, false));
				bear.setY(groundY);
				hurtAnimTime += dt;
				
				// Pulse the runner's tint while the hurt timer runs
				float modulation = 0.75f + MathUtils.sinDeg(720.0f * 1.5f * hurtTimer / hurtDuration) / 4.0f;
				runner.setColor(1.0f, modulation, modulation, 1.0f);
				hurtTimer -= dt;
			} else {
				hurtAnimTime = 0;
				runner.setColor(Color.WHITE);
			}
		}
		
		// Integrated even while dead, so a dying runner keeps falling; the jump branch below may
		// overwrite the result.
		verticalVelocity = MathUtils.clamp(verticalVelocity + (verticalAccel * dt), -maxFallSpeed, maxFallSpeed);
		
		if (!dead) {
			if (grounded) {
				// A jump starts only on the frame grounded turns on after a landing, then
				// continues while jumpTimer runs; once the timer resets, grounded must clear and
				// be set again before another jump.
				if ((!wasGrounded && landed) || jumpTimer > 0f) {
					if (jumpTimer == 0f) {
						if (!GameActivity.sfxMuted) {
							if (stepLeft) {
								jumpSound1.play();
							} else {
								jumpSound2.play();
							}
						}
						
						// Alternates the jump sound and selects the matching landing sound below.
						stepLeft = !stepLeft;
						stateTime = 0;
					}
				
					jumpTimer += dt;
				}

				// Upward speed decays along a power curve over the jump duration
				if (0f < jumpTimer && jumpTimer <= jumpDuration) {
					// With impulse 4500 and exponent 0.14 the speed drops steeply: about 1500
					// after one 60 fps frame, about 416 at half of 0.3 s, and 0 at the end.
					verticalVelocity = jumpImpulse * (1.0f - (float)Math.pow(jumpTimer / jumpDuration, jumpCurve));
				} else {
					// Past jumpDuration gravity takes over, and a zero jumpTimer lets
					// applyHoverGravity take effect.
					jumpTimer = 0f;
				}
				
				runner.setRegion(ringActive ? jumpTubeAnimation.getKeyFrame(stateTime, true) : jumpAnimation.getKeyFrame(stateTime, false));
			} else {
				// Not grounded
				jumpTimer = 0;
				
				// wasGrounded still holds last frame's flag, so this plays on the first update
				// after ground contact cleared grounded.
				if (wasGrounded && !GameActivity.sfxMuted) {
					if (stepLeft) {
						landSound2.play();
					} else {
						landSound1.play();
					}
				}
			}
			
			// Recorded before the ground test below, which can clear grounded in this same update.
			wasGrounded = grounded;
			
			if (sliding) {
				// A slide starts only when none was requested last frame and the runner has
				// landed, then runs on while slideTimer is positive.
				if ((!wasSliding && landed) || slideTimer > 0f) {
					if (slideTimer == 0f) {
						if (!GameActivity.sfxMuted) {
							slideSound.play();
						}
						
						stateTime = 0;
						// Lowers the collision box to 35% of the scaled height; the else branch
						// restores 75%.
						hitbox.setHeight(runner.getHeight() * 0.35f * Screen.scaleY());
					}
					
					slideTimer += dt;
				}
				
				// After slideDuration the request is dropped for this frame; the next update
				// without a request restores the box and clears slideTimer.
				if (slideTimer > slideDuration) {
					sliding = false;
				}
				
				runner.setRegion(ringActive ? slideTubeAnimation.getKeyFrame(stateTime, true) : slideAnimation.getKeyFrame(stateTime, false));
			} else {
				hitbox.setHeight(runner.getHeight() * 0.75f * Screen.scaleY());
				slideTimer = 0f;
			}
			
			wasSliding = sliding;
			sliding = false;
		}

		runner.translateY(verticalVelocity * dt * Screen.scaleY());
		// Ground contact snaps to groundY, marks landed, clears grounded and restores default
		// gravity; verticalVelocity is not zeroed, so while standing it builds toward
		// -maxFallSpeed and this snap holds the runner.
		if (runner.getY() <= groundY) {
			landed = true;
			grounded = false;
			verticalAccel = gravity;
			runner.setY(groundY);
		}
		
		hitbox.y = runner.getY();
	}
	
	public final boolean collidesWith(Rectangle rect) {
		// Uses the box from the last update, including the lowered slide height.
		return hitbox.overlaps(rect);
	}

	@Override
	public final void render(SpriteBatch batch) {
		runner.draw(batch);
		
		// The bear shows only during the post-hit grace period and until its non-looping animation
		// ends.
		if (hurtTimer > 0f && !bearAnimation.isAnimationFinished(hurtAnimTime)) {
			bear.draw(batch);
		}
	}
}
