// Stand-in for Google Play Services' GooglePlayServicesClient callbacks, which no package
// registry serves; the location stand-in (LocationClient) calls them.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
