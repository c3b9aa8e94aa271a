// The README's start command: starts the game in Robolectric with the stand-ins of stubs/, plays
// the steps given in -Dplay and prints what the player would see after each one.
//   frames:N     draw N frames of 1/30 s        right:N / left:N   hold a touch N frames (jump / slide)
//   play         press Play on the menu          ring               put a stored life ring on
//   back         the back key                    until-end          frames until the run ends (max 60 s)
package stubs;

import android.view.KeyEvent;

import com.prirevik.bob.GameActivity;
import com.prirevik.bob.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	@Test
	public void play() {
		String script = System.getProperty("play", "play,frames:120,right:5,frames:60,left:10,until-end");
		GameHost host = GameHost.start();
		host.load();
		show("started", host);
		for (String step : script.split(",")) {
			String[] parts = step.trim().split(":");
			int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
			switch (parts[0]) {
			case "frames": host.frames(n); break;
			case "right": host.tap(true, n); break;
			case "left": host.tap(false, n); break;
			case "play": host.activity.findViewById(R.id.playButton).performClick(); host.frames(1); break;
			case "ring": host.activity.findViewById(R.id.rings).performClick(); host.frames(1); break;
			case "back":
				host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				host.frames(1);
				break;
			case "until-end":
				for (int i = 0; i < 1800 && host.running(); i++)
					host.frames(1);
				break;
			default: throw new IllegalArgumentException("unknown step " + step);
			}
			show(step, host);
		}
	}

	private static void show(String step, GameHost host) {
		System.out.println("[" + step + "] tutorial done=" + GameActivity.tutorialCompleted
				+ " life rings=" + GameActivity.lifeRings + " screen: " + String.join(" | ", host.screen()));
	}
}
