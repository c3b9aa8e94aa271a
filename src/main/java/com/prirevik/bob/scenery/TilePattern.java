package com.prirevik.bob.scenery;

/**
 * A pattern of tiles used for generating scenic tracks.
 * <p>
 * Each tile pattern is just a chain of tiles with a shade array specifying how much they should be shaded
 * visually.
 */
public enum TilePattern
{
    EMPTY(TileType.EMPTY_FIVE),

    EMPTY_LONG(TileType.EMPTY_SIX, TileType.EMPTY_SIX, TileType.EMPTY_SIX, TileType.EMPTY_SIX),

    A_ONE_GROUND(TileType.EMPTY_FIVE, TileType.EMPTY_THREE, TileType.GROUND_SMALL, TileType.EMPTY_TWO, TileType.EMPTY_FIVE),

    B_ONE_OVERHEAD(TileType.EMPTY_FIVE, TileType.EMPTY_THREE, TileType.OVERHEAD, TileType.EMPTY_TWO, TileType.EMPTY_FIVE),

    C_THREE_GROUND(TileType.EMPTY_THREE, TileType.GROUND_SMALL, TileType.EMPTY_SIX, TileType.GROUND_SMALL, TileType.EMPTY_SIX,
                   TileType.GROUND_SMALL, TileType.EMPTY_THREE),

    D_TWO_GROUND(TileType.EMPTY_THREE, TileType.GROUND_SMALL, TileType.EMPTY_FOUR, TileType.EMPTY_FOUR,
                 TileType.GROUND_SMALL, TileType.EMPTY_THREE),

    E_TWO_GROUND_CLOSE(TileType.EMPTY_FIVE, TileType.GROUND_SMALL, TileType.EMPTY_FOUR, TileType.GROUND_SMALL, TileType.EMPTY_FIVE),

    F_FOUR_GROUND(TileType.EMPTY_THREE, TileType.GROUND_SMALL, TileType.EMPTY_SIX, TileType.GROUND_SMALL, TileType.EMPTY_SIX,
                  TileType.GROUND_SMALL, TileType.EMPTY_SIX, TileType.GROUND_SMALL, TileType.EMPTY_THREE),

    G_TWO_OVERHEAD(TileType.EMPTY_THREE, TileType.OVERHEAD, TileType.EMPTY_FOUR, TileType.EMPTY_FOUR,
                   TileType.OVERHEAD, TileType.EMPTY_THREE),

    H_ONE_AIR_RIGHT(TileType.EMPTY_FIVE, TileType.EMPTY_FIVE, TileType.EMPTY_THREE, TileType.AIR, TileType.EMPTY_THREE),

    I_TWO_AIR_RIGHT(TileType.EMPTY_FIVE, TileType.EMPTY_TWO, TileType.AIR, TileType.EMPTY_FIVE,
                    TileType.AIR, TileType.EMPTY_THREE),

    // patterns for tier 5 objects
    J_ONE_GROUND_BIG_RIGHT(TileType.EMPTY_FIVE, TileType.EMPTY_FIVE, TileType.EMPTY_THREE, TileType.GROUND_BIG, TileType.EMPTY_THREE),
    K_TWO_GROUND_BIG(TileType.EMPTY_FIVE, TileType.GROUND_BIG, TileType.EMPTY_FOUR, TileType.GROUND_BIG, TileType.EMPTY_FIVE),
    L_TWO_GROUND_SMALL_BIG(TileType.EMPTY_THREE, TileType.GROUND_SMALL, TileType.EMPTY_FOUR,
                            TileType.EMPTY_FOUR, TileType.GROUND_BIG, TileType.EMPTY_THREE);

    /**
     * Expands the multi-cell empty types into single EMPTY cells, so indexes count cells, not
     * entries: A_ONE_GROUND is 5+3+1+2+5 = 16 cells with GROUND_SMALL at index 8.
     */
    private TilePattern(TileType... pattern)
    {
        // tileCount starts at 0 as an enum field default, so the sum is just the cell total.
        for (int i = 0; i < pattern.length; i++)
            this.tileCount += pattern[i].getCells();
        this.tiles = new TileType[this.tileCount];
        int index = 0;

        // fill the actual tile array sequence
        for (int i = 0; i < pattern.length; i++)
        {
            TileType current = pattern[i];

            // empty tiles can have multiple cells occupied, which for
            // scenery rendering just means its basically empty for
            // most of what needs to be rendered
            if (current.getCells() > 1)
            {
                for (int j = 0; j < current.getCells(); ++j)
                    this.tiles[index++] = TileType.EMPTY;
            }

            else
                this.tiles[index++] = current;
        }

        // shade values are 0 to 48 depending upon nearness to objects,
        // or -100 next to air and overhead objects
        this.shade = new int[this.tileCount];
        // Each cell looks at neighbours up to 2 cells away; shadeStart holds the nearest non-empty
        // distance seen so far, starting at 3 to mean none.
        for (int i = 0; i < this.shade.length; ++i)
        {
            boolean hit = false;
            int shadeStart = 3;
            for (int j = -2; j <= 2; ++j)
            {
                // Once an object is found at distance d, cells farther than d are skipped; since j
                // runs from -2 upward, a later object nearer or equally near can still lower
                // shadeStart.
                if (Math.abs(j) > shadeStart)
                    continue;
                if (j + i < 0)
                    continue;
                if (j + i >= this.tileCount)
                    continue;

                switch (this.tiles[j + i])
                {
                    case EMPTY:
                        // do nothing
                        break;

                    case AIR:
                    case OVERHEAD:
                        shadeStart = Math.abs(j);
                        hit = true;
                        break;

                    default:
                        shadeStart = Math.abs(j);
                        break;
                }
            }
            // Any AIR or OVERHEAD within range forces -100, even if a ground object is nearer.
            if (hit)
                this.shade[i] = -100;
            else
                this.shade[i] = (3 - Math.abs(shadeStart)) * 16;
        }
    }

    /** Gets the tile at the specified index of the pattern */
    public final TileType tileAt(int index)
    {
        // No bounds check here; callers must keep the index below size().
        return this.tiles[index];
    }

    /** Gets the shade at the specified index of the pattern */
    public final int shadeAt(int index)
    {
        return this.shade[index];
    }

    /** Gets the size of this pattern */
    public final int size()
    {
        return this.tileCount;
    }

    /** The cells in this pattern, defining the sequence of empty and filled cells */
    private final TileType[] tiles;
    /** The shade to apply to each tile in the tiles array */
    private final int[] shade;

    /** The number of tiles in this pattern */
    private int tileCount;
}
