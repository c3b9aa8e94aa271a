package com.prirevik.bob.tiles;

/**
 * Enumeration of the possible reward types; also stores that amount by which
 * the player's score increases upon collection.
 */
public enum RewardType {
    /**
     * The first value is the frame count: above 0 means animated with its own atlas. The second is
     * points per pickup, which also multiplies the combo bonus.
     */
    LIFE_RING(0, 0), MARSHMALLOW(4, 25), NONE(0, 0);
    
    private final int frames;
    private final int points;
    
    private RewardType(final int frames, final int points) {
        this.frames = frames;
        this.points = points;
    }
    
    public final int getPoints() {
        return points;
    }
    
    public final boolean isAnimated() {
        return frames > 0;
    }
}
