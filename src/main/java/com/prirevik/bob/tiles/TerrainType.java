package com.prirevik.bob.tiles;

/**
 * Enumeration of various elevation tile types; also stores the height of each type.
 */
public enum TerrainType {
    /**
     * Height is counted in tileHeight units: grass 1, cliffs 2, and SPIKE 0, which puts its top at
     * the screen bottom.
     */
    GRASS_1(1), GRASS_2(1), CLIFF_1(2), CLIFF_2(2),
    CLIFF_LEFT(2), CLIFF_RIGHT(2), SPIKE(0);
    
    private final int height;
    
    private TerrainType(final int height) {
        this.height = height;
    }
    
    public final int getHeight() {
        return height;
    }
}
