/*
 * Turns touches into player actions. touchDown tracks at most one pointer per screen half and
 * touchUp releases them. update runs each frame while the tutorial is complete; it repeats the
 * held actions and grants a short grace window for landing.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.screen.Scene;

/**
 * Handles touch input and forwards it to the player.
 *
 */
public final class InputHandler extends Scene implements InputProcessor
{
	/**
	 * -1 means no tracked touch; this pointer holds a touch on the right half of the screen.
	 */
	private int leftTouchPointer = -1;
	private int rightTouchPointer = -1;
	/**
	 * MAX_VALUE keeps the landing check in update false until a right-half touch sets this to 0.
	 */
	private float holdTimer = Float.MAX_VALUE;
    private PlayerCharacter gameState;
    
    public InputHandler( final PlayerCharacter gameState ) {
        this.gameState = gameState;
    }
    
	@Override
	public final boolean touchDown( int x, int y, int pointer, int button )
	{
		if ( !gameState.isDead() && GameActivity.tutorialCompleted ) {
			// Reads the pointer's current x from Gdx.input, not the x argument; a touch exactly at
			// the midpoint counts as left.
			if ( Gdx.input.getX( pointer ) > defaults.getScreenWidth() / 2 ) {
				if ( leftTouchPointer < 0 ) {
					gameState.setGrounded();
					leftTouchPointer = pointer;
					holdTimer = 0;
				}
			} else {
				if ( rightTouchPointer < 0 ) {
					gameState.fastFall();
					rightTouchPointer = pointer;
				}
			}
		}
		return false;
	}
	
	@Override
	public final boolean touchUp( int x, int y, int pointer, int button ) {
		// Releases are ignored after death as well, so pointers held at death stay set until
		// resetTouches.
		if ( !gameState.isDead() && GameActivity.tutorialCompleted  ) {
			if ( pointer == leftTouchPointer ) {
				leftTouchPointer =  - 1;
				gameState.normalFall();
			}
			if ( pointer == rightTouchPointer ) {
				rightTouchPointer = - 1;
			}
		}
		return false;
	}
	
	// stubs
	@Override
	public final boolean keyDown( int keycode ) { return false; }
	@Override
	public final boolean keyUp( int keycode ) { return false; }
	@Override
	public final boolean keyTyped( char c ) { return false; }
	@Override
	public final boolean touchDragged( int x, int y, int pointer ) { return false; }
	@Override
	public final boolean mouseMoved( int arg0, int arg1 ) { return false; }
	@Override
	public final boolean scrolled( float amountX, float amountY ) { return false; }

    //========================================
    // Scene stuff
    //========================================
	@Override
	public void render( SpriteBatch batch ) {}

	public void resetTouches() {
		leftTouchPointer =  - 1;
		rightTouchPointer = - 1;
		holdTimer = Float.MAX_VALUE;
	}
	
	@Override
	public void update( float delta ) {
		if ( !gameState.isDead() ) {
			if ( leftTouchPointer >= 0 )
				gameState.glide();
			if ( rightTouchPointer >= 0 )
				gameState.queueSlide();
			// Landing within 0.25 s of a right-half touch still grounds the player: touched at 0,
			// a landing at 0.16 s calls setGrounded, but one at 0.3 s does not.
			if ( gameState.isLanded() && !gameState.wasGrounded() && holdTimer < 0.25f )
				gameState.setGrounded();
			// time down
			holdTimer += delta;
		}
	}
}
