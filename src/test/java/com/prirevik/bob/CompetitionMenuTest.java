package com.prirevik.bob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.prirevik.bob.auth.Challenger1Message;
import com.prirevik.bob.auth.CompetitionMessage;
import com.prirevik.bob.auth.PendingRequest;
import com.prirevik.bob.auth.Rank;
import com.prirevik.bob.auth.Score;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.GameServer;

/** Competitions, trials, the leaderboard and its prompt, from GameActivity's start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionMenuTest {
	private GameServer server;
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private CompetitionMenu menu;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(0);
		System.setProperty("bob.server", "127.0.0.1:" + server.start());
		Facebook.loginAccepted = true;
		Facebook.friends = "[{\"id\":\"100002\",\"name\":\"Sam Sprint\"},{\"id\":\"100003\",\"name\":\"Kim Dash\"}]";
		Facebook.lastDialog = null;
		GameActivity.levelResult = null;
		GameActivity.facebookId = "";
		GameActivity.bestLevelScore = 0;
		start();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	private void start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		menu = activity.competitionMenu;
	}

	private void restart() {
		controller.pause().stop().destroy();
		start();
	}

	/** A Facebook login kept from an earlier start, as DialogManager restores it. */
	private void loggedIn() {
		activity.getPreferences().edit().putString("Facebook Access Token", "token").putLong("Facebook Access Expires", System.currentTimeMillis() + 3600000).commit();
		restart();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A score as another player's device sends it after a run. */
	private void sendScore(String facebookId, String name, int points) throws InterruptedException {
		Score score = new Score();
		score.score = points;
		score.date = new Date();
		score.playerName = name;
		score.note = facebookId;
		int before = scores();
		activity.getGruntClient().sendMessage(score);
		waitFor(() -> scores() > before);
	}

	private int scores() {
		return (int)server.getReceived().stream().filter(message -> message instanceof Score).count();
	}

	/** A competition trial's run as a player's device sends it after the run. */
	private void sendRun(String facebookId, String opponent, int points) throws InterruptedException {
		PendingRequest run = new PendingRequest();
		run.name = facebookId;
		run.mapName = opponent;
		run.attempts = points;
		run.rank = Rank.FIRST.ordinal();
		run.endTime = new Date();
		activity.getGruntClient().sendMessage(run);
		waitFor(() -> server.getReceived().stream().anyMatch(message -> message instanceof PendingRequest && ((PendingRequest)message).mapName.equals(opponent)));
	}

	private static Challenger1Message challenger(String id, String name, int yours, int theirs, Rank status) {
		Challenger1Message challenger = new Challenger1Message();
		challenger.description = id;
		challenger.name = name;
		challenger.level = 1000;
		challenger.startTime = new Date();
		challenger.rank = yours;
		challenger.attempts = theirs;
		challenger.status = status;
		return challenger;
	}

	private void cacheCompetition(CompetitionMessage competition) throws Exception {
		GruntOutputStream out = new GruntOutputStream();
		competition.writeAll(out);
		FileOutputStream file = activity.openFileOutput("competitionCache", 0);
		file.write(out.toByteArray());
		file.close();
	}

	private ViewGroup section(int id) {
		return (ViewGroup)activity.findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private void finishRun(int score) {
		activity.onShareData(60, score, 1000, 0, "bear", 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void competeLogsInAndListsTheServersAnswerThenTheCacheAfterARestart() throws Exception {
		sendScore("100003", "Kim Dash", 400);
		sendRun("100002", "100001", 900); // Sam challenged the player before the player's first login
		activity.findViewById(R.id.competeButton).performClick();
		waitFor(() -> section(R.id.yourTurn).getVisibility() == View.VISIBLE);
		assertTrue(menu.getCompeteShown());
		assertEquals("900", text(section(R.id.yourTurn).getChildAt(0), R.id.score));
		assertEquals(Rank.FIRST, ((Challenger1Message)menu.competition.receivedChallenges.get(0)).status);
		assertEquals(1, section(R.id.runners).getChildCount());
		assertEquals("Kim Dash", text(section(R.id.runners).getChildAt(0), R.id.playerName));
		assertEquals(View.VISIBLE, section(R.id.runners).getChildAt(0).findViewById(R.id.challenge).getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.getCompeteShown());

		sendRun("100001", "100003", 400); // the player challenges Kim
		activity.findViewById(R.id.competeButton).performClick();
		waitFor(() -> section(R.id.theirTurn).getVisibility() == View.VISIBLE);
		server.stop();
		restart();
		assertEquals("Sam Sprint", text(section(R.id.yourTurn).getChildAt(0), R.id.playerName));
		assertEquals("Kim Dash", text(section(R.id.theirTurn).getChildAt(0), R.id.playerName));
		assertEquals("400", text(section(R.id.theirTurn).getChildAt(0), R.id.score));
		assertEquals(View.GONE, section(R.id.runners).getVisibility());
	}

	@Test
	public void yourTurnRowOpensTheTrialAndStartPlaysARun() throws Exception {
		CompetitionMessage competition = new CompetitionMessage();
		competition.yourTurn.add(challenger("100002", "Sam Sprint", 350, 900, Rank.SECOND));
		cacheCompetition(competition);
		restart();
		section(R.id.yourTurn).getChildAt(0).performClick();
		assertTrue(menu.trialDialog.isShowing());
		assertEquals("100002", GameActivity.levelResult.description);
		assertEquals(350, GameActivity.bestLevelScore);
		assertEquals(R.drawable.compete_match_2nd_try, background(menu.trialDialog.findViewById(R.id.trial)));

		menu.trialDialog.findViewById(R.id.startButton).performClick();
		assertFalse(menu.trialDialog.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hud).getVisibility());
	}

	@Test
	public void completedScreenAfterATrialComparesBothScoresAndATieLoses() {
		GameActivity.levelResult = challenger("100002", "Sam Sprint", 0, 500, Rank.FIRST);
		GameActivity.bonusState = Rank.FIRST;
		finishRun(500);
		assertTrue(menu.completedDialog.isShowing());
		assertEquals("500", ((TextView)menu.completedDialog.findViewById(R.id.yourScore)).getText().toString());
		assertEquals("500", ((TextView)menu.completedDialog.findViewById(R.id.theirScore)).getText().toString());
		assertEquals("Sam Sprint", ((TextView)menu.completedDialog.findViewById(R.id.theirName)).getText().toString());
		assertEquals(R.drawable.results_screen_better_luck_header, background(menu.completedDialog.findViewById(R.id.completedHeader)));
		assertEquals(R.drawable.results_screen_okay_button, background(menu.completedDialog.findViewById(R.id.okButton)));

		menu.completedDialog.findViewById(R.id.okButton).performClick();
		assertTrue(menu.getCompeteShown());
		finishRun(700);
		assertEquals("700", ((TextView)menu.completedDialog.findViewById(R.id.yourScore)).getText().toString());
		assertEquals(R.drawable.results_screen_success_header, background(menu.completedDialog.findViewById(R.id.completedHeader)));
		assertEquals(R.drawable.results_screen_woot_button, background(menu.completedDialog.findViewById(R.id.okButton)));
	}

	@Test
	public void leaderboardListsRecordedScoresAndARowTapStartsOrOpensAChallenge() throws Exception {
		sendScore("100002", "Sam Sprint", 900);
		sendScore("100003", "Kim Dash", 400);
		CompetitionMessage competition = new CompetitionMessage();
		competition.receivedChallenges.add(challenger("100002", "Sam Sprint", 0, 900, Rank.FIRST));
		cacheCompetition(competition);
		restart();
		activity.findViewById(R.id.menuLeaderboardButton).performClick();
		ListView list = (ListView)activity.findViewById(R.id.leaderboard);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("2", text(second, R.id.rank));
		assertEquals("Kim Dash", text(second, R.id.playerName));
		assertEquals("400", text(second, R.id.highScore));

		list.performItemClick(second, 1, 1);
		assertTrue(menu.trialDialog.isShowing());
		assertEquals("100003", GameActivity.levelResult.description);
		assertEquals(Rank.FIRST, GameActivity.bonusState);

		menu.trialDialog.dismiss();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertSame(menu.competition.receivedChallenges.get(0), GameActivity.levelResult);
	}

	@Test
	public void inviteOpensTheFriendsRequest() {
		activity.findViewById(R.id.invite).performClick();
		assertEquals("apprequests", Facebook.lastDialog);
		assertTrue(Facebook.lastDialogParameters.getString("message").startsWith("You've been challenged"));
	}

	@Test
	public void youArePromptAfterARunOpensTheLeaderboard() throws Exception {
		sendScore("100002", "Sam Sprint", 900);
		finishRun(300);
		waitFor(() -> menu.promptDialog.isShowing());
		((AlertDialog)menu.promptDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.getLeaderboardShown());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.getLeaderboardShown());
	}

	@Test
	public void competitionRowsShowRankAndStatus() {
		CompetitionMessage competition = new CompetitionMessage();
		competition.leaderboardPosition = 7;
		competition.yourTurn.add(challenger("1", "A", 0, 0, Rank.THIRD));
		competition.theirTurn.add(challenger("2", "B", 450, 0, Rank.SECOND));
		competition.runners.add(challenger("3", "C", 300, 800, Rank.FIRST));
		competition.runners.add(challenger("4", "D", 800, 300, Rank.FIRST));
		menu.updateCompetition(competition);
		assertEquals("#7", ((TextView)activity.findViewById(R.id.leaderboardPosition)).getText().toString());
		assertEquals(View.GONE, section(R.id.yourTurn).getChildAt(0).findViewById(R.id.score).getVisibility());
		View theirs = section(R.id.theirTurn).getChildAt(0);
		assertEquals("450", text(theirs, R.id.score));
		assertEquals(View.INVISIBLE, theirs.findViewById(R.id.arrow).getVisibility());
		View lost = section(R.id.runners).getChildAt(0);
		assertEquals("your score: 300", text(lost, R.id.yourScore));
		assertEquals(R.drawable.list_score_bubble_lose, background(lost.findViewById(R.id.yourScore)));
		assertEquals(R.drawable.lost_text, background(lost.findViewById(R.id.winLost)));
		assertNull(section(R.id.runners).getChildAt(1).findViewById(R.id.winLost).getBackground());

		section(R.id.yourTurn).getChildAt(0).performClick();
		assertEquals(R.drawable.compete_match_3rd_try, background(menu.trialDialog.findViewById(R.id.trial)));
	}

	@Test
	public void leaderboardOffersNoChallengeToThePlayerOrToOneAlreadyChallenged() throws Exception {
		GameActivity.facebookId = "100001";
		CompetitionMessage competition = new CompetitionMessage();
		competition.sentChallenges.add(challenger("100002", "Sam Sprint", 0, 0, Rank.FIRST));
		menu.updateCompetition(competition);
		sendScore("100002", "Sam Sprint", 600);
		sendScore("100003", "Kim Dash", 500);
		finishRun(700); // the player's own run sends its score
		waitFor(() -> scores() == 3);
		menu.showLeaderboard(Screen.MAIN_MENU);
		ListView list = (ListView)activity.findViewById(R.id.leaderboard);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		int[] expected = { View.INVISIBLE, View.INVISIBLE, View.VISIBLE };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i], list.getAdapter().getView(i, null, list).findViewById(R.id.challenge).getVisibility());
		}
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(menu.trialDialog.isShowing());
	}

	@Test
	public void corruptCacheFilesAreDeletedAtStart() throws Exception {
		for (String name : new String[] { "competitionCache", "leaderboardCache" }) {
			FileOutputStream file = activity.openFileOutput(name, 0);
			file.write(new byte[] { 11, 0, 0, 0, 'C', 'h', 'a', 'l', 'l' });
			file.close();
		}
		restart();
		assertFalse(new File(activity.getFilesDir(), "competitionCache").exists());
		assertFalse(new File(activity.getFilesDir(), "leaderboardCache").exists());
		assertEquals(View.GONE, section(R.id.yourTurn).getVisibility());
	}

	@Test
	public void emptyAnswersHideStaleSectionsAndListNothing() throws Exception {
		loggedIn();
		CompetitionMessage competition = new CompetitionMessage();
		competition.leaderboardPosition = 3;
		competition.runners.add(challenger("100002", "Sam Sprint", 0, 0, Rank.FIRST));
		menu.updateCompetition(competition);
		Facebook.friends = "[]";
		activity.findViewById(R.id.competeButton).performClick();
		waitFor(() -> section(R.id.runners).getVisibility() == View.GONE);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.leaderboardPosition).getVisibility());

		menu.showLeaderboard(Screen.COMPETE_MENU);
		ListView list = (ListView)activity.findViewById(R.id.leaderboard);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
	}
}
