// Stand-in for the Google Analytics v4 Tracker (Google Play Services analytics): it keeps the
// screen name and logs each hit; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("GoogleAnalytics", mTrackingId + " screen=" + mScreenName + " hit=" + hit);
	}
}
