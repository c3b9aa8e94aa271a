package com.prirevik.bob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.android.gcm.GCMRegistrar;
import com.prirevik.bob.app.GameListener;
import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.ClientInfoMessage;
import com.prirevik.bob.auth.FacebookInfoMessage;
import com.prirevik.bob.auth.LifeRingUsedMessage;
import com.prirevik.bob.auth.PageViewMessage;
import com.prirevik.bob.auth.PendingRequest;
import com.prirevik.bob.auth.Platform;
import com.prirevik.bob.auth.PushNotifClientInfoMessage;
import com.prirevik.bob.auth.Rank;
import com.prirevik.bob.auth.Score;
import com.prirevik.bob.auth.ScoreSubmitResponse;
import com.prirevik.bob.auth.Session;
import com.prirevik.bob.billing.BillingService;
import com.prirevik.bob.network.NetworkProvider;
import com.prirevik.bob.util.Receiver;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;
import com.rentavik.lib.ui.RentavikView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's Activity: hosts the libGDX GameListener under the Android views laid over it (menu,
 * HUD, ad banner) and the dialogs, and answers its GameCallback calls, which arrive on the GL
 * thread.
 */
public class GameActivity extends AndroidApplication implements GameCallback {
	public static boolean tutorialCompleted;
	public static boolean musicMuted;
	public static boolean soundsMuted;
	public static boolean gamePaused;
	public static int lifeRings;
	// competitions
	public static String playerName = "";
	public static String facebookId = "";
	public static int bestLevelScore;
	public static Challenger1Message levelResult;
	public static Rank bonusState = Rank.NONE;

	GameListener listener;
	NetworkProvider client;
	BillingService billing;
	DialogManager dialogs;
	CompetitionMenu competitionMenu;
	RentavikView adView;
	Facebook facebook;
	boolean running;
	private int bestScore;
	private Date sessionStart;
	private int pageViews;
	private View menu;
	private View hud;
	private TextView scoreText;
	private TextView bonusText;
	private TextView lastScoreText;
	private Button ringsButton;
	// kept in a field: preferences hold their listeners weakly
	private final SharedPreferences.OnSharedPreferenceChangeListener registrationListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		public void onSharedPreferenceChanged( SharedPreferences prefs, String key ) {
			if ( GCMIntentService.registrationKey.equals( key ) )
				sendRegistration( prefs.getString( key, null ) );
		}
	};

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		final SharedPreferences prefs = getPreferences();
		tutorialCompleted = prefs.getBoolean( "Tutorial Completed", false );
		musicMuted = prefs.getBoolean( "Music Muted", false );
		soundsMuted = prefs.getBoolean( "Sounds Muted", false );
		lifeRings = prefs.getInt( "Life Rings", 0 );
		bestScore = prefs.getInt( "Best Score", 0 );
		playerName = prefs.getString( "Player Name", "" );
		facebookId = prefs.getString( "Facebook Id", "" );
		gamePaused = false;

		setContentView( R.layout.main );
		listener = new GameListener( this );
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		( (ViewGroup)findViewById( R.id.gameView ) ).addView( initializeForView( listener, config ) );

		client = new NetworkProvider( this, System.getProperty( "bob.server", getString( R.string.game_server ) ) );
		billing = new BillingService( this );
		facebook = new Facebook( getString( R.string.facebook_app_id ) );
		dialogs = new DialogManager( this, facebook, billing );
		competitionMenu = new CompetitionMenu( this, facebook );
		if ( prefs.getBoolean( "Ads Enabled", true ) ) {
			adView = new RentavikView( this );
			adView.setPublisherId( getString( R.string.rentavik_publisher_id ) );
			adView.setZoneId( getString( R.string.rentavik_zone_id ) );
			adView.setRentavikAdListener( new RentavikAdListener( this, adView ) );
			( (ViewGroup)findViewById( R.id.gameView ).getParent() ).addView( adView, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ) );
		}
		if ( getApplication() instanceof ErrorReporting ) {
			( (ErrorReporting)getApplication() ).reportSender.setUserId( getDeviceId3() );
			( (ErrorReporting)getApplication() ).reportSender.setReporter( client );
		}

		menu = findViewById( R.id.menu );
		hud = findViewById( R.id.hud );
		scoreText = findViewById( R.id.score );
		bonusText = findViewById( R.id.bonus );
		lastScoreText = findViewById( R.id.lastScore );
		ringsButton = findViewById( R.id.rings );
		findViewById( R.id.playButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				levelResult = null;
				trackScreenChange( Screen.MAIN_MENU, Screen.GAME );
				startPlay();
			}
		} );
		findViewById( R.id.optionsButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				dialogs.showOptions( Screen.MAIN_MENU );
			}
		} );
		findViewById( R.id.lifeRingsButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				dialogs.showLifeRings( Screen.MAIN_MENU );
			}
		} );
		findViewById( R.id.competeButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				if ( facebook.isSessionValid() )
					competitionMenu.showCompete( Screen.MAIN_MENU );
				else
					facebook.authorize( GameActivity.this, new String[] { "email" }, new Facebook.DialogListener() {
						public void onComplete( Bundle values ) {
							getPreferences().edit().putString( "Facebook Access Token", facebook.getAccessToken() ).putLong( "Facebook Access Expires", facebook.getAccessExpires() ).commit();
							requestProfile();
						}
						public void onFacebookError( FacebookError e ) {}
						public void onError( DialogError e ) {}
						public void onCancel() {}
					} );
			}
		} );
		findViewById( R.id.menuLeaderboardButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				competitionMenu.showLeaderboard( Screen.MAIN_MENU );
			}
		} );
		// A stored life ring is put on during a run by tapping the rings count.
		ringsButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				if ( running )
					postRunnable( new Runnable() {
						public void run() {
							listener.refreshGameState();
						}
					} );
			}
		} );
		joinDialogs();
		showRings();

		final SharedPreferences user = getSharedPreferences( "User", MODE_PRIVATE );
		final ClientInfoMessage info = new ClientInfoMessage();
		info.deviceId = getDeviceId3();
		info.platform = Platform.ANDROID;
		info.installSource = Receiver.getInstallReferrer( user );
		client.sendMessage( info );
		user.registerOnSharedPreferenceChangeListener( registrationListener );
		if ( GCMRegistrar.getRegistrationId( this ).length() == 0 )
			GCMRegistrar.register( this, "YOUR_GCM_SENDER_ID" );
		else
			sendRegistration( user.getString( GCMIntentService.registrationKey, null ) );
		showPush( getIntent() );
	}

	// the buttons of the dialogs that the host wires: mutes, pause and retry
	private void joinDialogs() {
		final CompoundButton music = dialogs.getOptionsDialog().findViewById( R.id.musicToggle );
		music.setChecked( !musicMuted );
		music.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged( CompoundButton button, boolean on ) {
				playClickSound();
				musicMuted = !on;
				listener.toggleMusic();
				saveSettings();
			}
		} );
		final CompoundButton sounds = dialogs.getOptionsDialog().findViewById( R.id.soundToggle );
		sounds.setChecked( !soundsMuted );
		sounds.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged( CompoundButton button, boolean on ) {
				soundsMuted = !on;
				playClickSound();
				saveSettings();
			}
		} );
		dialogs.getPauseDialog().findViewById( R.id.resumeButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				dialogs.getPauseDialog().dismiss();
				trackScreenChange( Screen.PAUSE_MENU, Screen.GAME );
				resumeGameEngine();
			}
		} );
		dialogs.getPauseDialog().findViewById( R.id.menuButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				dialogs.getPauseDialog().dismiss();
				trackScreenChange( Screen.PAUSE_MENU, Screen.MAIN_MENU );
				showMenu();
				resetGame();
			}
		} );
		dialogs.getRetryDialog().findViewById( R.id.retryButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				dialogs.getRetryDialog().dismiss();
				trackScreenChange( Screen.RETRY_MENU, Screen.GAME );
				startPlay();
			}
		} );
		dialogs.getRetryDialog().findViewById( R.id.menuButton ).setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				playClickSound();
				dialogs.getRetryDialog().dismiss();
				trackScreenChange( Screen.RETRY_MENU, Screen.MAIN_MENU );
				resetGame();
			}
		} );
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
				.putInt( "Best Score", bestScore )
				.commit();
	}

	public NetworkProvider getGruntClient() {
		return client;
	}

	public String getDeviceId3() {
		return Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID ) + "";
	}

	/**
	 * True while a run is played: messages are then kept in messageBuffer, not sent.
	 */
	public boolean isConnected() {
		return running && !gamePaused;
	}

	public Typeface getTypeface() {
		return Typeface.DEFAULT_BOLD;
	}

	/**
	 * Every button of the Android views calls this first: it plays the click.
	 */
	public void playClickSound() {
		listener.playClickSound();
	}

	public void resumeGameEngine() {
		gamePaused = false;
		postRunnable( new Runnable() {
			public void run() {
				listener.unpause();
			}
		} );
	}

	/**
	 * Starts a run from the menu, after a run, or for a competition's trial.
	 */
	public void startPlay() {
		menu.setVisibility( View.GONE );
		bonusText.setText( "" );
		hud.setVisibility( View.VISIBLE );
		gamePaused = false;
		running = true;
		dialogs.resetPauseCount();
		postRunnable( new Runnable() {
			public void run() {
				listener.reset();
				listener.unpause();
			}
		} );
	}

	public void hideGameDialogs() {
		dialogs.getRetryDialog().dismiss();
		dialogs.getPauseDialog().dismiss();
	}

	// the signed-in player's profile: named on screen, and sent to the server before the competition is asked for
	private void requestProfile() {
		new AsyncFacebookRunner( facebook ).request( "me", new AsyncFacebookRunner.RequestListener() {
			public void onComplete( String response, Object state ) {
				try {
					final JSONObject result = new JSONObject( response );
					onFacebookLogin( result.getString( "id" ), result.getString( "first_name" ), result.getString( "last_name" ) );
					final FacebookInfoMessage info = new FacebookInfoMessage();
					info.deviceId = getDeviceId3();
					info.platform = Platform.ANDROID;
					info.name = result.getString( "name" );
					info.firstName = result.getString( "first_name" );
					info.lastName = result.getString( "last_name" );
					info.facebookId = result.getString( "id" );
					client.sendMessage( info );
					runOnUiThread( new Runnable() {
						public void run() {
							competitionMenu.showCompete( Screen.MAIN_MENU );
						}
					} );
				}
				catch ( JSONException e ) {
					error( "GameActivity", "Unreadable Facebook profile", e );
				}
			}
			public void onFacebookError( FacebookError e, Object state ) {}
			public void onFileNotFoundException( FileNotFoundException e, Object state ) {}
			public void onIOException( IOException e, Object state ) {}
			public void onMalformedURLException( MalformedURLException e, Object state ) {}
		} );
	}

	public void onFacebookLogin( String id, String firstName, String lastName ) {
		facebookId = id;
		playerName = firstName + " " + lastName;
		getPreferences().edit().putString( "Facebook Id", facebookId ).putString( "Player Name", playerName ).commit();
	}

	/**
	 * A page view for every change of screen. A session runs from coming in from Android (the
	 * splash) until going back to it, and counts the page views.
	 */
	public void trackScreenChange( Screen from, Screen to ) {
		if ( from == Screen.ANDROID ) {
			sessionStart = new Date();
			pageViews = 0;
		}
		pageViews++;
		final PageViewMessage view = new PageViewMessage();
		view.pageName = to.toString();
		view.referrer = from.toString();
		view.platform = Platform.ANDROID;
		view.url = getDeviceId3();
		view.timestamp = new Date();
		client.sendMessage( view );
		if ( to == Screen.ANDROID && sessionStart != null ) {
			final Session session = new Session();
			session.token = getDeviceId3();
			session.status = Platform.ANDROID;
			session.startTime = sessionStart;
			session.endTime = new Date();
			session.count = pageViews;
			client.sendMessage( session );
			sessionStart = null;
		}
	}

	public void setLifeRings( int rings ) {
		lifeRings = rings;
		saveSettings();
		showRings();
	}

	public void setAdsEnabled( boolean enabled ) {
		getPreferences().edit().putBoolean( "Ads Enabled", enabled ).commit();
		if ( !enabled && adView != null ) {
			adView.onHideActivity();
			adView.destroy();
			( (ViewGroup)adView.getParent() ).removeView( adView );
			adView = null;
		}
	}

	// the game waits behind the menu, also across a stop
	private void showMenu() {
		running = false;
		gamePaused = true;
		menu.setVisibility( View.VISIBLE );
	}

	// back to the menu from a run: the game goes back to its start
	private void resetGame() {
		postRunnable( new Runnable() {
			public void run() {
				listener.pause();
				listener.reset();
			}
		} );
	}

	private void showRings() {
		ringsButton.setText( getString( R.string.rings, lifeRings ) );
	}

	private void showPush( Intent intent ) {
		if ( intent.getBooleanExtra( "pushNotif", false ) ) {
			final String message = intent.getStringExtra( "pushMessage" );
			if ( message != null )
				Toast.makeText( this, message, Toast.LENGTH_LONG ).show();
		}
	}

	private void sendRegistration( String registrationId ) {
		if ( registrationId == null )
			return;
		final PushNotifClientInfoMessage message = new PushNotifClientInfoMessage();
		message.token = registrationId;
		message.platform = Platform.ANDROID;
		client.sendMessage( message );
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent( intent );
		setIntent( intent );
		showPush( intent );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( running ) {
				if ( !gamePaused ) {
					postRunnable( new Runnable() {
						public void run() {
							listener.pause();
						}
					} );
					onGamePaused();
				}
			} else if ( competitionMenu.getCompeteShown() )
				competitionMenu.hideCompete();
			else if ( competitionMenu.getLeaderboardShown() )
				competitionMenu.hideLeaderboard();
			else
				dialogs.showExit( Screen.MAIN_MENU );
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		dialogs.handleFacebookResult( requestCode, resultCode, data );
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back from Android (the market): a new session
		if ( sessionStart == null )
			trackScreenChange( Screen.ANDROID, dialogs.currentMenu );
		if ( adView != null ) {
			adView.onShowActivity();
			adView.sendRequestForAd();
		}
	}

	@Override
	protected void onPause() {
		saveSettings();
		if ( adView != null )
			adView.onHideActivity();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		billing.unbind();
		if ( adView != null )
			adView.destroy();
		super.onDestroy();
	}

	//============================
	// GameCallback, on the GL thread
	//============================
	@Override
	public void onLifeRingsChanged( final int ringDelta, final int distance ) {
		runOnUiThread( new Runnable() {
			public void run() {
				lifeRings += ringDelta;
				if ( ringDelta < 0 ) {
					final LifeRingUsedMessage used = new LifeRingUsedMessage();
					used.ringId = getDeviceId3();
					used.source = Platform.ANDROID;
					used.count = -ringDelta;
					client.sendMessage( used );
				}
				saveSettings();
				showRings();
			}
		} );
	}

	@Override
	public void onScoreChanged( final int score ) {
		runOnUiThread( new Runnable() {
			public void run() {
				scoreText.setText( getString( R.string.score, score ) );
			}
		} );
	}

	@Override
	public void onComboBonus( final int comboBonus ) {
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
				showMenu();
				lastScoreText.setText( getString( R.string.final_score, score ) );
				final boolean best = score > bestScore;
				if ( best )
					bestScore = score;
				saveSettings();
				submitScore( score );
				if ( levelResult != null ) {
					// the run was a competition's trial: a first try starts the best afresh
					if ( bonusState == Rank.FIRST || score > bestLevelScore )
						bestLevelScore = score;
					competitionMenu.showCompleted( Screen.GAME );
					final PendingRequest trial = new PendingRequest();
					trial.name = facebookId;
					trial.mapName = levelResult.description;
					trial.attempts = score;
					trial.rank = bonusState.ordinal();
					trial.endTime = new Date();
					client.sendMessage( trial );
					return;
				}
				( (TextView)dialogs.getRetryDialog().findViewById( R.id.currentScore ) ).setText( String.valueOf( score ) );
				dialogs.showRetry( Screen.GAME );
				if ( best )
					dialogs.showShare( Screen.RETRY_MENU );
				else
					dialogs.showRate( Screen.RETRY_MENU );
			}
		} );
	}

	// the server answers with the run's place among the day's top runners
	private void submitScore( int score ) {
		final Score message = new Score();
		message.score = score;
		message.date = new Date();
		message.playerName = playerName;
		message.note = facebookId;
		client.sendMessageWithListener( message, true, new GruntListener() {
			public void onReceive( GruntConnection connection, GruntMessage reply ) {
				connection.close();
				final int position = ( (ScoreSubmitResponse)reply ).result;
				if ( position > 0 && position <= 50 && !running )
					competitionMenu.showLeaderboardPrompt( Screen.RETRY_MENU, position );
			}
		}, ScoreSubmitResponse.class );
	}

	@Override
	public void onGameLoaded() {
		runOnUiThread( new Runnable() {
			public void run() {
				dialogs.dismissSplash();
				showMenu();
			}
		} );
	}

	@Override
	public void onGamePaused() {
		runOnUiThread( new Runnable() {
			public void run() {
				gamePaused = true;
				dialogs.showPause( Screen.GAME );
			}
		} );
	}
}
