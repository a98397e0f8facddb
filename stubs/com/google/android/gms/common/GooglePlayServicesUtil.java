// Stand-in for Google Play Services' GooglePlayServicesUtil, which no package registry serves:
// the location stand-in hands on to Android's LocationManager, so it is always available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
