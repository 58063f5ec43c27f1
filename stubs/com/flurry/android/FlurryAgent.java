/*
 * Stand-in for the Flurry analytics SDK, whose remote service is not rebuilt here: it keeps the
 * three members that LiveWallpaper calls and writes what each was given to android.util.Log (tag
 * FlurryAgent), so a run shows the session start with its key, each event and the session end.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getName() + " key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
