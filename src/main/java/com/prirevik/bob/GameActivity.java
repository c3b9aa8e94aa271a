package com.prirevik.bob;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.prirevik.bob.app.GameListener;

/**
 * The game's Activity: hosts the libGDX GameListener under the Android views laid over it (menu,
 * HUD) and answers its GameCallback calls, which arrive on the GL thread.
 */
public class GameActivity extends AndroidApplication implements GameCallback {
	public static boolean tutorialCompleted;
	public static boolean musicMuted;
	public static boolean soundsMuted;
	public static boolean gamePaused;
	public static int lifeRings;

	GameListener listener;
	boolean running;
	private View menu;
	private View hud;
	private TextView scoreText;
	private TextView bonusText;
	private TextView lastScoreText;
	private Button ringsButton;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		final SharedPreferences prefs = getPreferences();
		tutorialCompleted = prefs.getBoolean( "Tutorial Completed", false );
		musicMuted = prefs.getBoolean( "Music Muted", false );
		soundsMuted = prefs.getBoolean( "Sounds Muted", false );
		lifeRings = prefs.getInt( "Life Rings", 0 );
		gamePaused = false;

		setContentView( R.layout.main );
		listener = new GameListener( this );
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		( (ViewGroup)findViewById( R.id.gameView ) ).addView( initializeForView( listener, config ) );

		menu = findViewById( R.id.menu );
		hud = findViewById( R.id.hud );
		scoreText = findViewById( R.id.score );
		bonusText = findViewById( R.id.bonus );
		lastScoreText = findViewById( R.id.lastScore );
		ringsButton = findViewById( R.id.rings );
		findViewById( R.id.playButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				startPlay();
			}
		} );
		// A stored life ring is put on during a run by tapping the rings count.
		ringsButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				if ( running )
					listener.refreshGameState();
			}
		} );
		showRings();
	}

	public SharedPreferences getPreferences() {
		return getPreferences( MODE_PRIVATE );
	}

	private void saveSettings() {
		getPreferences().edit()
				.putBoolean( "Tutorial Completed", tutorialCompleted )
				.putBoolean( "Music Muted", musicMuted )
				.putBoolean( "Sounds Muted", soundsMuted )
				.putInt( "Life Rings", lifeRings )
				.commit();
	}

	/**
	 * Starts a run from the menu, or again after a run ended.
	 */
	public void startPlay() {
		menu.setVisibility( View.GONE );
		bonusText.setText( "" );
		hud.setVisibility( View.VISIBLE );
		gamePaused = false;
		running = true;
		listener.reset();
		listener.unpause();
	}

	private void showMenu() {
		running = false;
		menu.setVisibility( View.VISIBLE );
	}

	private void showRings() {
		ringsButton.setText( getString( R.string.rings, lifeRings ) );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK && running && !gamePaused ) {
			listener.pause();
			onPause2();
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onPause() {
		saveSettings();
		super.onPause();
	}

	//============================
	// GameCallback, on the GL thread
	//============================
	@Override
	public void onScoreUpdated( final int ringDelta, final int distance ) {
		runOnUiThread( new Runnable() {
			public void run() {
				lifeRings += ringDelta;
				saveSettings();
				showRings();
			}
		} );
	}

	@Override
	public void onMenuChanged( final int score ) {
		runOnUiThread( new Runnable() {
			public void run() {
				scoreText.setText( getString( R.string.score, score ) );
			}
		} );
	}

	@Override
	public void onButtonPressed( final int comboBonus ) {
		runOnUiThread( new Runnable() {
			public void run() {
				bonusText.setText( getString( R.string.bonus, comboBonus ) );
			}
		} );
	}

	@Override
	public void onShareData( long runTime, final int score, int distance, int flips, String deathCause, int marshmallows, int ringsUsed ) {
		runOnUiThread( new Runnable() {
			public void run() {
				saveSettings();
				lastScoreText.setText( getString( R.string.final_score, score ) );
				showMenu();
			}
		} );
	}

	@Override
	public void onResume2() {
		runOnUiThread( new Runnable() {
			public void run() {
				showMenu();
			}
		} );
	}

	@Override
	public void onPause2() {
		runOnUiThread( new Runnable() {
			public void run() {
				gamePaused = true;
				showMenu();
			}
		} );
	}
}
