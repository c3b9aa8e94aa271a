/*
 * The order of the constants matches the sequence TutorialOverlay steps through: JUMP, then SLIDE,
 * then DONE.
 */
package com.prirevik.bob.scene;

public enum TutorialStep
{
  JUMP, SLIDE, DONE
}
