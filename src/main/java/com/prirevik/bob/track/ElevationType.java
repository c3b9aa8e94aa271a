/*
 * Ground height of each tile kind, counted in tiles; Elevation multiplies it by tileHeight to get
 * the pixel ground level.
 */
package com.prirevik.bob.track;

public enum ElevationType
{
  GRASS_1(1), GRASS_2(1), CLIFF_1(2), CLIFF_2(2), CLIFF_LEFT(2), CLIFF_RIGHT(
          2), SPIKE(0);

  private final int elevation;

  ElevationType(final int newElevation)
  {
    this.elevation = newElevation;
  }

  public final int getElevation()
  {
    return this.elevation;
  }
}
