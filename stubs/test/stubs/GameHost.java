// Stand-in for the device's GL thread and touch screen under Robolectric: starts the app as its
// launcher does (the promoter, then the GameActivity it starts) with the Market billing stand-in
// bound, gives libGDX the GL stand-in, draws frames of a given length, plays sound clips and sends touches to the game view.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.TextView;

import com.android.vending.billing.MarketStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.prirevik.bob.GameActivity;
import com.prirevik.bob.R;
import com.prirevik.promoter.network.AssetDownloader;
import com.rentavik.lib.ui.RentavikView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

public final class GameHost {
	public static final int WIDTH = 800, HEIGHT = 480;
	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final Activity promoter;
	private final AndroidGraphics graphics;
	private final GL10 gl;

	private GameHost() {
		new SharedLibraryLoader().load("gdx");
		if (Boolean.getBoolean("host.log"))
			org.robolectric.shadows.ShadowLog.stream = System.out;
		// the device's media player: every clip lasts ten minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// the device has been up for a minute
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		Application app = RuntimeEnvironment.getApplication();
		bindStore(app);
		// the launcher starts the activity of the manifest's MAIN/LAUNCHER; its downloader fetches the games
		// list (run here as Android would), and on that list's outcome the promoter starts the game
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		shadowOf(app).clearStartedServices();
		try {
			promoter = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			runDownloads(app);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = Robolectric.buildActivity(GameActivity.class, shadowOf(promoter).getNextStartedActivity());
		activity = controller.setup().get();
		graphics = (AndroidGraphics) activity.getGraphics();
		gl = (GL10) GlStandIn.create();
		Gdx.gl = Gdx.gl20 = (GL20) gl;
		graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
	}

	public static GameHost start() {
		return new GameHost();
	}

	/** Binds the Market app's billing service for the app: every purchase is answered unpaid unless a test sets it paid. */
	public static MarketStore bindStore(Application app) {
		MarketStore store = new MarketStore(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "MarketBillingService"), store);
		return store;
	}

	/** Runs each download the promoter has asked its AssetDownloader for, as the service would. */
	public static void runDownloads(Application app) throws ReflectiveOperationException {
		Method handle = AssetDownloader.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			handle.invoke(Robolectric.buildService(AssetDownloader.class, service).create().get(), service);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Draws one frame that lasts the given seconds, then runs what the frame posted to the UI. */
	public void frame(float seconds) {
		// the backend reads Robolectric's clock: the frame lasts as long as the clock is moved on
		ShadowLooper.idleMainLooper((long) (seconds * 1e6), TimeUnit.MICROSECONDS);
		Gdx.gl = Gdx.gl20 = (GL20) gl;
		graphics.onDrawFrame(gl);
		ShadowLooper.idleMainLooper();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++)
			frame(1 / 30f);
	}

	/** Frames until the GL side has loaded and told the Activity, or 30 s have passed. */
	public void load() {
		// assets load on libGDX's own thread: wait for it in real time, at most 30 s
		long end = System.currentTimeMillis() + 30000;
		while (!visible(R.id.menu) && System.currentTimeMillis() < end) {
			frames(1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public boolean visible(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A run is on while the HUD shows without the menu. */
	public boolean running() {
		return visible(R.id.hud) && !visible(R.id.menu);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		graphics.getView().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap held for the given frames on the right (jump) or left (slide) half. */
	public void tap(boolean right, int heldFrames) {
		float x = right ? WIDTH * 0.75f : WIDTH * 0.25f;
		touch(MotionEvent.ACTION_DOWN, x, HEIGHT / 2f);
		frames(heldFrames);
		touch(MotionEvent.ACTION_UP, x, HEIGHT / 2f);
		frames(1);
	}

	/** An ad banner shows over the game. */
	public boolean adShown() {
		RentavikView banner = find(activity.getWindow().getDecorView(), RentavikView.class);
		return banner != null && banner.getVisibility() == View.VISIBLE && banner.getChildCount() > 0;
	}

	/** The first view of the type in the tree, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		return type.cast(find(root, type::isInstance));
	}

	/** The first view in the tree that matches, or null. */
	public static View find(View root, Predicate<View> match) {
		if (match.test(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The dialogs that show, each once, in the order of their last show: the one on top last (Robolectric lists a dialog again each time it is shown). */
	public static List<Dialog> dialogs() {
		List<Dialog> out = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing()) {
				out.remove(dialog);
				out.add(dialog);
			}
		return out;
	}

	/** The window on top, which takes touches and keys: the dialog shown last, else the activity's. */
	public Window topWindow() {
		List<Dialog> shown = dialogs();
		return shown.isEmpty() ? activity.getWindow() : shown.get(shown.size() - 1).getWindow();
	}

	/** The text of every visible text view, on the given Activity and in the dialogs that show; a checkable view's with its state. */
	public static List<String> screen(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		for (Dialog dialog : dialogs())
			collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText() + (view instanceof Checkable ? ((Checkable) view).isChecked() ? ": on" : ": off" : ""));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}
}
