// Stand-in for MobileAppTracker's measurement client, which no package registry serves: it
// accepts session measurements and logs them; nothing is sent anywhere.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static MobileAppTracker sInstance;
	private final String mPackageName;

	private MobileAppTracker(Context context) {
		mPackageName = context.getPackageName();
	}

	public static synchronized MobileAppTracker init(Context context) {
		if (sInstance == null)
			sInstance = new MobileAppTracker(context);
		return sInstance;
	}

	public void measureSession() {
		Log.d("MobileAppTracker", "session " + mPackageName);
	}
}
