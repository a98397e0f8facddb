// Stand-in for the Facebook SDK's AppEventsLogger (analytics, not rebuilt here): accepts and logs.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	/**
	 * Only logs here; the SDK's sends an app activation event.
	 */
	public static void activateApp(Context context) {
		Log.d(TAG, "activateApp " + context.getClass().getSimpleName());
	}

	public static void deactivateApp(Context context) {
		Log.d(TAG, "deactivateApp " + context.getClass().getSimpleName());
	}
}
