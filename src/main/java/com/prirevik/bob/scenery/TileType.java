package com.prirevik.bob.scenery;

/** The types of tile cells used for generating scenic tiles */
public enum TileType
{
    /** A small ground object */
    GROUND_SMALL(1),
    /** A large ground object */
    GROUND_BIG(1),
    /** An overhead object */
    OVERHEAD(1),
    /** An object in the air */
    AIR(1),
    /** an empty cell that doesn't contain anything */
    EMPTY(1),
    /** 2 empty cells that don't contain anything */
    EMPTY_TWO(2),
    /** 3 empty cells that don't contain anything */
    EMPTY_THREE(3),
    /** 4 empty cells that don't contain anything */
    EMPTY_FOUR(4),
    /** 5 empty cells that don't contain anything */
    EMPTY_FIVE(5),
    /** 6 empty cells that don't contain anything */
    EMPTY_SIX(6);

    /**
     * cells is how many pattern cells the type fills when a TilePattern expands it; only the
     * EMPTY_* types are wider than one.
     */
    TileType(int cells)
    {
        this.cells = cells;
    }

    public final int getCells()
    {
        return this.cells;
    }

    private final int cells;
}
