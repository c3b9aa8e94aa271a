package com.prirevik.bob;

/**
 * GameListener calls onResume2 after first-frame setup and onPause2 when resuming mid-run.
 */
public interface GameCallback
{
	public void onScoreUpdated( int score, int distance );
	public void onMenuChanged( int mainMenu );
	public void onButtonPressed( int menuId );
	public void onShareData( long shareImage, int distance, int level, int livesAvailable, String livesDate, int screen, int firstTime );
	public void onResume2();
	public void onPause2();
}
