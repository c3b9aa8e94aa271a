package com.prirevik.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import android.widget.TextView;

import com.prirevik.bob.scenery.PlayerCharacter;
import com.prirevik.bob.scenery.SpeedLevel;
import com.prirevik.bob.tiles.Reward;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameHost;

/** A run played from GameActivity's start, and the rules the run rests on. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private GameHost host;

	@Before
	public void start() {
		MathUtils.random.setSeed(7);
		host = GameHost.start();
	}

	@After
	public void finish() {
		host.controller.pause().stop().destroy();
	}

	static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private PlayerCharacter player() throws Exception {
		return (PlayerCharacter) field(host.activity.listener, "gameState");
	}

	private String text(int id) {
		return ((TextView) host.activity.findViewById(id)).getText().toString();
	}

	/** Loads, plays until the tutorial is over. */
	private void playPastTutorial() {
		host.load();
		host.activity.findViewById(R.id.playButton).performClick();
		for (int i = 0; i < 600 && !GameActivity.tutorialCompleted; i++)
			host.frames(1);
		assertTrue(GameActivity.tutorialCompleted);
	}

	@Test
	public void splashShowsUntilAssetsLoadThenTheMenu() {
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(host.visible(R.id.menu));
		host.load();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(host.visible(R.id.menu));
	}

	@Test
	public void firstRunTeachesThenTouchesJumpAndSlideAndScoreGrowsUntilDeath() throws Exception {
		GameActivity.tutorialCompleted = false;
		playPastTutorial();
		assertTrue(host.running());
		String early = text(R.id.score);
		host.frames(30);
		assertNotEquals(early, text(R.id.score));
		PlayerCharacter player = player();
		Sprite runner = (Sprite) field(player, "runner");
		float ground = runner.getY();
		host.tap(true, 2);
		assertTrue(runner.getY() > ground);
		host.frames(90);
		assertEquals(ground, runner.getY(), 1);
		host.touch(android.view.MotionEvent.ACTION_DOWN, GameHost.WIDTH / 4f, 100);
		host.frames(2);
		assertTrue((Boolean) field(player, "slideQueued") || (Float) field(player, "slideTime") > 0);
		host.touch(android.view.MotionEvent.ACTION_UP, GameHost.WIDTH / 4f, 100);
		for (int i = 0; i < 3600 && host.running(); i++)
			host.frames(1);
		assertTrue(player.isDead());
		String last = text(R.id.score).replace("Score: ", "");
		assertEquals(last, ((TextView) host.activity.dialogs.getRetryDialog().findViewById(R.id.currentScore)).getText());
		assertTrue(host.activity.dialogs.getRetryDialog().isShowing());
	}

	@Test
	public void theTutorialShowsTheJumpThenTheSlideThenEndsOnce() throws Exception {
		GameActivity.tutorialCompleted = false;
		host.load();
		host.activity.findViewById(R.id.playButton).performClick();
		java.util.List<Object> steps = new java.util.ArrayList<>();
		for (int i = 0; i < 600 && !GameActivity.tutorialCompleted; i++) {
			host.frames(1);
			Object step = field(field(host.activity.listener, "adLayer"), "step");
			if (steps.isEmpty() || steps.get(steps.size() - 1) != step)
				steps.add(step);
		}
		assertEquals("[JUMP, SLIDE, DONE]", steps.toString());
	}

	@Test
	public void aTutorialLeftForTheMenuStartsAgainWithAWholeJumpStep() throws Exception {
		GameActivity.tutorialCompleted = false;
		host.load();
		host.activity.findViewById(R.id.playButton).performClick();
		Object overlay = field(host.activity.listener, "adLayer");
		for (int i = 0; i < 600 && !"SLIDE".equals(field(overlay, "step").toString()); i++)
			host.frames(1);
		host.frames(75);
		host.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		host.frames(1);
		host.activity.dialogs.getPauseDialog().findViewById(R.id.menuButton).performClick();
		host.frames(1);
		host.activity.findViewById(R.id.playButton).performClick();
		for (int i = 0; i < 600 && !(Boolean) field(host.activity.listener, "started"); i++)
			host.frames(1);
		host.frames(45);
		assertEquals("JUMP", field(overlay, "step").toString());
	}

	@Test
	public void aHitWearingARingPopsItThenSafetyThenDeath() throws Exception {
		GameActivity.lifeRings = 1;
		playPastTutorial();
		PlayerCharacter player = player();
		player.die(); // the ring that the tutorial put on
		assertFalse(player.isDead());
		host.frames(40);
		host.activity.findViewById(R.id.rings).performClick();
		host.frames(1);
		assertEquals(0, GameActivity.lifeRings);
		player.die();
		assertFalse(player.isDead());
		player.die(); // within the second of safety
		assertFalse(player.isDead());
		host.frames(40);
		player.die();
		assertTrue(player.isDead());
		host.activity.findViewById(R.id.rings).performClick(); // none left
		assertEquals(0, GameActivity.lifeRings);
	}

	@Test
	public void marshmallowStreaksAboveThreePayTheComboBonus() throws Exception {
		playPastTutorial();
		set(Reward.class, null, "comboActive", true);
		set(Reward.class, null, "comboTimer", 0.3f);
		set(Reward.class, null, "streak", 3);
		Reward.updateCombo(0);
		host.frames(1);
		assertEquals("", text(R.id.bonus));
		set(Reward.class, null, "comboActive", true);
		set(Reward.class, null, "streak", 5);
		Reward.updateCombo(0);
		host.frames(1);
		assertEquals("Combo +125", text(R.id.bonus));
	}

	@Test
	public void aMutedMarshmallowAfterTheComboWindowStartsANewStreak() throws Exception {
		playPastTutorial();
		GameActivity.soundsMuted = true;
		set(Reward.class, null, "streak", 5);
		set(Reward.class, null, "comboTimer", 1f);
		com.badlogic.gdx.math.Rectangle box = (com.badlogic.gdx.math.Rectangle) field(player(), "hitbox");
		Reward reward = new Reward(player());
		reward.setType(com.prirevik.bob.tiles.RewardType.MARSHMALLOW);
		((Sprite) field(reward, "sprite")).setPosition(box.x, box.y);
		assertTrue(reward.checkCollect());
		set(Reward.class, null, "comboTimer", 0.3f);
		Reward.updateCombo(0);
		host.frames(1);
		assertEquals("", text(R.id.bonus));
	}

	@Test
	public void speedLevelsRiseWithDistance() throws Exception {
		playPastTutorial();
		PlayerCharacter player = player();
		set(PlayerCharacter.class, player, "distance", 599f);
		assertEquals(SpeedLevel.ZERO, player.getSpeedLevel());
		set(PlayerCharacter.class, player, "distance", 600f);
		assertEquals(SpeedLevel.ONE, player.getSpeedLevel());
		set(PlayerCharacter.class, player, "distance", 12000f);
		assertEquals(SpeedLevel.TWO, player.getSpeedLevel());
		set(PlayerCharacter.class, player, "distance", 60000f);
		assertEquals(SpeedLevel.FIVE, player.getSpeedLevel());
	}

	@Test
	public void backMidRunPausesAndResumeGoesOn() throws Exception {
		playPastTutorial();
		host.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		host.frames(1);
		assertTrue(host.activity.dialogs.getPauseDialog().isShowing());
		float distance = player().getDistance();
		host.frames(10);
		assertEquals(distance, player().getDistance(), 0);
		host.activity.dialogs.getPauseDialog().findViewById(R.id.resumeButton).performClick();
		host.frames(10);
		assertTrue(player().getDistance() > distance);
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.hud).getVisibility());
	}

	@Test
	public void theMenuFromThePauseOrAfterARunHoldsTheGameAtItsStartAcrossAStop() throws Exception {
		playPastTutorial();
		host.activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		host.frames(1);
		host.activity.dialogs.getPauseDialog().findViewById(R.id.menuButton).performClick();
		stopAndComeBack();
		host.activity.findViewById(R.id.playButton).performClick();
		host.frames(30);
		for (int i = 0; i < 300 && !host.activity.dialogs.getRetryDialog().isShowing(); i++) {
			if (!player().isDead())
				player().die();
			host.frames(1);
		}
		host.activity.dialogs.getRetryDialog().findViewById(R.id.menuButton).performClick();
		stopAndComeBack();
	}

	private void stopAndComeBack() throws Exception {
		host.controller.pause().stop();
		host.frames(1);
		host.controller.restart().resume();
		host.frames(60);
		assertFalse(host.activity.dialogs.getPauseDialog().isShowing());
		assertEquals(0, player().getDistance(), 0);
	}
}
