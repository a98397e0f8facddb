// Stand-in for the Facebook Android SDK's FacebookSdk (a sign-in service, not rebuilt here).
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	/**
	 * Only logs here; the SDK's reads the app id and starts up.
	 */
	public static void sdkInitialize(Context applicationContext) {
		Log.d("FacebookSdk", "Stand-in SDK initialised for " + applicationContext.getPackageName());
	}
}
