// The README's start command: starts the app from its launcher in Robolectric with the stand-ins of
// stubs/ (the game's server, the ad server with an image banner, the Market billing answering unpaid),
// plays the steps given in -Dplay and prints what the player would see after each one, and at the
// end what the game's server was sent.
//   frames:N     draw N frames of 1/30 s        right:N / left:N   hold a touch N frames (jump / slide)
//   click:ID     click the view with that id, in the dialog on top or else on the screen (playButton,
//                optionsButton...), or else the button there with that text (Ok, Yes, No Thanks...)
//   back         the back key, to the dialog on top, else the activity
//   until-end    frames until the run ends (max 60 s)
package stubs;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prirevik.bob.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	@Test
	public void play() throws Exception {
		String script = System.getProperty("play", "click:playButton,frames:240,right:5,frames:60,left:10,until-end");
		GameServer server = new GameServer(0);
		System.setProperty("bob.server", "127.0.0.1:" + server.start());
		AdServer ads = new AdServer("");
		ads.start("127.0.0.1", 80);
		ads.addCreative("image");
		try {
			GameHost host = GameHost.start();
			if (!host.promoter.isFinishing())
				System.out.println("[launcher] screen: " + String.join(" | ", GameHost.screen(host.promoter)));
			host.load();
			// the banner comes over the network in real time
			for (int i = 0; i < 200 && !host.adShown(); i++) {
				host.frames(1);
				Thread.sleep(25);
			}
			show("started", host);
			for (String step : script.split(",")) {
				String[] parts = step.trim().split(":");
				switch (parts[0]) {
				case "frames": host.frames(Integer.parseInt(parts[1])); break;
				case "right": host.tap(true, Integer.parseInt(parts[1])); break;
				case "left": host.tap(false, Integer.parseInt(parts[1])); break;
				case "click": click(host, parts[1]); host.frames(1); break;
				case "back":
					// the key goes to the window on top (its callback: the dialog, else the activity)
					Window.Callback top = host.topWindow().getCallback();
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
			Thread.sleep(500);
			host.frames(1);
			host.controller.pause().stop().destroy();
		} finally {
			server.stop();
			ads.stop();
		}
		StringBuilder sent = new StringBuilder();
		for (Object message : server.getReceived())
			sent.append(' ').append(((com.prirevik.grunt.translate.GruntMessage) message).getFullName());
		System.out.println("[server] received:" + sent);
		System.out.println("[ad server] received: " + ads.getHits());
	}

	private static void click(GameHost host, String name) {
		// a touch goes to the window on top
		View root = host.topWindow().getDecorView();
		int id = host.activity.getResources().getIdentifier(name, "id", host.activity.getPackageName());
		View view = root.findViewById(id);
		// a prompt's buttons have no id of the app: take the button with that text
		if (view == null)
			view = GameHost.find(root, v -> v instanceof Button && ((Button) v).getText().toString().equals(name));
		if (view == null)
			throw new IllegalArgumentException("nothing on screen with id or dialog button text " + name);
		view.performClick();
	}

	private static void show(String step, GameHost host) {
		System.out.println("[" + step + "] tutorial done=" + GameActivity.tutorialCompleted
				+ " life rings=" + GameActivity.lifeRings + " banner=" + host.adShown() + " screen: " + String.join(" | ", GameHost.screen(host.activity)));
	}
}
