/*
 * Catalogue of obstacle kinds, each with a damage value and a score. Obstacle.setPosition() uses
 * the score as a vertical lift, and damage above zero makes Obstacle load that type's own animated
 * atlas.
 */
package com.prirevik.bob.tiles;

/**
 * Enumeration of the various obstacle types.
 */
public enum ObstacleType {
    BEAR_TRAP(5, 0), 
    BEEHIVE(2, 50), BIRD(6, 50), COOLER_CLOSED(0, 0), COOLER_OPEN(0, 0),
    FIREPIT_LIT(3, 0), FIREPIT_UNLIT(0, 0), GRILL_1(0, 0), GRILL_2(0, 0), GRILL_3(
            0, 0), STUMP_1(0, 0), STUMP_2(0, 0), PICNIC_TABLE(0, 0), PORCUPINE(
            2, 0), RACCOON(6, 0), ROCK_1(0, 0), ROCK_2(0, 0), ROCK_3(0, 0), SKUNK(
            6, 0), TENT_1(0, 0), TENT_2(0, 0), TREE_1(0, 50), TREE_2(0, 50), TREE_3(
            0, 50), TREE_4(0, 50), CLIFF(0, 0), NONE(0, 0);
    
    private final int damage;
    private final int score;
    private final boolean tree;
    private final boolean tall;
    
    private ObstacleType(final int damage, final int score) {
        this.damage = damage;
        this.score = score;
        // Both flags come from the constant's name: a TREE prefix marks a tree, and trees plus
        // CLIFF count as tall, so renaming a constant changes them.
        this.tree = toString().startsWith("TREE");
        this.tall = tree || toString().startsWith("CLIFF");
    }
    
    public final boolean isDamaging() {
        return damage > 0;
    }
    
    public final int getScore() {
        return score;
    }
    
    public final boolean isTree() {
        return tree;
    }
    
    /**
     * Returns true for trees and cliffs, otherwise false.
     * @return  Tall state
     */
    public final boolean isTall() {
        return tall;
    }
    
    }
