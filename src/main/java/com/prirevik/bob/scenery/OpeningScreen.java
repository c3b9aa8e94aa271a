package com.prirevik.bob.scenery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.app.AssetCache;
import com.prirevik.bob.app.GameListener;
import com.prirevik.bob.screen.entity.Entity;

/**
 * 
 * Represents the opening animation, which pans off screen once it has finished
 * 
 */
public final class OpeningScreen extends Entity {
    
    /**
     * Game asset manager
     */
    private static AssetManager assets;
    
    /**
     * Game asset cache
     */
    private static AssetCache soundAssets;
    
    /**
     * The atlas holding the opening frames
     */
    private final TextureAtlas atlas;
    
    /**
     * The animation for the opening animation
     */
    private final Animation<TextureRegion> openingAnim;
    
    /**
     * The animation played while the sprite pans away after the opening animation
     */
    private final Animation<TextureRegion> panAnim;
    
    
    /**
     * The sprite for the opening screen
     */
    private final Sprite sprite;
    
    /**
     * The music played when the opening animation starts
     */
    private final Music startMusic;
    
    /**
     * Time elapsed since the opening animation started
     */
    private float elapsed;

    /**
     * Creates the opening sprite and its animations
     */
    public OpeningScreen() {
        // Needs load() to have run and the atlas to be loaded, because the static managers are
        // read here.
        atlas = assets.get("images/opening/opening.pack", TextureAtlas.class);
        openingAnim = new Animation(0.1f, atlas.findRegions("opening"));
        panAnim = new Animation(0.1f, atlas.findRegions("pan"));
        sprite = atlas.createSprite("opening");
        sprite.setOrigin(0.0f, 0.0f);
        sprite.setScale(defaults.getScaleX(), defaults.getScaleY());
        // The sprite is raised by 50 units, scaled to the screen.
        sprite.setPosition(0.0f, 50.0f * defaults.getScaleY());
        startMusic = soundAssets.get("sounds/start.ogg", com.badlogic.gdx.audio.Music.class);
        initState();
    }

    /**
     * Determines if the animation has finished yet
     * @return True if the animation is finished
     */
    public boolean isFinished() {
        // The opening animation does not loop, so this stays true once elapsed passes its frame
        // count times 0.1 s.
        return openingAnim.isAnimationFinished(elapsed);
    }

    /**
     * Sets the animation back to the very beginning
     */
    public void restart() {
        initState();
        elapsed = 0.0f;
        // Brings the height back to 120, because update enlarges it to 231 partway through the
        // animation.
        sprite.setBounds(0.0f, 50.0f * defaults.getScaleY(), 422.0f, 120.0f);
        sprite.setRegion(openingAnim.getKeyFrame(0.0f, false));
        sprite.setX(0.0f);
    }

    public static void load(final AssetManager assets, final AssetCache soundAssets) {
        OpeningScreen.assets = assets;
        OpeningScreen.soundAssets = soundAssets;
        assets.load("images/opening/opening.pack", TextureAtlas.class);
        soundAssets.load("sounds/start.ogg", com.badlogic.gdx.audio.Music.class);
    }

    @Override
    public void update(final float delta) {
        if (!isVisible()) {
            return;
        }
        // Elapsed is zero only on the first visible update after construction or restart, so the
        // music starts once per play-through.
        if (elapsed == 0.0f && !GameActivity.soundsMuted) {
            startMusic.play();
        }
        elapsed += delta;
        if (isFinished()) {
            // Finishes only when the sprite is fully past the left edge.
            if (sprite.getX() < -(sprite.getWidth() * defaults.getScaleX())) {
                // Once the sprite has panned off screen, finish
                finish();
            } else {
                // Pans left at unitScale per second while the pan animation loops.
                sprite.translateX(-delta * GameListener.unitScale);
                sprite.setRegion(panAnim.getKeyFrame(elapsed, true));
            }
        } else {
            // After 24 frames of the animation, enlarge the sprite bounds
            if (elapsed / openingAnim.getFrameDuration() > 24) {
                sprite.setBounds(0.0f, 50.0f * defaults.getScaleY(), 422.0f, 231.0f);
            }
            sprite.setRegion(openingAnim.getKeyFrame(elapsed, false));
        }
    }

    @Override
    public void draw(final SpriteBatch batch) {
        if (isVisible()) {
            sprite.draw(batch);
        }
    }
}
