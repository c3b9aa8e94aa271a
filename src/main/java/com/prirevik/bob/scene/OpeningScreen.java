/*
 * Plays the intro: the start music on the first update, then a non-looping opening animation in
 * place, then a looping pan animation while the sprite scrolls left at GameSettings.speed until it
 * is fully off screen and release() is called. update and render do nothing unless isBusy() is
 * true. restart calls claim() again and rewinds elapsed and the sprite, so the sequence replays
 * from its first frame. loadAssets has to run before the constructor, which reads the static asset
 * sources it stores.
 */
package com.prirevik.bob.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.Screen;
import com.prirevik.bob.frame.pool.PoolItem;
import com.prirevik.bob.scenery.AssetLoader;
import com.prirevik.bob.scenery.GameSettings;

public final class OpeningScreen extends PoolItem {
	private final TextureAtlas atlas;
	private final Animation openingAnimation;
	private final Animation panAnimation;
	private final Sprite sprite;
	private final Music startMusic;
	
	private float elapsed;
	
	private static AssetManager assets;
	private static AssetLoader resourceLoader;
	
	public OpeningScreen() {
		atlas = assets.get("images/opening/opening.pack", TextureAtlas.class);
		openingAnimation = new Animation(0.1f, atlas.findRegions("opening"));
		panAnimation = new Animation(0.1f, atlas.findRegions("pan"));
		
		sprite = atlas.createSprite("opening");
		sprite.setOrigin(0.0f, 0.0f);
		sprite.setScale(Screen.scaleX(), Screen.scaleY());
		sprite.setPosition(0.0f, 50.0f * Screen.scaleY());
		
		startMusic = resourceLoader.get("sounds/start.ogg", Music.class);
		
		claim();
	}

	public final boolean isFinished() {
		return openingAnimation.isAnimationFinished(elapsed);
	}
	
	public final void restart() {
		claim();
		
		elapsed = 0;
		sprite.setBounds(0.0f, 50.0f * Screen.scaleY(), 422.0f, 120.0f);
		sprite.setRegion(openingAnimation.getKeyFrame(0, false));
		sprite.setX(0.0f);
	}
	
	public static void loadAssets(AssetManager assets, AssetLoader resourceLoader) {
		OpeningScreen.assets = assets;
		OpeningScreen.resourceLoader = resourceLoader;
		
		assets.load("images/opening/opening.pack", TextureAtlas.class);
		
		resourceLoader.load("sounds/start.ogg", Music.class);
	}
	
	@Override
	public final void update(float dt) {
		if (!isBusy()) {
			return;
		}
		
		// Zero only before the first advance, so the music starts once per play; restart sets
		// elapsed back to zero to start it again.
		if (elapsed == 0.0f) {
			if (!GameActivity.sfxMuted) {
				startMusic.play();
			}
		}
		
		elapsed += dt;
		
		if (isFinished()) {
			// With origin at the lower-left and scale applied, the drawn width is getWidth() *
			// scaleX; e.g. at scaleX 2 the 422-wide sprite is released once x passes -844, when
			// its right edge has left the screen.
			if (sprite.getX() < -(sprite.getWidth() * Screen.scaleX())) {
				release();
			} else {
				sprite.translateX(-GameSettings.speed * dt);
				sprite.setRegion(panAnimation.getKeyFrame(elapsed, true));
			}
		} else {
			// With 0.1 s frames this holds from 2.4 s on, frame index 24 and later, and those
			// frames are shown at 231 units high instead of the 120 set by restart.
			if (elapsed / openingAnimation.frameDuration > 24) {
				sprite.setBounds(0.0f, 50.0f * Screen.scaleY(), 422.0f, 231.0f);
			}
			
			sprite.setRegion(openingAnimation.getKeyFrame(elapsed, false));
		}
	}

	@Override
	public final void render(SpriteBatch batch) {
		if (!isBusy()) {
			return;
		}
		
		sprite.draw(batch);
	}
}
