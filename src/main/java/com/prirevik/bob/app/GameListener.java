/*
 * Runs the libGDX lifecycle for the game. create sets the device scale and queues the music and
 * layer assets. render polls both asset managers each frame; once both are done, it builds the
 * layers a single time and calls onGameLoaded, then updates and draws them on every later frame.
 * Updates are gated by two flags: paused, which pause sets and unpause or resume clears, and
 * started, which turns true when the opening screen finishes and a random track begins. reset
 * returns to the pre-start state for another run.
 */
package com.prirevik.bob.app;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.GameCallback;
import com.prirevik.bob.scenery.OpeningScreen;
import com.prirevik.bob.scenery.ParallaxBackground;
import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.scenery.TutorialOverlay;
import com.prirevik.bob.screen.FrameTimer;

import org.acra.ErrorReporter;

public final class GameListener implements ApplicationListener, AssetErrorListener  {
	private static DeviceHelper deviceHelper;
	/**
	 * Set in create to 600 times the device scale, for example 960 on a 1280-wide screen.
	 */
	public static float unitScale;
	private final GameCallback callback;
	
	private AssetManager assets;
	private AssetCache cache;
	/**
	 * Starts true, so after loading the game only draws until unpause or resume clears it.
	 */
	private boolean paused = true;
	private boolean initialized = false;
	private boolean started = false;
	private SpriteBatch batch;
	// utils
	private final FrameTimer frameTimer;
	// input
	private InputHandler inputHandler;
	// sounds/music
	private Music bgMusic;
	private Music randomMusic;
	private Music clickSound;
	// game objects
	private OpeningScreen menuLayer;
	private PlayerCharacter gameState;
	private ParallaxBackground backgroundLayer;
	private TerrainGenerator effectsLayer;
	private TutorialOverlay adLayer;
	
	public GameListener( final GameCallback callback ) {
		this.callback = callback;
		this.frameTimer = new FrameTimer();
	}
	
	@Override
	public final void create() {
		// device settings
		deviceHelper = new DeviceHelper();
		// unit scale
		unitScale = 600f * GameListener.deviceHelper.getXScale();
		
		assets = new AssetManager();
		assets.setErrorListener( this );
		batch = new SpriteBatch();
		this.cache = new AssetCache();

    	// sounds
		assets.load( "music/general.ogg", Music.class );
		assets.load( "sounds/click.ogg", Music.class );
		// The background music and click load synchronously so music can start before the rest is
		// queued.
		assets.finishLoading();
		bgMusic = assets.get( "music/general.ogg", Music.class );
		clickSound = assets.get( "sounds/click.ogg", Music.class );
		bgMusic.setLooping( true );
		playBgMusic();
		// Queues music_0 to music_2, the range that MathUtils.random(2) picks from in render.
		for ( int i = 0; i <= 2; i++ ) 
			assets.load( "music/music_" + i + ".ogg", Music.class );
		// asets
		OpeningScreen.load( assets, cache );
		// Tutorial assets are queued only while the tutorial is unfinished, the same condition
		// under which render builds and updates adLayer.
		if ( !GameActivity.tutorialCompleted )
			TutorialOverlay.load( assets );
		PlayerCharacter.load( assets, cache, this.callback );
		ParallaxBackground.load( assets );
		TerrainGenerator.loadAssets( assets, cache, this.callback );
	}
	
	@Override
	public final void dispose() {
		assets.dispose();
		cache.dispose();
		batch.dispose();
	}
	
	@Override
	public final void render()  {
		// update our timer
		float delta = Gdx.graphics.getRawDeltaTime();
		this.frameTimer.addSample( delta );
		// smooth the frame time once enough samples are collected
		if ( this.frameTimer.isFull() ) {
			// Until the sample window fills, the raw delta is used as is.
			delta = this.frameTimer.getTrimmedAverage();
		}
		// loading
		if ( assets.update() && this.cache.update() ) {
			// Reached only once assets.update() and then, because of the &&, cache.update() both
			// return true; before that nothing is cleared or drawn.
			if ( !initialized ) {
				// our first iteration, configure everything and get ready for main loop
				// objects
				menuLayer = new OpeningScreen();
				gameState = new PlayerCharacter();
				backgroundLayer = new ParallaxBackground( gameState );
				effectsLayer = new TerrainGenerator( gameState );
				if ( !GameActivity.tutorialCompleted )
					adLayer = new TutorialOverlay( gameState, effectsLayer );
				inputHandler = new InputHandler( gameState );
			    Gdx.input.setInputProcessor( inputHandler );
			    System.gc();
			    callback.onGameLoaded();
				initialized = true;
			} else if ( !paused ) {
				// main loop, check all the inputs/update all the states
				if ( started ) {
					// update states
					if ( GameActivity.tutorialCompleted )
						inputHandler.update( delta );
					else
						adLayer.update( delta );
					backgroundLayer.update( delta );
					effectsLayer.update( delta );
					gameState.update( delta );
					// music
					if ( gameState.isDead() && randomMusic != null ) {
						randomMusic.stop();
						// Nulling the track keeps playRandomMusic from restarting it after death.
						randomMusic = null;
					}
				} else {
					// see if ready to start
					started = menuLayer.isFinished();
					if ( started ) {
						if ( !GameActivity.musicMuted ) {
							randomMusic = assets.get( "music/music_" + MathUtils.random( 2 ) + ".ogg", Music.class );
							randomMusic.setLooping( true );
							// A track picked again in a later run may keep its old position, so it
							// is stopped first to play from the start.
							if ( randomMusic.getPosition() > 0 )
								randomMusic.stop();
							randomMusic.play();
						}
					}
				}
				// menu manager
				menuLayer.update( delta );
			}
			// render
			Gdx.gl.glClearColor( 0, 0, 0, 1 );
			// This runs even while paused, so a paused game stays on screen.
			Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
			// bind our scenes
			batch.begin();
			backgroundLayer.render( batch );
			menuLayer.draw( batch );
			effectsLayer.render( batch );
			if ( started ) {
				gameState.render( batch );
				if ( !GameActivity.tutorialCompleted && !gameState.isDead() )
					adLayer.render( batch );
			}
			batch.end();
		}
	}


	@Override
	public final void resize(int width, int height) {
		return;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	@Override
	public final void pause() {
		paused = true;
	}
	
	public final void unpause()
	{
		paused = false;
	}
	
	@Override
	public final void resume() {
		if ( GameActivity.gamePaused )
			return;
		// Distance 0 means no run is in progress, so play resumes directly; mid-run the host
		// decides through onGamePaused.
		boolean menuMode = gameState != null && gameState.getDistance() == 0;
		// Before the first loaded frame gameState is null, so menuMode is false and the host gets
		// onGamePaused.
		if (menuMode)
			paused = false;
		else
			callback.onGamePaused();
	}
	
	public final void playBgMusic() {
		try {
			if ( !GameActivity.musicMuted && bgMusic != null && !bgMusic.isPlaying() )
				bgMusic.play();
		} catch ( NullPointerException e ) { return; }
	}
	
	public final void stopBgMusic() {
		try {
			if ( bgMusic != null )
				bgMusic.stop();
		} catch ( NullPointerException e ) { return; }
	}
	
	public final void playRandomMusic() {
		try {
			if ( !GameActivity.musicMuted && randomMusic != null && !randomMusic.isPlaying() )
				randomMusic.play();
		} catch ( NullPointerException e ) { return; }
	}
	
	public final void pauseRandomMusic() {
		try {
			if ( randomMusic != null )
				randomMusic.pause();
		} catch ( NullPointerException e ) { return; }
	}
	
	public final void playClickSound() {
		try {
			if ( clickSound != null && !GameActivity.soundsMuted )
				clickSound.play();
		} catch ( NullPointerException e ) { return; }
	}
	
	public final void toggleMusic() {
		try {
			if ( bgMusic != null ) { 
				// Follows musicMuted as it currently stands, so callers flip that flag first.
				if ( !GameActivity.musicMuted )
					bgMusic.play();
				else
					bgMusic.stop();
			}
		} catch ( NullPointerException e ) { return; }
	}
	
	public final void reset() {
		// Before the first loaded frame the layers are still null, so there is nothing to reset.
		if ( !initialized )
			return;
		// state
		started = false;
		// With started now false, render again waits for the opening screen to finish.
		menuLayer.restart();
		// input
		inputHandler.resetTouches();
		// components
		gameState.reset();
		backgroundLayer.reset();
		effectsLayer.reset();
		if ( !GameActivity.tutorialCompleted )
			adLayer.reset();
	}
	
	public final void refreshGameState() {
		// Needs render's first-frame setup to have run, since gameState is null until then.
		gameState.tryActivateRing();
	}
	
	//============================
	// IO
	//============================
	@Override
	public final void error( final AssetDescriptor asset, final Throwable t )
	{
		Gdx.app.error( "Game", "couldn't load asset '" + asset.fileName + "' '" + asset.type.toString() + "'", t );
		ErrorReporter.getInstance().handleSilentException( t );
	}
	
	
	
}
