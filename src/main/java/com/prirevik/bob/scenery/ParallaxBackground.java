/*
 * Draws a scrolling backdrop: a tiled sky, two drifting clouds and three repeating layers
 * (mountains, hills, foliage) that move left at different rates to give depth. The static load
 * must queue the textures and atlas, and the asset manager must finish loading them before the
 * constructor runs, because the constructor fetches them with get. Each layer is two copies of one
 * sprite placed side by side around a shared scroll offset, so the pair seems endless as the
 * offset wraps. update moves the clouds and offsets unless the player is dead, and render paints
 * everything back to front.
 */
package com.prirevik.bob.scenery;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.app.GameListener;
import com.prirevik.bob.screen.Scene;

/**
 * 
 * Creates a background with a scrolling effect for the parallax effect
 * 
 */
public final class ParallaxBackground extends Scene {
    
    /**
     * Game asset manager
     */
    private static AssetManager assets;
    
    // Various sprites and containers
    private Sprite sky;
    private Sprite mountains;
    /**
     * Copy of the mountains sprite placed one mountain width to the left of it, so together they
     * span the screen while scrolling.
     */
    private Sprite mountainsWrap;
    private Sprite hills;
    private Sprite hillsWrap;
    private Sprite foliage;
    private Sprite foliageWrap;
    
    // Various floats
    private final float tileWidth;
    private final float mountainWidth;
    private final float hillsWidth;
    private final float foliageWidth;
    /**
     * Scroll offsets in pixels; they start at zero, only decrease, and the remainder in update
     * keeps each within one layer width to the left of zero.
     */
    private float mountainScroll;
    private float hillScroll;
    private float foliageScroll;
    
    // Number of tiles used to fill the sky
    private final int skyTileCount;
    
    // The sprites for the clouds and their atlas
    private Sprite nearCloud;
    private Sprite farCloud;
    private final TextureAtlas cloudAtlas;
    
    // Cloud speeds
    private float nearCloudSpeed;
    private float farCloudSpeed;
    
    /**
     * Consulted only to stop all movement once the player is dead.
     */
    private PlayerCharacter player;
    
    /**
     * Constructor for the background
     * @param player The player whose death stops the scrolling
     */
    public ParallaxBackground(final PlayerCharacter player) {
        this.player = player;

        // Create the cloud sprite and position them
        cloudAtlas = assets.get("images/background/clouds.pack", TextureAtlas.class);

        tileWidth = Math.round(50.0f * defaults.getScaleX());
        // One tile beyond the ceiling runs past the right edge; e.g. width 800 at scale 1.5 gives
        // 75-pixel tiles and ceil(10.67) + 1 = 12 tiles, 900 pixels.
        skyTileCount = MathUtils.ceil(defaults.getWidth() / tileWidth) + 1;
        sky = new Sprite(assets.get("images/background/sky.png", Texture.class));
        sky.setOrigin(0.0f, 0.0f);
        sky.setScale(defaults.getScaleX(), defaults.getScaleY());
        // Align to the top of the screen
        sky.setY(defaults.getHeight() - sky.getHeight() * defaults.getScaleY());

        mountains = new Sprite(assets.get("images/background/mountains.png", Texture.class));
        mountains.setOrigin(0.0f, 0.0f);
        mountains.setScale(defaults.getScaleX(), defaults.getScaleY());
        // Fixed source width times the horizontal scale; it is the wrap distance for the mountain
        // offset.
        mountainWidth = 1539.0f * defaults.getScaleX();
        mountainsWrap = new Sprite(mountains);

        hills = new Sprite(assets.get("images/background/hills.png", Texture.class));
        hills.setOrigin(0.0f, 0.0f);
        hills.setScale(defaults.getScaleX(), defaults.getScaleY());
        hillsWidth = 1427.0f * defaults.getScaleX();
        hillsWrap = new Sprite(hills);

        foliage = new Sprite(assets.get("images/background/foliage.png", Texture.class));
        foliage.setOrigin(0.0f, 0.0f);
        foliage.setScale(defaults.getScaleX(), defaults.getScaleY());
        foliageWidth = 1436.0f * defaults.getScaleX();
        foliageWrap = new Sprite(foliage);

        reset();
    }

    /**
     * Returns every layer to zero offset and picks fresh clouds; the constructor calls it, so
     * fields are set before the first update.
     */
    public void reset() {
        foliageScroll = 0.0f;
        hillScroll = 0.0f;
        mountainScroll = 0.0f;

        mountains.setX(mountainWidth + mountainScroll);
        mountainsWrap.setX(mountainScroll);
        hills.setX(hillsWidth + hillScroll);
        hillsWrap.setX(hillScroll);
        foliage.setX(foliageWidth + foliageScroll);
        foliageWrap.setX(foliageScroll);

        // The int random is inclusive, so the near cloud uses region 1 or 2 and the far cloud 2 to
        // 6. The x ranges from fully off the left edge to the right edge; y lowers the cloud by
        // half to all of its height from the top, so half to all of it shows.
        nearCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(1, 2));
        nearCloud.setPosition(MathUtils.random(-nearCloud.getWidth(), defaults.getWidth()),
                defaults.getHeight() - MathUtils.random((nearCloud.getHeight() / 2.0f), nearCloud.getHeight()));
        nearCloudSpeed = MathUtils.random(0.03f, 0.06f);
        farCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(2, 6));
        farCloud.setPosition(MathUtils.random(-farCloud.getWidth(), defaults.getWidth()),
                defaults.getHeight() - MathUtils.random((farCloud.getHeight() / 2.0f), farCloud.getHeight()));
        farCloudSpeed = MathUtils.random(0.04f, 0.075f);
    }

    /**
     * Loads all assets needed for the background
     * @param assets The asset manager to load into
     */
    public static void load(final AssetManager assets) {
        // Stores the manager for the constructor; the loads are only queued here, not awaited.
        ParallaxBackground.assets = assets;
        assets.load("images/background/sky.png", Texture.class);
        assets.load("images/background/mountains.png", Texture.class);
        assets.load("images/background/hills.png", Texture.class);
        assets.load("images/background/foliage.png", Texture.class);
        assets.load("images/background/clouds.pack", TextureAtlas.class);
    }

    @Override
    public void update(final float delta) {
        if (player.isDead()) {
            return;
        }

        // Update and move clouds
        if (nearCloud.getX() + nearCloud.getWidth() < 0.0f) {
            nearCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(1, 2));
            nearCloud.setPosition(defaults.getWidth(),
                    defaults.getHeight() - MathUtils.random((nearCloud.getHeight() / 2.0f), nearCloud.getHeight()));
            nearCloudSpeed = MathUtils.random(0.03f, 0.06f);
        }
        if (farCloud.getX() + farCloud.getWidth() < 0.0f) {
            farCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(2, 6));
            farCloud.setPosition(defaults.getWidth(),
                    defaults.getHeight() - MathUtils.random((farCloud.getHeight() / 2.0f), farCloud.getHeight()));
            farCloudSpeed = MathUtils.random(0.04f, 0.075f);
        }
        // ceil makes each step a whole number of pixels, at least one while the product is
        // positive, so even slow clouds move every frame.
        nearCloud.translateX(-MathUtils.ceil(GameListener.unitScale * delta * nearCloudSpeed));
        farCloud.translateX(-MathUtils.ceil(GameListener.unitScale * delta * farCloudSpeed));

        // Update our mountain scroll, keeping it within one mountain width
        mountainScroll -= MathUtils.ceil(GameListener.unitScale * delta * 0.05f);
        // Java's float remainder keeps the dividend's sign, so the offset stays in
        // (-mountainWidth, 0]; with width 1539, -1540 becomes -1, placing the wrap copy at -1 and
        // the main copy at 1538.
        mountainScroll %= mountainWidth;
        mountains.setX(mountainWidth + mountainScroll);
        mountainsWrap.setX(mountainScroll);

        // Update our hill scroll, keeping it within one hills width
        hillScroll -= MathUtils.ceil(GameListener.unitScale * delta * 0.25f);
        hillScroll %= hillsWidth;
        hills.setX(hillsWidth + hillScroll);
        hillsWrap.setX(hillScroll);

        // Update our foliage scroll, keeping it within one foliage width
        foliageScroll -= MathUtils.ceil(GameListener.unitScale * delta);
        foliageScroll %= foliageWidth;
        foliage.setX(foliageWidth + foliageScroll);
        foliageWrap.setX(foliageScroll);
    }

    @Override
    public void render(final SpriteBatch batch) {
        // Render the sky
        for (int i = 0; i < skyTileCount; i++) {
            // One sky sprite is moved and drawn per tile; each draw queues it at its current x, so
            // reusing the sprite suffices.
            sky.setX(i * tileWidth);
            sky.draw(batch);
        }
    
        // Render the near cloud, the back layer and the far cloud
        nearCloud.draw(batch);
        if (mountainScroll < defaults.getWidth()) {
            mountainsWrap.draw(batch);
        }
        mountains.draw(batch);
        farCloud.draw(batch);

        // Render the middle layer
        if (hillScroll < defaults.getWidth()) {
            hillsWrap.draw(batch);
        }
        hills.draw(batch);

        // Render the foreground layer
        if (foliageScroll < defaults.getWidth()) {
            foliageWrap.draw(batch);
        }
        foliage.draw(batch);
    }
}
