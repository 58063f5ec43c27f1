/*
 * Builds the wallpaper's settings screen from the rate_settings XML and stores its values in the
 * same shared-preferences file that LiveWallpaper's engine reads, so changes made here reach the
 * running wallpaper. onCreate inflates the preferences and then attaches click handlers to four of
 * them: three open a web page through an ACTION_VIEW intent, and one opens a share chooser holding
 * a prewritten message. The activity registers itself as a preference listener when created and
 * unregisters in onDestroy, so the two calls must stay paired.
 */
package obbedor.livewallpaper.holiday02;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ConfigureWallpaper extends PreferenceActivity
		implements
			SharedPreferences.OnSharedPreferenceChangeListener {
	Preference amazon_text;
	Preference getmore_text;
	Preference facebook_text;
	Preference visit_text;
	Preference reset_calibration;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The file name has to be set before addPreferencesFromResource, because the inflated
		// preferences bind to whichever file is current at that point and would otherwise write to
		// the activity's default file.
		getPreferenceManager().setSharedPreferencesName(
				LiveWallpaper.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.rate_settings);
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// findPreference returns null when a key is missing from rate_settings, so every key
		// looked up here must exist there or the setOnPreferenceClickListener calls below will
		// throw.
		visit_text = findPreference("visit_text");
		getmore_text = findPreference("getmore_text");
		facebook_text = findPreference("facebook_text");
		Preference promo_text = findPreference("promo_text");

		promo_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			// Returning true marks the click as handled, so the default preference click handling
			// is skipped.
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://www.sampledesigns.example/?p=2479";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		getmore_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startEmailGeneral();
				return true;
			}
		});
		facebook_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://touch.facebook.com/?w2m#/profile.php?id=100000000000000";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		visit_text.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				String url = "http://www.sampledesigns.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});

	}

	/**
	 * Builds a plain-text ACTION_SEND with an empty recipient, a subject and a body, and wraps it
	 * in a chooser so the user picks the app that sends it rather than a default being used.
	 */
	private void startEmailGeneral() {

		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[]{""});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Awesome Live Wallpapers from SampleDesigns.example");
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"Check out hundreds of awesome live wallpapers for Android at SampleDesigns.example! http://www.sampledesigns.example/");
		this.startActivity(Intent.createChooser(emailIntent,
				"Share SampleDesigns.example"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	@Override
	protected void onDestroy() {
		// Removes the listener registered in onCreate so the shared-preferences object keeps no
		// reference to this destroyed activity.
		getPreferenceManager()
				.getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
