package com.prirevik.bob.scenery;

/**
 * Steps of the tutorial.
 */
public enum TutorialStep {
    /**
     * update() advances JUMP to SLIDE to DONE, and DONE never changes.
     */
    JUMP, SLIDE, DONE;
}
