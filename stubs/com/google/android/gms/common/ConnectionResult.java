// Stand-in for Google Play Services' ConnectionResult, which no package registry serves.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
