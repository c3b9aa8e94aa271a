/*
 * Catalogue of obstacle kinds. The lowercased constant names select atlas files and regions, so
 * renaming a constant changes which asset is loaded.
 */
package com.prirevik.bob.track;

public enum ObstacleType
{
  BEAR_TRAP(5, 0), BEEHIVE(2, 50), BIRD(6, 50), COOLER_CLOSED(0, 0), COOLER_OPEN(0, 0), FIREPIT_LIT(3, 0), FIREPIT_UNLIT(0, 0), GRILL_1(0, 0), GRILL_2(0, 0), GRILL_3(
          0, 0), STUMP_1(0, 0), STUMP_2(0, 0), PICNIC_TABLE(0, 0), PORCUPINE(2, 0), RACCOON(6, 0), ROCK_1(0, 0), ROCK_2(0, 0), ROCK_3(0, 0), SKUNK(
          6, 0), TENT_1(0, 0), TENT_2(0, 0), TREE_1(0, 50), TREE_2(0, 50), TREE_3(0, 50), TREE_4(0, 50), NONE(0, 0);

  private final int animFrames;
  private final int points;
  private final boolean tree;

  /**
   * A frame count above zero marks the type as animated. The second value is used by
   * Obstacle.setPosition as a vertical offset. The tree flag comes from the TREE name prefix and
   * selects the narrower hitbox.
   */
  ObstacleType(final int aFrames, final int scoreAmount)
  {
    this.animFrames = aFrames;
    this.points = scoreAmount;
    this.tree = this.toString().startsWith("TREE");
  }

  public final boolean isAnimated()
  {
    return this.animFrames > 0;
  }

  public final int getPoints()
  {
    return this.points;
  }

  public final boolean isTree()
  {
    return this.tree;
  }
}
