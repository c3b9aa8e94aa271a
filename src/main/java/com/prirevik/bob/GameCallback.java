package com.prirevik.bob;

/**
 * GameListener calls onGameLoaded after first-frame setup and onGamePaused when resuming mid-run.
 */
public interface GameCallback
{
	public void onLifeRingsChanged( int ringDelta, int distance );
	public void onScoreChanged( int score );
	public void onComboBonus( int comboBonus );
	public void onShareData( long runTime, int score, int distance, int flips, String deathCause, int marshmallows, int ringsUsed );
	public void onGameLoaded();
	public void onGamePaused();
}
