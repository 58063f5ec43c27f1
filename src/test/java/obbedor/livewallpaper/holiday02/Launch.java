/*
 * Runs the wallpaper and its settings screen in sequence and prints a trace instead of asserting
 * anything. The trace covers frames over time, a tap, each link row's intent, a set change with
 * its cross-fade, and then shutdown. ShadowLog is pointed at standard output first, so log lines
 * from the code under test appear between the printed sections. One Host serves the whole run, so
 * the set chosen on the screen reaches the same engine that drew the earlier frames.
 */
package obbedor.livewallpaper.holiday02;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the wallpaper and its settings screen the way the system would, under Robolectric, and
 * prints what they do: `mvn -q test -Dtest=Launch` (see README). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	private Host host;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		System.out.println("== wallpaper service created, engine shown ==");
		host = new Host();
		// 300 ms at 5 ms per step prints 60 frames.
		play(300);
		System.out.println("== tap ==");
		host.tap();
		play(500);

		System.out.println("== settings screen (picker opens ConfigureWallpaper) ==");
		ConfigureWallpaper screen = Robolectric.setupActivity(ConfigureWallpaper.class);
		PreferenceScreen rows = screen.getPreferenceScreen();
		for (int i = 0; i < rows.getPreferenceCount(); i++) {
			Preference row = rows.getPreference(i);
			System.out.println("row " + row.getKey() + ": " + row.getTitle());
		}
		for (String key : new String[]{"visit_text", "getmore_text", "facebook_text", "promo_text"}) {
			Host.tapRow(screen, key);
			Intent started = shadowOf(screen).getNextStartedActivity();
			// Only the chooser carries EXTRA_INTENT. A null here means the row opened a page
			// directly, and its URL is printed instead.
			Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("tap " + key + " -> " + started.getAction() + " "
					+ (send == null ? started.getDataString() : send.getAction() + " "
							+ send.getType() + " \"" + send.getStringExtra(Intent.EXTRA_SUBJECT) + "\""));
		}
		System.out.println("choose set 2 on the screen");
		Host.choose(screen, "setting_set", 1);
		// b_old holds the last frame of the previous set, which the new set fades in over.
		System.out.println("cross-fade from " + screen.getResources().getResourceEntryName(
				shadowOf(host.service.b_old).getCreatedFromResId()));
		play(40);

		System.out.println("== wallpaper hidden, service destroyed ==");
		host.stop();
	}

	/** Runs the engine and prints each frame drawn: its drawable and, while fading in, its alpha. */
	private void play(int ms) {
		StringBuilder line = new StringBuilder("frames:");
		for (int t = 0; t < ms; t += 5) {
			// fade_value is read before the step. If the step changes it, the frame is still
			// fading in, and the alpha it was drawn with is printed.
			int alpha = host.service.fade_value;
			// A line break every 30 ms puts six frames on each printed line.
			line.append(t % 30 == 0 ? "\n  " : "  ").append(host.run(5).get(0));
			if (host.service.fade_value != alpha) {
				line.append(" (alpha ").append(alpha).append(')');
			}
		}
		System.out.println(line);
		// Prints the pixel at (0, 0) of the bitmap last decoded for drawing.
		System.out.println("colour of the last frame: #"
				+ Integer.toHexString(host.service.b.getPixel(0, 0)));
	}
}
