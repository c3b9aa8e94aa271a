/*
 * One terrain tile that scrolls left each frame and drives the reward and obstacle attached to it.
 * reset() reuses a tile with a type, an optional Reward and Obstacle, and a position. update()
 * then scrolls them all by the same whole-pixel amount and handles pickups, obstacle deaths and
 * cliff deaths. It recycles the tile once both the tile and its obstacle have left the screen, and
 * counts a flip when the player is over a tile that carries an obstacle. groundBounds spans the
 * tile's column to set the ground level, and cliffBounds covers the front quarter of the tile's
 * face.
 */
package com.prirevik.bob.tiles;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.app.GameListener;
import com.prirevik.bob.app.Units;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.pool.Entity;

/**
 * This class stores and manages each segment/tile of the terrain in the
 * TerrainGenerator class.
 */
public final class Terrain
extends Entity {
    
    // Size of a terrain tile, scaled to the screen
    public static float tileWidth;
    /**
     * Static, and rewritten by every constructor as 50 units times the current screen scale.
     */
    public static float tileHeight;
    
    private TerrainType terrainType;
    private Reward reward;
    private Obstacle obstacle;
    private float scrollDelta;
    /**
     * Limits countFlip() to once per reset().
     */
    private boolean reported;
    
    private final TextureAtlas atlas;
    private final Sprite sprite;
    private final Rectangle groundBounds;
    private final Rectangle cliffBounds;
    
    private final PlayerCharacter listener;
    
    private static AssetManager assets;
    
    //----------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------
    
    public Terrain(final PlayerCharacter listener) {
        super();
        
        tileWidth = Units.getScaleX() * 50.0f;
        tileHeight = Units.getScaleY() * 50.0f;
        
        atlas = assets.get("images/elevation/elevation.pack", TextureAtlas.class);
        sprite = atlas.createSprite(TerrainType.GRASS_1.toString().toLowerCase());
        sprite.setOrigin(0.0f, 0.0f);
        sprite.setScale(Units.getScaleX(), Units.getScaleY());
        
        this.listener = listener;
        groundBounds = new Rectangle();
        // Initial cliff box; reset() resizes it whenever it changes the tile type.
        cliffBounds = new Rectangle(sprite.getX(), sprite.getY(), tileWidth, Units.getScreenHeight());
    }
    
    //----------------------------------------------------------------------
    //  Static Methods
    //----------------------------------------------------------------------
    
    public static void load(AssetManager assets) {
        Terrain.assets = assets;
        
        assets.load("images/elevation/elevation.pack", TextureAtlas.class);
    }
    
    //----------------------------------------------------------------------
    //  Public Methods
    //----------------------------------------------------------------------
    
    /**
     * Returns the Sprite's x coordinate.
     * @return x coordinate
     */
    public final float getX() {
        return sprite.getX();
    }
    
    /**
     * Sets the Terrain type and attaches the given Reward and Obstacle.  If the type
     * is the same as the current type, the sprite is only moved.
     * @param terrainType
     * @param reward
     * @param obstacle
     * @param x
     * @param y
     */
    public final void reset(TerrainType terrainType, Reward reward, Obstacle obstacle, float x, float y) {
        this.reward = reward;
        this.obstacle = obstacle;
        scrollDelta = 0.0f;
        // A new type swaps the region and rebuilds both boxes; the same type only moves the sprite
        // and the cliff box.
        if (this.terrainType != terrainType) {
            this.terrainType = terrainType;
            
            final TextureRegion tempRegion = atlas.findRegion(terrainType.toString().toLowerCase());
            sprite.setRegion(tempRegion);
            sprite.setBounds(x, 0.0f, tempRegion.getRegionWidth(), tempRegion.getRegionHeight());
            groundBounds.set(sprite.getX(), sprite.getY(), tileWidth, Units.getScreenHeight());
            // The cliff box is a quarter tile wide and three quarters of the tile's height;
            // CLIFF_1 (height 2) with tileWidth and tileHeight 100 gives 25 by 150.
            cliffBounds.set(sprite.getX(), sprite.getY(), tileWidth * 0.25f, this.terrainType.getHeight() * tileHeight * 0.75f);
        } else {
            sprite.setPosition(x, 0.0f);
            cliffBounds.setX(sprite.getX());
        }
        // Set on both paths, since a same-type reset would otherwise leave groundBounds where it
        // was.
        groundBounds.setX(sprite.getX());
        reported = false;
        recycled = false;
        
        if (reward != null) {
            // Reward y is the tile top plus the scaled offset; height 1, tileHeight 100, y 50 and
            // scaleY 2 give 200.
            reward.setPosition(x, terrainType.getHeight() * tileHeight + y * Units.getScaleY());
        }
        if (obstacle != null) {
            // Obstacles rest on the tile top, and Obstacle.setPosition() adds its type's lift.
            obstacle.setPosition(x, terrainType.getHeight() * tileHeight);
        }
    }
    
    @Override
    public final void update(final float delta) {
        // Rounded up to a whole pixel and negated; unitScale 300 and delta 0.016 give 4.8, so
        // everything moves 5 pixels left. The sprite, the boxes, the reward and the obstacle all
        // use this value so they stay aligned.
        scrollDelta = -MathUtils.ceil(GameListener.unitScale * delta);
        sprite.translateX(scrollDelta);
        groundBounds.setX(groundBounds.getX() + scrollDelta);
        cliffBounds.setX(cliffBounds.getX() + scrollDelta);
        
        if (reward != null) {
            reward.scroll(scrollDelta);
            reward.update(delta);
            if (reward.checkCollect()) {
                releaseReward();
            }
        }
        
        if (obstacle != null) {
            obstacle.scroll(scrollDelta);
            obstacle.update(delta);
            if (obstacle.checkCollision()) {
                listener.die();
            }
        }
        // Any overlap with the cliff face is fatal and is reported as CLIFF before die().
        if (listener.hits(cliffBounds)) {
            listener.setState(ObstacleType.CLIFF);
            listener.die();
        }
        
        // The tile waits until any obstacle has also left the screen, since the obstacle may still
        // be visible.
        if (sprite.getX() < -(sprite.getWidth()*Units.getScaleX())
                && (obstacle == null || obstacle.isOffScreen())) {
            // recycle() already releases both attachments, so the checks after it find them null.
            recycle();
            if (reward != null) {
                releaseReward();
            }
            if (obstacle != null) {
                releaseObstacle();
            }
        }
        
        // isOnGround() is evaluated first, so its ground-level side effect runs every frame, not
        // only on tiles with obstacles.
        if (isOnGround() && obstacle != null) {
            if (!reported) {
                listener.countFlip();
                reported = true;
            }
            obstacle.init();
        }
    }
    
    /**
     * Returns true if Bob does not have to slide, otherwise false.  SIDE EFFECT: sets
     * the ground level so that Bob quickly raises out of a hole if he hits the next tile.
     * @return  Slide-free state
     */
    public final boolean isOnGround() {
        if (listener.hits(groundBounds)) {
            // The ground level is the tile top; GRASS_1 with tileHeight 100 gives 100, and SPIKE
            // gives 0.
            listener.setGroundLevel(terrainType.getHeight() * tileHeight);
            return true;
        }
        return false;
    }
    
    /**
     * Draws the sprite and any obstacles or rewards.
     */
    @Override
    public final void draw(final SpriteBatch batch) {
        // The obstacle is drawn last, on top of the reward and the tile.
        sprite.draw(batch);
        if (reward != null) {
            reward.draw(batch);
        }
        if (obstacle != null) {
            obstacle.draw(batch);
        }
    }
    
    @Override
    public final void recycle() {
        // Attachments are released here too, so a recycled tile never keeps a pooled reward or
        // obstacle.
        super.recycle();
        if (reward != null) {
            releaseReward();
        }
        if (obstacle != null) {
            releaseObstacle();
        }
    }
    
    private void releaseReward() {
        reward.recycle();
        reward = null;
    }
    
    private void releaseObstacle() {
        obstacle.recycle();
        obstacle = null;
    }
}
