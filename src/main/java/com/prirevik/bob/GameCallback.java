package com.prirevik.bob;

/**
 * GameListener calls onResume2 after first-frame setup and onPause2 when resuming mid-run.
 */
public interface GameCallback
{
	public void onScoreUpdated( int ringDelta, int distance );
	public void onMenuChanged( int score );
	public void onButtonPressed( int comboBonus );
	public void onShareData( long runTime, int score, int distance, int flips, String deathCause, int marshmallows, int ringsUsed );
	public void onResume2();
	public void onPause2();
}
