/*
 * Collects the device location for a short time and saves each fix as preference strings. onCreate
 * registers one platform listener for both the GPS and network providers. When Google Play
 * services is available, it also connects a LocationClient that asks for high-accuracy updates;
 * without Play services the service stops itself. Each start command begins a one-second Handler
 * tick, and after GPS_PING_TOTAL_TIME ticks Task removes all updates and stops the service. Both
 * listeners write the same static latitude and longitude and the "current_latitude" and
 * "current_longitude" preferences.
 */
package com.welnerio.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.welnerio.preferences.Preferences;

public class GPSTracker extends Service
{

	private final String TAG = this.getClass().getSimpleName();

	// Flag for GPS status
	boolean isGPSEnabled = false;

	// Flag for network status
	boolean isNetworkEnabled = false;

	Location location; // Location
	/**
	 * Static, so the last fix can still be read after the service stops. The value is 0.0 until
	 * the first update arrives.
	 */
	public static double latitude; // Latitude
	public static double longitude; // Longitude

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000; // 1 second

	// Declaring a Location Manager
	protected LocationManager locationManager;

	/**
	 * The number of one-second ticks the window lasts. The first tick is posted one second after a
	 * start, and ticks at 1 to 10 seconds raise counter from 0 to 10. The tick at 11 seconds sees
	 * 10 and stops, so the service runs about 11 seconds.
	 */
	public static final int GPS_PING_TOTAL_TIME = 10;
	private int counter;
	private Handler serviceHandler;
	private Task myTask = new Task();

	@Override
	public void onCreate()
	{
		super.onCreate();
		getLocation();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// Each start command resets the counter and posts a fresh first tick one second later.
		counter = 0;
		serviceHandler = new Handler();
		serviceHandler.postDelayed(myTask, 1000);
		// Sticky, so after a kill the system may recreate the service. That makes onCreate
		// register the listeners again and restarts the tick window.
		return START_STICKY;
	}

	public Location getLocation()
	{
		try
		{
			locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

			// Request updates from the GPS provider
			if (locationManager != null)
			{
				// This call runs inside the try. If it throws, for example a SecurityException
				// without location permission, the network request and the Play services client
				// are skipped.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mMyLocationListener);
			}

			// Request updates from the network provider
			if (locationManager != null)
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mMyLocationListener);
			}
			// The fused client is used only when Play services reports SUCCESS. Its updates arrive
			// through mLocationConnectionCallbacks and mLocationListener.
			int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GPSTracker.this);
			if (resp == ConnectionResult.SUCCESS)
			{
				mLocationClient = new LocationClient(GPSTracker.this, mLocationConnectionCallbacks, mLocationConnectionFailedListener);
				mLocationClient.connect();
			}
			else
			{
				// Without Play services the platform listener is removed as well, so no location
				// source stays active.
				Intent mIntent = new Intent(this, GPSTracker.class);
				this.stopService(mIntent);
				if (locationManager != null)
				{
					locationManager.removeUpdates(mMyLocationListener);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return location;
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your app
	 * */
	public void stopUsingGPS()
	{
		// Both sources are removed. The LocationClient is only detached and disconnected while it
		// is connected, because removeLocationUpdates needs a connection.
		if (locationManager != null)
		{
			locationManager.removeUpdates(mMyLocationListener);
		}
		if (mLocationClient != null && mLocationClient.isConnected())
		{
			mLocationClient.removeLocationUpdates(mLocationListener);
			if (mLocationClient != null)
			{
				mLocationClient.disconnect();
			}
		}
	}

	/**
	 * Function to get latitude
	 * */
	public double getLatitude()
	{
		// Refreshes the static value from the location field when it is set; otherwise returns
		// whatever the listeners stored last.
		if (location != null)
		{
			latitude = location.getLatitude();
		}

		// return latitude
		return latitude;
	}

	/**
	 * Function to get longitude
	 * */
	public double getLongitude()
	{
		if (location != null)
		{
			longitude = location.getLongitude();
		}

		// return longitude
		return longitude;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopUsingGPS();
	}

	class Task implements Runnable
	{

		@Override
		public void run()
		{
			// Once counter reaches the limit, the pending tick is removed, every location source
			// is dropped and the service stops itself. Otherwise the tick posts itself again one
			// second later.
			if (counter >= GPS_PING_TOTAL_TIME)
			{
				if (serviceHandler != null)
				{
					serviceHandler.removeCallbacks(myTask);
				}
				stopUsingGPS();
				Intent mIntent = new Intent(GPSTracker.this, GPSTracker.class);
				GPSTracker.this.stopService(mIntent);
			}
			else
			{
				counter++;
				if (serviceHandler != null)
				{
					serviceHandler.postDelayed(this, 1000);
				}
			}
		}
	}

	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;

	GooglePlayServicesClient.ConnectionCallbacks mLocationConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks()
	{

		@Override
		public void onDisconnected()
		{
		}

		@Override
		public void onConnected(Bundle connectionHint)
		{
			// Updates are requested only after the client reports it is connected, using the same
			// one-second interval as the platform listener.
			if (mLocationClient != null && mLocationClient.isConnected())
			{
				mLocationRequest = LocationRequest.create();
				mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				mLocationRequest.setInterval(MIN_TIME_BW_UPDATES);
				mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
			}
		}
	};

	GooglePlayServicesClient.OnConnectionFailedListener mLocationConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener()
	{

		@Override
		public void onConnectionFailed(ConnectionResult result)
		{
		}
	};

	/**
	 * Receives fused-client fixes and stores them exactly as mMyLocationListener does, so the last
	 * fix from either source wins.
	 */
	LocationListener mLocationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Preferences.setPreference(GPSTracker.this, "current_latitude", String.valueOf(latitude));
				Preferences.setPreference(GPSTracker.this, "current_longitude", String.valueOf(longitude));
			}
		}
	};

	/**
	 * A single listener is shared by the GPS and network providers, so whichever reports last sets
	 * the stored coordinates.
	 */
	android.location.LocationListener mMyLocationListener = new android.location.LocationListener()
	{

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Preferences.setPreference(GPSTracker.this, "current_latitude", String.valueOf(latitude));
				Preferences.setPreference(GPSTracker.this, "current_longitude", String.valueOf(longitude));
			}
		}
	};

}
