/*
 * Six difficulty tiers, each holding the travelled distance at which it begins.
 */
package com.prirevik.bob.scene;

public enum DifficultyTier {
	ZERO(0),
	ONE(600),
	TWO(10000),
	THREE(15000),
	FOUR(25000),
	FIVE(50000);
	
	private final float threshold;
	
	private DifficultyTier(float threshold) {
		this.threshold = threshold;
	}
	
	public final float getThreshold() {
		return threshold;
	}
}
