package com.prirevik.promoter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirevik.promoter.network.AssetDownloader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AssetServer;
import stubs.GameHost;

@RunWith(RobolectricTestRunner.class)
public class PromoteActivityTest {
	private static final String GAME = "com.prirevik.bob.GameActivity";
	private static final String STORE = "https://play.example/details?id=";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AssetServer server;
	private String url;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new AssetServer(folder.getRoot());
		url = "http://127.0.0.1:" + server.start(0) + "/";
		System.setProperty("promoter.assets.url", url);
		System.setProperty("promoter.stats.url", url);
		for (String image : new String[] { "one.png", "two.png" }) {
			Files.copy(Paths.get("src/main/res/drawable/v_bobvsbear.png"), new File(folder.getRoot(), image).toPath());
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serveList(String... lines) throws Exception {
		String list = "image\tpackage\tactivity\tstore\ttagline\n" + String.join("\n", lines) + "\n";
		Files.write(new File(folder.getRoot(), "bob_images.txt").toPath(), list.getBytes("UTF-8"));
	}

	private ActivityController<PromoteActivity> launch() throws Exception {
		ActivityController<PromoteActivity> controller = Robolectric.buildActivity(PromoteActivity.class).setup();
		GameHost.runDownloads(app);
		return controller;
	}

	private PromoteActivity thirdLaunch() throws Exception {
		launch().destroy();
		launch().destroy();
		shadowOf(app).clearNextStartedActivities();
		return launch().get();
	}

	private String nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	private void install(ComponentName activity, IntentFilter filter) throws Exception {
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	@Test
	public void firstTwoLaunchesGoStraightToTheGame() throws Exception {
		serveList(url + "one.png\tcom.other.one\t.Main\t" + STORE + "one\tRun, Bob!");
		for (int i = 0; i < 2; i++) {
			ActivityController<PromoteActivity> controller = launch();
			assertEquals(GAME, nextStarted());
			assertTrue(controller.get().isFinishing());
			assertNull(controller.get().findViewById(R.id.gridView1));
			controller.destroy();
		}
		assertTrue(new File(AssetDownloader.getDownloadDirectory(), "one.png").exists());
	}

	@Test
	public void thirdLaunchShowsEachGameAndPlayStartsTheGame() throws Exception {
		serveList(url + "one.png\tcom.other.one\t.Main\t" + STORE + "one\tRun, Bob!",
				url + "two.png\tcom.other.two\t.Main\t" + STORE + "two\tBears ahead");
		PromoteActivity activity = thirdLaunch();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		String[] taglines = { "Run, Bob!", "Bears ahead" };
		for (int i = 0; i < taglines.length; i++) {
			LinearLayout tile = (LinearLayout) grid.getAdapter().getView(i, null, grid);
			assertNotNull(((ImageView) tile.getChildAt(0)).getDrawable());
			assertEquals(taglines[i], ((TextView) tile.getChildAt(1)).getText().toString());
		}

		activity.findViewById(R.id.button1).performClick();
		GameHost.runDownloads(app);
		assertEquals(GAME, nextStarted());
		assertTrue(server.getPings().get(0).contains("clickedGame=com.prirevik.bob&clickedPosition=-1&"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tapStartsAnInstalledGameElseOpensItsStorePage() throws Exception {
		serveList(url + "one.png\tcom.other.one\t.Main\t" + STORE + "one\tRun, Bob!",
				url + "two.png\tcom.other.two\t-\t" + STORE + "<cur_game>\t-");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addDataScheme("https");
		install(new ComponentName("com.example.browser", "com.example.browser.Browser"), web);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		install(new ComponentName("com.other.one", "com.other.one.Main"), main);
		shadowOf(app).checkActivities(true);
		PromoteActivity activity = thirdLaunch();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);

		grid.performItemClick(null, 0, 0);
		GameHost.runDownloads(app);
		assertEquals("com.other.one.Main", nextStarted());
		grid.performItemClick(null, 1, 0);
		GameHost.runDownloads(app);
		assertEquals(STORE + "com.prirevik.bob", nextStarted());
		assertTrue(server.getPings().get(0).contains("clickedGame=com.other.one&clickedPosition=0&"));
		assertTrue(server.getPings().get(1).contains("clickedGame=com.other.two&clickedPosition=1&"));
		assertEquals("", ((TextView) ((LinearLayout) grid.getAdapter().getView(1, null, grid)).getChildAt(1)).getText().toString());
	}

	@Test
	public void listMissingOrUnreadableStartsTheGame() throws Exception {
		ActivityController<PromoteActivity> controller = launch(); // no list served
		assertEquals(GAME, nextStarted());
		assertTrue(controller.get().isFinishing());
		controller.destroy();

		serveList(url + "one.png\tcom.other.one\t.Main"); // short line
		controller = launch();
		assertEquals(GAME, nextStarted());
		assertTrue(controller.get().isFinishing());
	}
}
