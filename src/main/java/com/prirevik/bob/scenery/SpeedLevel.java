package com.prirevik.bob.scenery;

/**
 * 
 * Represents the various speed levels the player can be on which start from a constant
 * zero level all the way to the final level speed which is 5 and certain thresholds along
 * the way
 *
 */
public enum SpeedLevel {
    // The six speed levels to go to with corresponding thresholds
    ZERO(0.0f, 0), ONE(600.0f, 1), TWO(10000.0f, 2), THREE(15000.0f, 3), FOUR(25000.0f, 4), FIVE(50000.0f, 5);

    // The primitive threshold and level of the speeds
    private final float threshold;
    private final int level;

    /**
     * Thresholds must rise in declaration order and ZERO must come first at 0, because
     * getSpeedLevel scans values() in order to find the current level.
     */
    private SpeedLevel(final float threshold, final int level) {
        this.threshold = threshold;
        this.level = level;
    }

    /**
     * Gets the threshold of the speed level
     * @return The float threshold of the speed level
     */
    public float getThreshold() {
        return threshold;
    }

    /**
     * Gets the level of the speed level
     * @return The int level of the speed level
     */
    public int getLevel() {
        return level;
    }
}
