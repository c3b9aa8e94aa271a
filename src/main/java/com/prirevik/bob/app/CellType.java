/*
 * Kinds of cell a row pattern is built from, each with a length: one for single cells, two to six
 * for runs of empty cells.
 */
package com.prirevik.bob.app;

public enum CellType {
    GROUND_SMALL(1),
    GROUND_BIG(1),
    OVERHEAD(1),
    AIR(1),
    EMPTY(1),
    EMPTY_TWO(2),
    EMPTY_THREE(3),
    EMPTY_FOUR(4),
    EMPTY_FIVE(5),
    EMPTY_SIX(6);

    private final int length;

    CellType(int length) {
        this.length = length;
    }

    public final int getLength() {
        return this.length;
    }
}
