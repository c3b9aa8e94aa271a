// Stand-in helper shared by the ad network SDK stand-ins (com.google.ads, com.inmobi.androidsdk, com.jumptap.adtag,
// com.millennialmedia.android, com.prisadex.advertising): the static setting that says what each network's next ad
// does (load, fail, load then be clicked, or never answer), and the full-screen dialog their interstitials open in.
// No ad network is rebuilt. A test sets it with AdNetworks.set("admob", AdNetworks.FAIL); a run with the system
// property stubs.adnetwork.<network>=load|fail|click|silent (default load).
package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdNetworks {
	public static final String LOAD = "load";
	public static final String FAIL = "fail";
	public static final String CLICK = "click";
	public static final String SILENT = "silent";

	private static final Map<String, String> MODES = new ConcurrentHashMap<String, String>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private AdNetworks() {
	}

	public static void set(String network, String mode) {
		MODES.put(network, mode);
	}

	public static void reset() {
		MODES.clear();
	}

	public static String mode(String network) {
		String mode = MODES.get(network);
		return mode != null ? mode : System.getProperty("stubs.adnetwork." + network, LOAD);
	}

	/**
	 * Answers a request on the main thread as the network's setting says: loaded, failed, loaded and then the view
	 * (if any) tapped a second later, or nothing. Returns the posted answer, for cancel().
	 */
	public static Runnable answer(String network, final View view, final Runnable loaded, final Runnable failed) {
		final String mode = mode(network);
		Runnable answer = new Runnable() {
			public void run() {
				if (FAIL.equals(mode)) {
					failed.run();
				} else if (LOAD.equals(mode) || CLICK.equals(mode)) {
					loaded.run();
					if (CLICK.equals(mode) && view != null) {
						MAIN.postDelayed(new Runnable() {
							public void run() {
								tap(view);
							}
						}, 1000);
					}
				}
			}
		};
		MAIN.post(answer);
		return answer;
	}

	public static void cancel(Runnable answer) {
		if (answer != null) {
			MAIN.removeCallbacks(answer);
		}
	}

	/** A finger on the middle of the view: DOWN and UP sent from the window's root, so wrappers see it too. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(down);
		root.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** Opens the ad full screen over the activity; onDismiss runs when it is closed (back or dismiss()). */
	public static Dialog showFullScreen(Activity activity, View ad, final Runnable onDismiss) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
			public void onDismiss(android.content.DialogInterface d) {
				onDismiss.run();
			}
		});
		dialog.show();
		return dialog;
	}
}
