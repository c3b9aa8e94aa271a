package com.prirevik.bob.track;

public enum RewardType
{
  /**
   * Each constant takes a frame count and a score. Only MARSHMALLOW is animated (4 frames) and it
   * scores 25. The lowercased names select the atlas files and regions.
   */
  LIFE_RING(0, 0), MARSHMALLOW(4, 25), NONE(0, 0);

  private final int frameCount;
  private final int points;

  RewardType(final int frames, final int scoreAmount)
  {
    this.frameCount = frames;
    this.points = scoreAmount; 
  }

  public final int getPoints()
  {
    return this.points;
  }
  
  /**
   * Any frame count above zero makes the type load from its own atlas and loop its frames.
   */
  public final boolean isAnimated()
  {
    return this.frameCount > 0;
  }
}
