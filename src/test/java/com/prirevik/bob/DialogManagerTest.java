package com.prirevik.bob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.prirevik.bob.auth.LifeRingsAwardedMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameHost;
import stubs.GameServer;

/** The dialogs of DialogManager as GameActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
	private final GameServer server = new GameServer(0);
	private GameHost host;
	private DialogManager dialogs;

	@Before
	public void start() throws Exception {
		System.setProperty("bob.server", "127.0.0.1:" + server.start());
		host = GameHost.start();
		host.load();
		dialogs = host.activity.dialogs;
	}

	@After
	public void stop() {
		host.controller.pause().stop().destroy();
		server.stop();
	}

	private void endRun(int score) {
		host.activity.findViewById(R.id.playButton).performClick();
		host.frames(1);
		host.activity.onShareData(10, score, 100, 0, "NONE", 0, 0);
	}

	private Intent nextStarted() {
		return shadowOf(host.activity).getNextStartedActivity();
	}

	@Test
	public void optionsMuteMusicAndSoundsAndKeepThemAfterARestart() {
		host.activity.findViewById(R.id.optionsButton).performClick();
		assertTrue(dialogs.getOptionsDialog().isShowing());
		((CompoundButton) dialogs.getOptionsDialog().findViewById(R.id.musicToggle)).setChecked(false);
		((CompoundButton) dialogs.getOptionsDialog().findViewById(R.id.soundToggle)).setChecked(false);
		assertTrue(GameActivity.musicMuted && GameActivity.soundsMuted);
		host.controller.pause().stop().destroy();
		GameActivity.musicMuted = GameActivity.soundsMuted = false;
		host = GameHost.start();
		assertTrue(GameActivity.musicMuted && GameActivity.soundsMuted);
		assertFalse(((CompoundButton) host.activity.dialogs.getOptionsDialog().findViewById(R.id.musicToggle)).isChecked());
	}

	@Test
	public void aRunsEndShowsRetryWithItsScoreAndEachShareButtonDoesItsJob() throws Exception {
		endRun(345);
		assertTrue(dialogs.getRetryDialog().isShowing());
		assertEquals("345", ((TextView) dialogs.getRetryDialog().findViewById(R.id.currentScore)).getText().toString());
		dialogs.getRetryDialog().findViewById(R.id.emailButton).performClick();
		Intent email = nextStarted();
		assertEquals("mailto:", email.getData().toString());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("345"));
		dialogs.getRetryDialog().findViewById(R.id.smsButton).performClick();
		assertEquals("sms:", nextStarted().getData().toString());
		dialogs.getRetryDialog().findViewById(R.id.twitterButton).performClick();
		Uri tweet = nextStarted().getData();
		assertTrue(tweet.getQueryParameter("text").contains("Just scored 345"));
		assertEquals("http://goo.gl/GTy64", tweet.getQueryParameter("url"));
		Facebook.lastDialog = null;
		dialogs.getRetryDialog().findViewById(R.id.facebookButton).performClick();
		assertEquals("feed", Facebook.lastDialog);
		assertTrue(Facebook.lastDialogParameters.getString("description").contains("345"));
		assertNotNull(server.awaitMessage("FacebookInfo1", 5000));
		dialogs.getRetryDialog().findViewById(R.id.retryButton).performClick();
		assertFalse(dialogs.getRetryDialog().isShowing());
		assertTrue(host.running());
	}

	@Test
	public void ratePromptAddsFiveRingsOnce() throws Exception {
		GameActivity.lifeRings = 0;
		endRun(0); // not a best score: the rate prompt
		AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(1);
		assertEquals(5, GameActivity.lifeRings);
		assertEquals(5, ((LifeRingsAwardedMessage) server.awaitMessage("LifeRingsAwarded1", 5000)).count.intValue());
		assertTrue(nextStarted().getData().toString().startsWith("market://"));
		dialogs.getRetryDialog().dismiss();
		endRun(0);
		assertFalse(rate.isShowing());
	}

	@Test
	public void aCancelledSharePromptOffersTheNextTargetFromThenOn() {
		endRun(1000); // a new best score: the share prompt
		AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(share).getTitle().toString().contains("Facebook"));
		share.cancel();
		host.frames(1);
		assertEquals(ShareTarget.TWITTER.getCode(), host.activity.getPreferences().getInt("Share Prompt", 0));
		assertTrue(shadowOf(share).getTitle().toString().contains("Twitter"));
	}

	@Test
	public void pauseDoesNotShowOverRetryAndBackOnTheMenuAsksToExit() {
		endRun(10);
		dialogs.showPause(Screen.GAME);
		assertFalse(dialogs.getPauseDialog().isShowing());
		dialogs.getRetryDialog().findViewById(R.id.menuButton).performClick();
		host.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.frames(1);
		assertTrue(host.activity.isFinishing());
	}
}
