// Stand-in for Google Play Services' LocationClient (fused location), which no package registry
// serves: it hands on to Android's LocationManager and reports the device's last known location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private boolean mConnected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void disconnect() {
		mConnected = false;
		mCallbacks.onDisconnected();
	}

	/** Reports the newest last known location of the device's providers, if it has one. */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			Log.w("LocationClient", "no location permission", e);
		}
		if (best != null)
			listener.onLocationChanged(best);
	}

	public void removeLocationUpdates(LocationListener listener) {
	}
}
