/*
 * A pooled collectible that sits on a terrain tile, animates if its type has frames, and reacts
 * when the PlayerCharacter touches it. Calls come in the same order as for obstacles: setType(),
 * setPosition(), then scroll(), update() and checkCollect() each frame. Marshmallow pickups share
 * static combo state across all rewards. checkCollect() restarts the streak after a gap, raises
 * the sound's pitch and restarts comboTimer, while updateCombo() advances the timer and pays a
 * bonus when a long enough streak ends. reset() clears that state, and load() must run before any
 * setType().
 */
package com.prirevik.bob.tiles;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.GameCallback;
import com.prirevik.bob.app.AssetCache;
import com.prirevik.bob.app.Units;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.pool.Entity;

/**
 * This class stores and manages each reward on the terrain in the TerrainGenerator class.
 */
public final class Reward
extends Entity {
    
    private static final RewardType[] types = RewardType.values();
    private static final int typeCount = types.length;
    
    private float animTime;
    
    private RewardType type;
    private Sprite sprite;
    private Animation<TextureRegion> animation;
    private final Rectangle hitbox;
    
    private final PlayerCharacter listener;
    
    private static AssetManager assets;
    private static AssetCache soundManager;
    /**
     * Assigned only for MARSHMALLOW, the one type whose branch in checkCollect() plays it.
     */
    private Sound sound;
    
    private static GameCallback game;
    /**
     * Combo state is static and shared by every Reward; comboTimer counts seconds since the last
     * marshmallow, and pitchStep picks the next sound's pitch.
     */
    private static int streak;
    private static float comboTimer;
    private static boolean comboActive;
    private static int pitchStep;
    
    //----------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------
    
    public Reward(final PlayerCharacter listener) {
        super();
        
        this.listener = listener;
        hitbox = new Rectangle();
    }
    
    //----------------------------------------------------------------------
    //  Static Methods
    //----------------------------------------------------------------------
    
    public static void reset() {
        streak = 0;
        pitchStep = 0;
        comboTimer = 0.0f;
        comboActive = false;
    }
    
    public static void load(AssetManager assets, AssetCache soundManager,
            GameCallback game) {
        Reward.assets = assets;
        Reward.soundManager = soundManager;
        Reward.game = game;
        
        for (int i = 0; i < typeCount; ++i) {
            final RewardType type = types[i];
            if (type.isAnimated()) {
                assets.load("images/rewards/"
                        + type.toString().toLowerCase() + ".pack",
                        TextureAtlas.class);
            }
        }
        assets.load("images/rewards/rewards.pack", TextureAtlas.class);
        // The marshmallow sound is loaded through AssetCache rather than the AssetManager.
        soundManager.load("sounds/marshmallow.ogg", Sound.class);
    }

    //----------------------------------------------------------------------
    //  Public Methods
    //----------------------------------------------------------------------
    
    /**
     * This method moves the reward horizontally by a given amount.
     * @param offset    Amount to scroll
     */
    public final void scroll(final float offset) {
        sprite.translateX(offset);
    }
    
    /**
     * Move the reward to a given position on a terrain tile.
     * @param x     Terrain tile's x-coordinate
     * @param y     Terrain tile's y-coordinate
     */
    public final void setPosition(final float x, final float y) {
        // Rewards float 100 scaled units above the given y; y 150 with scaleY 2 puts one at 350.
        sprite.setPosition(x, y + 100.0f * Units.getScaleY());
    }
    
    /**
     * Sets the Reward type.  The sprite, hitbox and sound are only rebuilt when
     * the type changes.
     * @param type     RewardType enum
     */
    public final void setType(final RewardType type) {
        animTime = 0.0f;
        if (this.type != type) {
            // Both types come from rewards.pack, so only the region is swapped; setBounds resets
            // position and size.
            if (this.type != null && !this.type.isAnimated() && !type.isAnimated()) {
                final TextureAtlas tempAtlas = assets.get("images/rewards/rewards.pack",
                        TextureAtlas.class);
                final TextureRegion tempRegion = tempAtlas.findRegion(type.toString().toLowerCase());
                sprite.setRegion(tempRegion);
                sprite.setBounds(0.0f, 0.0f, tempRegion.getRegionWidth(), tempRegion.getRegionHeight());
            } else {
                if (type.isAnimated()) {
                    final TextureAtlas tempAtlas = assets.get("images/rewards/"
                            + type.toString().toLowerCase() + ".pack", TextureAtlas.class);
                    sprite = tempAtlas.createSprite(type.toString().toLowerCase());
                    // The frames are all regions with the type's name, 0.1 s each, looped in
                    // update().
                    animation = new Animation(0.1f,
                            assets.get("images/rewards/"
                                    + type.toString().toLowerCase() + ".pack",
                                    TextureAtlas.class)
                                    .findRegions(type.toString().toLowerCase()));
                } else {
                    final TextureAtlas tempAtlas =
                            assets.get("images/rewards/rewards.pack",
                                    TextureAtlas.class);
                    sprite = tempAtlas.createSprite(type.toString().toLowerCase());
                    animation = null;
                }
                sprite.setScale(Units.getScaleX(), Units.getScaleY());
                sprite.setOrigin(0.0f, 0.0f);
            }
            // The box is inset by 1/8 on each side, keeping the middle three quarters; a 40 by 40
            // scaled sprite at the origin gives a 30 by 30 box at (5, 5). checkCollect() later
            // sets its corner to the sprite's corner.
            hitbox.set(sprite.getWidth() * Units.getScaleX() / 8.0f + sprite.getX(),
                    sprite.getHeight() * Units.getScaleY() / 8.0f + sprite.getY(),
                    sprite.getWidth() * 0.75f * Units.getScaleX(), sprite.getHeight() * 0.75f * Units.getScaleY());
            if (type == RewardType.MARSHMALLOW) {
                sound = soundManager.get("sounds/marshmallow.ogg", Sound.class);
            }
            this.type = type;
        }
        // Clears the inherited recycled flag on every call.
        recycled = false;
    }
    
    @Override
    public final void update(final float delta) {
        if (animation != null) {
            animTime += delta;
            final TextureRegion tempRegion = animation.getKeyFrame(animTime, true);
            sprite.setRegion(tempRegion);
        }
    }
    
    /**
     * comboTimer advances only here, so this must run every frame for a streak to end. Once 0.25 s
     * pass with no marshmallow, a streak of four or more pays streak times the marshmallow points,
     * so five pickups give 5 * 25 = 125, and the combo closes; the next pickup clears streak.
     */
    public static void updateCombo(float delta) {
        if (comboActive) {
            if (comboTimer > 0.25f) {
                if (streak > 3) {
                    game.onComboBonus(streak * RewardType.MARSHMALLOW.getPoints());
                }
                comboActive = false;
            }
        }
        // The timer is added after the check, so the bonus comes at least one frame after the gap
        // passes 0.25 s.
        comboTimer += delta;
    }
    
    /**
     * Returns true if the PlayerCharacter has collected the Reward, otherwise false.
     * @return  Collection state
     */
    public final boolean checkCollect() {
        // Moves the box to the sprite's corner, since scroll() moves only the sprite.
        hitbox.setX(sprite.getX());
        hitbox.setY(sprite.getY());
        if (listener.hits(hitbox)) {
            switch (type) {
            case LIFE_RING:
                // A life ring makes the player jump and is then consumed like any other reward.
                listener.jump();
                break;
            case MARSHMALLOW:
                // A gap of more than 0.25 s since the last pickup starts a new streak at pitch
                // step 0.
                if (comboTimer > 0.25f) {
                    pitchStep = 0;
                    streak = 0;
                }
                if (!GameActivity.soundsMuted) {
                    // Pitch is 0.6 + 0.2 * pitchStep, with the step capped at 7, so it runs from
                    // 0.6 to 2.0, and the third pickup in a streak plays at 1.0. While muted, the
                    // pitch does not climb but the streak still counts.
                    sound.setPitch(sound.play(), (0.6f+0.2f*pitchStep));
                    if (pitchStep < 7) ++pitchStep; 
                }
                ++streak;
                comboTimer = 0.0f;
                comboActive = true;
                
                listener.addScore(type.getPoints(), RewardType.MARSHMALLOW);
                break;
            default:
                break;
            }
            // Every type, NONE included, returns true on touch, so the tile releases it.
            return true;
        }
        return false;
    }
    
    /**
     * Draws the sprite.
     */
    @Override
    public final void draw(final SpriteBatch batch) {
        sprite.draw(batch);
    }
}
