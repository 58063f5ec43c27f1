/*
 * Checks the settings activity under Robolectric: which rows it lists and in what order, the
 * defaults it writes to the preferences file the engine reads, what tapping each link row starts,
 * and how an ImagePreference row places its icon and title. Each test works on the activity held
 * in screen. The helpers add, tap and row act on that activity, and Host supplies the row-tapping
 * and dialog-choosing steps that Launch also uses.
 */
package obbedor.livewallpaper.holiday02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigureWallpaperTest {
	/**
	 * JUnit creates a new instance for every test method, so each test builds its own activity and
	 * no row added by add() carries over to another test.
	 */
	private final ConfigureWallpaper screen = Robolectric.setupActivity(ConfigureWallpaper.class);

	@Test
	public void showsTheSettingsOfRateSettingsInTheWallpapersFile() {
		// The root adapter yields rows in on-screen order, so the array comparison checks both
		// which keys exist and their sequence.
		ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
		String[] keys = new String[rows.getCount()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = ((Preference) rows.getItem(i)).getKey();
		}
		assertArrayEquals(new String[]{"setting_set", "touch_enabled", "random_enabled",
				"visit_text", "getmore_text", "facebook_text", "promo_text"}, keys);
		ListPreference set = (ListPreference) screen.findPreference("setting_set");
		assertArrayEquals(new CharSequence[]{"1", "2", "3"}, set.getEntryValues());
		assertEquals(3, set.getEntries().length);
		assertTrue(((CheckBoxPreference) screen.findPreference("touch_enabled")).isChecked());
		assertTrue(((CheckBoxPreference) screen.findPreference("random_enabled")).isChecked());
		// Reading "1" from the file named by LiveWallpaper.SHARED_PREFS_NAME shows that the list's
		// default was written to the same file that Host.prefs() gives the engine.
		assertEquals("1", screen.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0)
				.getString("setting_set", null));
	}

	@Test
	public void setChosenOnTheScreenSwitchesTheRunningEngine() throws Exception {
		// The engine is shown and has drawn two set-one frames before the choice, so the switch
		// reaches an engine that is already animating.
		Host host = new Host();
		host.run(10);
		// Item 1 is the second entry, whose value is "2". The next 5 ms step therefore draws the
		// new set's first drawable.
		Host.choose(screen, "setting_set", 1);
		assertEquals(2, host.service.current_set);
		assertEquals(Arrays.asList("litenotice02"), host.run(5));
		host.stop();
	}

	@Test
	public void linkRowsOpenTheirPagesAndTheShareChooser() {
		// Besides returning the intent, tap() fails the test if a row starts more than one
		// activity.
		assertEquals("http://www.sampledesigns.example/", tap("visit_text").getDataString());
		assertEquals("http://www.sampledesigns.example/?p=2479", tap("promo_text").getDataString());
		assertEquals("http://touch.facebook.com/?w2m#/profile.php?id=100000000000000",
				tap("facebook_text").getDataString());
		// This row opens no page itself: it wraps a text/plain SEND intent in a chooser, so the
		// subject has to be read from the inner intent under EXTRA_INTENT.
		Intent chooser = tap("getmore_text");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Awesome Live Wallpapers from SampleDesigns.example",
				send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void imageRowShowsItsIconLeftOfALargerTitle() {
		// The title is the layout's first child and the icon its last child.
		RelativeLayout row = row("visit_text");
		TextView title = (TextView) row.getChildAt(0);
		assertEquals("Visit our site", title.getText().toString());
		assertEquals(20f, title.getTextSize(), 0.01f);
		ImageView icon = (ImageView) row.getChildAt(row.getChildCount() - 1);
		assertEquals(R.drawable.obbedor_logo02, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The title's left margin is the icon width plus 20: 32 + 20 = 52 for the XML image.
		assertEquals(32 + 20, ((RelativeLayout.LayoutParams) title.getLayoutParams()).leftMargin);
	}

	@Test
	public void bitmapGivenBySetBitmapWinsOverTheXmlImage() {
		// With a 10 by 10 bitmap the margin becomes 10 + 20 = 30, which shows the width used for
		// the layout comes from the bitmap, not from the XML drawable.
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		((ImagePreference) screen.findPreference("visit_text")).setBitmap(bitmap);
		RelativeLayout row = row("visit_text");
		ImageView icon = (ImageView) row.getChildAt(row.getChildCount() - 1);
		assertSame(bitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		assertEquals(10 + 20, ((RelativeLayout.LayoutParams) row.getChildAt(0).getLayoutParams()).leftMargin);
	}

	@Test
	public void tapOpensTheXmlUrlInAppModeTheFixedPageInFacebookModeAndNothingInternally() {
		// Builds three rows from attribute sets: mode "0" with a url, mode "1" with no url, and
		// one with neither.
		add(Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "app")
				.addAttribute(R.attr.mode, "0").addAttribute(R.attr.url, "http://app.example/").build());
		add(Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "facebook")
				.addAttribute(R.attr.mode, "1").build());
		add(Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "internal").build());
		assertEquals("http://app.example/", tap("app").getDataString());
		// Mode "1" opens a fixed page and needs no url attribute.
		assertEquals("http://touch.facebook.com/?w2m#!/SampleDesigns", tap("facebook").getDataString());
		// A row without a mode starts no activity, so tap returns null.
		assertNull(tap("internal"));
	}

	@Test
	public void xmlDefaultValueIsClampedRoundedToTheStepAndPersisted() {
		// Each pair is the XML default and the value expected in storage. Values are rounded to
		// the nearest multiple of 5 (47 to 45, 48 to 50) and clamped to 0..100 (130 to 100, -5 to
		// 0).
		int[][] cases = {{47, 45}, {48, 50}, {130, 100}, {-5, 0}};
		for (int[] c : cases) {
			// A distinct key per case means each row writes its own default instead of finding a
			// value stored by an earlier case.
			String key = "level" + c[0];
			add(Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key)
					.addAttribute(android.R.attr.defaultValue, String.valueOf(c[0])).build());
			// The fallback -1 separates "nothing written" from the expected 0 of the last case.
			assertEquals(c[1], screen.getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, 0)
					.getInt(key, -1));
		}
	}

	private void add(AttributeSet attrs) {
		screen.getPreferenceScreen().addPreference(new ImagePreference(screen, attrs));
		// Idling the main looper lets any work the new row posted finish before the test reads the
		// preferences or taps the row.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row with this key on the screen; returns the one activity it started, if any. */
	private Intent tap(String key) {
		Host.tapRow(screen, key);
		Intent started = shadowOf(screen).getNextStartedActivity();
		// A second, empty poll makes sure the tap started exactly one activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
		return started;
	}

	private RelativeLayout row(String key) {
		// Passing a null convertView makes the row build a fresh view from its current state, so a
		// bitmap set just before this call is shown.
		ViewGroup view = (ViewGroup) screen.findPreference(key).getView(null, screen.getListView());
		return (RelativeLayout) view.getChildAt(0);
	}
}
