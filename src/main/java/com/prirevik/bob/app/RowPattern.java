/*
 * Row layouts made from cell segments, expanded into one cell per slot with a shade value for each
 * slot. The constructor first sums the segment lengths, then writes each multi-length segment as
 * that many EMPTY cells, then scores every cell by its distance to the nearest occupied cell.
 * Callers read a pattern by index from 0 to getCellCount() - 1.
 */
package com.prirevik.bob.app;

public enum RowPattern {
    EMPTY(CellType.EMPTY_FIVE),
    EMPTY_LONG(CellType.EMPTY_SIX, CellType.EMPTY_SIX, CellType.EMPTY_SIX, CellType.EMPTY_SIX),
    A_ONE_GROUND(CellType.EMPTY_FIVE, CellType.EMPTY_THREE, CellType.GROUND_SMALL, CellType.EMPTY_TWO, CellType.EMPTY_FIVE),
    B_ONE_OVERHEAD(CellType.EMPTY_FIVE, CellType.EMPTY_THREE, CellType.OVERHEAD, CellType.EMPTY_TWO, CellType.EMPTY_FIVE),
    C_THREE_GROUND(CellType.EMPTY_THREE, CellType.GROUND_SMALL, CellType.EMPTY_SIX, CellType.GROUND_SMALL, CellType.EMPTY_SIX, CellType.GROUND_SMALL, CellType.EMPTY_THREE),
    D_TWO_GROUND(CellType.EMPTY_THREE, CellType.GROUND_SMALL, CellType.EMPTY_FOUR, CellType.EMPTY_FOUR, CellType.GROUND_SMALL, CellType.EMPTY_THREE),
    E_TWO_GROUND_CLOSE(CellType.EMPTY_FIVE, CellType.GROUND_SMALL, CellType.EMPTY_FOUR, CellType.GROUND_SMALL, CellType.EMPTY_FIVE),
    F_FOUR_GROUND(CellType.EMPTY_THREE, CellType.GROUND_SMALL, CellType.EMPTY_SIX, CellType.GROUND_SMALL, CellType.EMPTY_SIX, CellType.GROUND_SMALL, CellType.EMPTY_SIX, CellType.GROUND_SMALL, CellType.EMPTY_THREE),
    G_TWO_OVERHEAD(CellType.EMPTY_THREE, CellType.OVERHEAD, CellType.EMPTY_FOUR, CellType.EMPTY_FOUR, CellType.OVERHEAD, CellType.EMPTY_FIVE),
    H_ONE_AIR_RIGHT(CellType.EMPTY_FIVE, CellType.EMPTY_FIVE, CellType.EMPTY_THREE, CellType.AIR, CellType.EMPTY_THREE),
    I_TWO_AIR_RIGHT(CellType.EMPTY_FIVE, CellType.EMPTY_TWO, CellType.AIR, CellType.EMPTY_FIVE, CellType.AIR, CellType.EMPTY_THREE),
    J_ONE_GROUND_BIG_RIGHT(CellType.EMPTY_FIVE, CellType.EMPTY_FIVE, CellType.EMPTY_THREE, CellType.GROUND_BIG, CellType.EMPTY_THREE),
    K_TWO_GROUND_BIG(CellType.EMPTY_FIVE, CellType.GROUND_BIG, CellType.EMPTY_FOUR, CellType.GROUND_BIG, CellType.EMPTY_FIVE),
    L_TWO_GROUND_SMALL_BIG(CellType.EMPTY_THREE, CellType.GROUND_SMALL, CellType.EMPTY_FOUR, CellType.EMPTY_FOUR, CellType.GROUND_BIG, CellType.EMPTY_THREE);;
    private final CellType[] cells;
    /**
     * Not final because the constructor builds it up segment by segment before allocating the
     * arrays.
     */
    private int cellCount;
    private final int[] shadeValues;

    RowPattern(CellType... segments) {
        for (int i = 0; i < segments.length; i++) {
            this.cellCount += segments[i].getLength();
        }

        this.cells = new CellType[this.cellCount];
        int k = 0;
        for (int j = 0; j < segments.length; j++) {
            CellType cellType = segments[j];

            // Every length above one belongs to an EMPTY_* run, so it is written as that many
            // EMPTY cells; for A_ONE_GROUND, 5+3+1+2+5 gives 16 cells with GROUND_SMALL at index
            // 8.
            if (cellType.getLength() > 1) {
                for (int n = 0; n < cellType.getLength(); n++) {
                    this.cells[(k++)] = CellType.EMPTY;
                }
            } else {
                this.cells[(k++)] = cellType;
            }
        }

        this.shadeValues = new int[this.cellCount];

        // Shade grows with closeness to the nearest non-empty cell within two cells; next to air or overhead cells it is -100
        for (int cell = 0; cell < this.shadeValues.length; cell++) {
            // 3 means nothing occupied was found within two cells, which later gives shade 0.
            int nearest = 3;
            boolean nearAirOrOverhead = false;

            for (int offset = -2; offset <= 2; offset++) {
                // Once an occupied cell is found at distance d, farther offsets are skipped, so
                // nearest only shrinks; an air or overhead cell past that point is then not seen.
                if (Math.abs(offset) > nearest) {
                    break;
                }

                boolean occupied = false;

                // Positions before the start or past the end of the row count as empty.
                if ((offset + cell >= 0) && (offset + cell < this.cellCount)) {
                    switch (this.cells[(offset + cell)]) {
                        case EMPTY:
                            occupied = false;
                            break;
                        case AIR:
                            nearAirOrOverhead = true;
                            occupied = true;
                            break;
                        // Overhead falls through to default, so it both sets the flag and counts
                        // as occupied; the EMPTY_* labels cannot match because cells holds only
                        // single-length types.
                        case OVERHEAD:
                            nearAirOrOverhead = true;
                        case EMPTY_TWO:
                        case EMPTY_THREE:
                        case EMPTY_FOUR:
                        case EMPTY_FIVE:
                        case EMPTY_SIX:
                        case GROUND_SMALL:
                        case GROUND_BIG:
                        default:
                            occupied = true;
                    }

                    if (occupied) {
                        nearest = Math.abs(offset);
                    }
                }
            }

            // With ground at index 8 in A_ONE_GROUND, cell 8 gets (3 - 0) * 16 = 48, cells 7 and 9
            // get 32, cells 6 and 10 get 16 and the rest 0.
            if (nearAirOrOverhead) {
                this.shadeValues[cell] = -100;
            } else {
                this.shadeValues[cell] = ((3 - Math.abs(nearest)) * 16);
            }
        }
    }

    /**
     * Index must lie in 0 to getCellCount() - 1, or the array access throws.
     */
    public final CellType getCell(int index) {
        return this.cells[index];
    }

    public final int getShade(int index) {
        return this.shadeValues[index];
    }

    public final int getCellCount() {
        return this.cellCount;
    }
}
