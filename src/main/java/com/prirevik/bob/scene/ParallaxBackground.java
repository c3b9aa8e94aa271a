/*
 * Draws a scrolling landscape behind the runner: a tiled sky, two drifting clouds and three
 * repeating layers (mountains, hills, foliage) that move at different fractions of
 * GameSettings.speed. Each repeating layer is a pair of sprites placed one wrap width apart and
 * shifted by a shared offset, so the pair tiles without a gap as the offset wraps. Clouds that
 * leave the left edge are replaced by a random cloud entering at the right. update freezes
 * everything once the player reports death, and loadAssets must run before construction because
 * the constructor reads the static AssetManager it stores.
 */
package com.prirevik.bob.scene;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.prirevik.bob.Screen;
import com.prirevik.bob.frame.FrameHandler;
import com.prirevik.bob.scenery.GameSettings;

public final class ParallaxBackground extends FrameHandler {
	private Sprite sky;
	private Sprite mountains;
	private Sprite mountainsCopy;
	private Sprite hills;
	private Sprite hillsCopy;
	private Sprite foliage;
	private Sprite foliageCopy;
	private Sprite nearCloud;
	private Sprite farCloud;
	private float mountainOffset;
	private float hillOffset;
	private float foliageOffset;
	private float nearCloudSpeed;
	private float farCloudSpeed;
	/**
	 * Distance between a layer and its copy, in scaled units; the layer's offset wraps at this
	 * value.
	 */
	private final float mountainWrap;
	private final float hillWrap;
	private final float foliageWrap;
	private final float skyTileWidth;
	private final int skyTileCount;
	private final TextureAtlas cloudAtlas;
	private PlayerCharacter player;

	private static AssetManager assets;
	
	public ParallaxBackground(PlayerCharacter player) {
		this.player = player;
		this.cloudAtlas = assets.get("images/background/clouds.pack", TextureAtlas.class);
		// Sky tiles are drawn every skyTileWidth, with one tile more than covers the screen width;
		// e.g. width 800 at scaleX 1 gives 50-unit spacing and 17 tiles.
		this.skyTileWidth = Math.round(50f * Screen.scaleX());
		this.skyTileCount = MathUtils.ceil(Screen.width() / skyTileWidth) + 1;
		
		sky = new Sprite(assets.get("images/background/sky.png", Texture.class));
		sky.setOrigin(0f, 0f);
		sky.setScale(Screen.scaleX(), Screen.scaleY());
		// Top-aligns the sky so its scaled height ends at the top of the screen.
		sky.setY(Screen.height() - sky.getHeight() * Screen.scaleY());
		
		mountains = new Sprite(assets.get("images/background/mountains.png", Texture.class));
		mountains.setOrigin(0f, 0f);
		mountains.setScale(Screen.scaleX(), Screen.scaleY());
		mountainWrap = 1539f * Screen.scaleX();
		mountainsCopy = new Sprite(mountains);
		
		hills = new Sprite(assets.get("images/background/hills.png", Texture.class));
		hills.setOrigin(0f, 0f);
		hills.setScale(Screen.scaleX(), Screen.scaleY());
		hillWrap = 1427f * Screen.scaleX();
		hillsCopy = new Sprite(hills);
		
		foliage = new Sprite(assets.get("images/background/foliage.png", Texture.class));
		foliage.setOrigin(0f, 0f);
		foliage.setScale(Screen.scaleX(), Screen.scaleY());
		foliageWrap = 1436f * Screen.scaleX();
		foliageCopy = new Sprite(foliage);
		
		reset();
	}
	
	public final void reset() {
		foliageOffset = 0f;
		hillOffset = 0f;
		mountainOffset = 0f;
		mountains.setX(mountainOffset);
		hills.setX(hillOffset);
		foliage.setX(foliageOffset);
		
		// MathUtils.random(int, int) includes both ends, so this picks cloud_1 or cloud_2, while
		// the far cloud picks cloud_2 to cloud_6.
		nearCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(1, 2));
		// Starts anywhere from just off the left edge to the right edge, with between half and all
		// of its height on screen below the top.
		nearCloud.setPosition(
				MathUtils.random(-nearCloud.getWidth(), Screen.width()),
				Screen.height() - MathUtils.random(nearCloud.getHeight() / 2f, nearCloud.getHeight()));
		nearCloudSpeed = MathUtils.random(0.03f, 0.06f);
		farCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(2, 6));
		farCloud.setPosition(
				MathUtils.random(-farCloud.getWidth(), Screen.width()),
				Screen.height() - MathUtils.random(farCloud.getHeight() / 2f, farCloud.getHeight()));
		farCloudSpeed = MathUtils.random(0.04f, 0.075f);
	}

	public static void loadAssets(AssetManager assets) {
		ParallaxBackground.assets = assets;
		
		assets.load("images/background/sky.png", Texture.class);
		assets.load("images/background/mountains.png", Texture.class);
		assets.load("images/background/hills.png", Texture.class);
		assets.load("images/background/foliage.png", Texture.class);
		assets.load("images/background/clouds.pack", TextureAtlas.class);
	}
	
	@Override
	public final void update(float dt) {
		if (player.isDead()) {
			return;
		}
		
		// A cloud is replaced only once its right edge has passed x=0; the new one enters at the
		// right edge with a fresh image, height and speed.
		if (nearCloud.getX() + nearCloud.getWidth() < 0f) {
			nearCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(1, 2));
			nearCloud.setPosition(
					Screen.width(),
					Screen.height() - MathUtils.random(nearCloud.getHeight() / 2f, nearCloud.getHeight()));
			nearCloudSpeed = MathUtils.random(0.03f, 0.06f);
		}
		
		if (farCloud.getX() + farCloud.getWidth() < 0f) {
			farCloud = cloudAtlas.createSprite("cloud_" + MathUtils.random(2, 6));
			farCloud.setPosition(
					Screen.width(),
					Screen.height() - MathUtils.random(farCloud.getHeight() / 2f, farCloud.getHeight()));
			farCloudSpeed = MathUtils.random(0.04f, 0.075f);
		}
		
		// MathUtils.ceil rounds each step up to whole units, so a slow layer still moves at least
		// one unit per frame while speed*dt is positive; e.g. speed 500 at 60 fps with factor 0.03
		// gives 0.25, moved as 1.
		nearCloud.translateX(-MathUtils.ceil(GameSettings.speed * dt * nearCloudSpeed));
		farCloud.translateX(-MathUtils.ceil(GameSettings.speed * dt * farCloudSpeed));
		
		// Mountains move at 0.05 of the speed, hills at 0.25 and foliage at the full speed.
		mountainOffset -= (float)MathUtils.ceil(GameSettings.speed * dt * 0.05f);
		// Java's float remainder keeps the dividend's sign, so with a forward speed the offset
		// stays in (-wrap, 0]; e.g. wrap 1539 and offset -1600 become -61.
		mountainOffset %= mountainWrap;
		// The copy starts at the offset and the main sprite one wrap width later; with offset -61
		// and wrap 1539 they sit at -61 and 1478 and meet without a gap.
		mountains.setX(mountainOffset + mountainWrap);
		mountainsCopy.setX(mountainOffset);
		
		hillOffset -= (float)MathUtils.ceil(GameSettings.speed * dt * 0.25f);
		hillOffset %= hillWrap;
		hills.setX(hillOffset + hillWrap);
		hillsCopy.setX(hillOffset);
		
		foliageOffset -= (float)MathUtils.ceil(GameSettings.speed * dt);
		foliageOffset %= foliageWrap;
		foliage.setX(foliageOffset + foliageWrap);
		foliageCopy.setX(foliageOffset);
	}

	@Override
	public final void render(SpriteBatch batch) {
		for (int i = 0; i < skyTileCount; ++i) {
			sky.setX(i * skyTileWidth);
			sky.draw(batch);
		}
		
		// Draw order sets depth: sky, nearCloud, mountains, farCloud, hills, then foliage, each
		// covering what was drawn before.
		nearCloud.draw(batch);
		
		if (mountainOffset < Screen.width()) {
			mountainsCopy.draw(batch);
		}

		mountains.draw(batch);
		
		farCloud.draw(batch);
		
		
		if (hillOffset < Screen.width()) {
			hillsCopy.draw(batch);
		}

		hills.draw(batch);
		
		if (foliageOffset < Screen.width()) {
			foliageCopy.draw(batch);
		}

		foliage.draw(batch);
	}
}
