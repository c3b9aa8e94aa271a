/*
 * A pooled obstacle that carries a sprite, an optional looping animation and a collision box, and
 * rides on a terrain tile. The pool calls setType() when it hands the obstacle out, and the tile
 * then calls setPosition(). Each frame the tile calls scroll(), update() and checkCollision() in
 * turn, until isOffScreen() lets it release the obstacle. Damaging types draw from their own
 * animated atlas, while other types share one static atlas. The box is a narrow, centred strip of
 * the sprite, and a hit is reported to the PlayerCharacter only once per setType().
 */
package com.prirevik.bob.tiles;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.prirevik.bob.app.Units;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.pool.Entity;

/**
 * This class stores and manages each obstacle on the terrain in the TerrainGenerator class.
 */
public final class Obstacle
extends Entity {
    
    /**
     * Vertical anchor stored by setPosition(); BIRD bobs above it in update().
     */
    private float baseY;
    
    /**
     * values() returns a new array on every call, so it is cached once for load().
     */
    private static final ObstacleType[] types = ObstacleType.values();
    private static final int typeCount = types.length;
    private float animTime;
    
    private ObstacleType type;
    
    /**
     * Makes sure a collision is reported only once until setType() runs again.
     */
    private boolean scored;
    
    private Sprite sprite;
    private Animation<TextureRegion> animation;
    private final Rectangle hitbox;
    
    private final PlayerCharacter listener;
    /**
     * Shared AssetManager set by load(); setType() reads atlases from it, so loading must be
     * finished first.
     */
    private static AssetManager assets;
    
    //----------------------------------------------------------------------
    //  Constructors
    //----------------------------------------------------------------------
    
    public Obstacle(final PlayerCharacter listener) {
        super();
        
        this.listener = listener;
        hitbox = new Rectangle();
    }
    
    //----------------------------------------------------------------------
    //  Static Methods
    //----------------------------------------------------------------------
    
    /**
     * Intentionally empty.
     */
    public static void init() { 
    }
    
    public static void load(AssetManager assets) {
        Obstacle.assets = assets;
        
        for (int i = 0; i < typeCount; ++i) {
            final ObstacleType type = types[i];
            // Only damaging types have their own atlas, named from the lower-cased constant; for
            // example, BEAR_TRAP loads images/obstacles/bear_trap.pack. All other types come from
            // obstacles.pack.
            if (type.isDamaging()) {
                assets.load("images/obstacles/"
                        + type.toString().toLowerCase() + ".pack",
                        TextureAtlas.class);
            }
        }
        assets.load("images/obstacles/obstacles.pack", TextureAtlas.class);
    }
    
    //----------------------------------------------------------------------
    //  Public Methods
    //----------------------------------------------------------------------
    
    /**
     * This method moves the obstacle horizontally by a given amount.
     * @param offset    Amount to scroll
     */
    public final void scroll(final float offset) {
        sprite.translateX(offset);
    }
    
    /**
     * Move the obstacle to a given position on a terrain tile.
     * @param x     Terrain tile's x-coordinate
     * @param y     Terrain tile's y-coordinate
     */
    public final void setPosition(final float x, final float y) {
        // The type's score lifts the obstacle above the tile top; for example, score 50, scaleY 2
        // and a tile top of 100 give yPos 200, while score 0 sits on the tile.
        final float yPos = type.getScore() * Units.getScaleY() + y;
        sprite.setPosition(x, yPos);
        baseY = yPos;
    }
    
    /**
     * Sets the Obstacle type and clears its scored state.  The sprite and hitbox
     * are only rebuilt when the type changes.
     * @param type     ObstacleType enum
     */
    public final void setType(final ObstacleType type) { 
        animTime = 0.0f;
        scored = false;
        if (this.type != type) {
            // Old and new types both come from the shared atlas, so the existing sprite only swaps
            // its region; setBounds resets position and size, while scale and origin stay.
            if (this.type != null && !this.type.isDamaging() && !type.isDamaging()) {
                final TextureAtlas tempAtlas =
                        assets.get("images/obstacles/obstacles.pack",
                                TextureAtlas.class);
                final TextureRegion tempRegion =
                        tempAtlas.findRegion(type.toString().toLowerCase());
                sprite.setRegion(tempRegion);
                sprite.setBounds(0.0f, 0.0f, tempRegion.getRegionWidth(), tempRegion.getRegionHeight());
            } else {
                if (type.isDamaging()) {
                    final TextureAtlas tempAtlas =
                            assets.get("images/obstacles/" + type.toString().toLowerCase()
                                    + ".pack", TextureAtlas.class);
                    // Switching atlases needs a fresh sprite; the animation steps through every
                    // region with this name at 0.1 s per frame.
                    sprite = tempAtlas.createSprite(type.toString().toLowerCase());
                    animation = new Animation(0.1f,
                            assets.get("images/obstacles/"
                                    + type.toString().toLowerCase() + ".pack",
                                    TextureAtlas.class)
                                    .findRegions(type.toString().toLowerCase()));
                } else {
                    final TextureAtlas tempAtlas =
                            assets.get("images/obstacles/obstacles.pack",
                                    TextureAtlas.class);
                    sprite = tempAtlas.createSprite(type.toString().toLowerCase());
                    // Non-damaging types have no animation, so update() leaves their region alone.
                    animation = null;
                }
                // New sprites need their origin and scale set again; the drawn size is the region
                // size times the screen scale.
                sprite.setOrigin(0.0f, 0.0f);
                sprite.setScale(Units.getScaleX(), Units.getScaleY());
            }
            // Trees get a strip 1/8 of the scaled width starting at 7/16, and other types get 1/4
            // starting at 3/8, both centred; a scaled width of 64 gives offset 28 and width 8 for
            // a tree, and 24 and 16 otherwise. Only non-trees are cut to three-quarter height.
            if (type.isTree()) {
                hitbox.set(
                        7.0f * sprite.getWidth() * Units.getScaleX() / 16.0f
                                + sprite.getX(),
                                sprite.getY(),
                                sprite.getWidth() * 0.125f * Units.getScaleX(),
                                sprite.getHeight() * Units.getScaleY());
                
            } else {
                hitbox.set(
                        3.0f * sprite.getWidth() * Units.getScaleX() / 8.0f
                                + sprite.getX(),
                                sprite.getY(), sprite.getWidth() * 0.25f
                                * Units.getScaleX(), sprite.getHeight()
                                * 0.75f * Units.getScaleY());
                
            }
            this.type = type;
        }
        // Clears the inherited recycled flag even when the type is unchanged.
        recycled = false;
    }
    
    @Override
    public final void update(final float delta) {
        if (animation != null) {
            animTime += delta;
            // Takes the looping key frame from the accumulated time; setType() restarts animTime
            // at zero.
            final TextureRegion tempRegion = animation.getKeyFrame(animTime, true);
            sprite.setRegion(tempRegion);
        }  
        
        switch (type) {
        case BIRD:
            // A bird's height follows a cosine of its own x, so it bobs as it scrolls; the term
            // ranges from 0 to 200 scaled units above baseY, and cos = 1 gives baseY + 200 *
            // scaleY.
            sprite.setY((MathUtils.cosDeg((sprite.getX() * 0.5f + 100.0f) * Units.getWaveScale()) * 100.0f + 100.0f) * Units.getScaleY() + baseY);
            break;
            
        default:
            break;
        }
    }
    
    /**
     * Returns true if the obstacle is off-screen, otherwise false.
     * @return  Off-screen state
     */
    public final boolean isOffScreen() {
        // True once the right edge of the scaled sprite has passed x = 0.
        return (sprite.getX() < -(sprite.getWidth()*Units.getScaleX()));
    }
    
    /**
     * Returns true the first time the PlayerCharacter collides with this obstacle,
     * otherwise false.
     * @return  Collision state
     */
    public final boolean checkCollision() {
        // The box's x and y follow the sprite on each call, because scroll() and update() move
        // only the sprite; width and height stay as setType() left them.
        if (type.isTree()) {
            hitbox.setX(
                    7.0f * sprite.getWidth() * Units.getScaleX() / 16.0f
                            + sprite.getX());
        } else {
            hitbox.setX(
                    3.0f * sprite.getWidth() * Units.getScaleX() / 8.0f
                            + sprite.getX());
        }
        hitbox.setY(sprite.getY());
        // Only the first overlap counts; later overlaps return false until setType() clears
        // scored.
        if (listener.hits(hitbox) && !scored) {
            listener.setState(type);
            scored = true;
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
