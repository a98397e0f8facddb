/*
 * Tests the path from SplashActivity to the first real screen. StartApp.launch() runs the whole
 * launch and returns the activity it ends on. That is GetStartedActivity for a new user, or
 * WelnerioMainActivity with the sound board fragment when is_login is set. updateDialog() sets the
 * installed versionName, opens the splash screen and expects a version dialog with no next screen.
 * The backend's latest and minimum versions then decide whether "remind later" is offered. Other
 * tests cover the offline toast, and how GPSTracker stores the device's location or zeros when
 * location is off.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welnerio.StartApp;
import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.GPSTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launch from SplashActivity, through the version check on the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aNewUserReachesGetStarted() throws Exception {
		assertEquals(GetStartedActivity.class, StartApp.launch().getClass());
	}

	@Test
	public void aLoggedInUserReachesTheSoundBoard() throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "is_login", true);
		Activity main = StartApp.launch();
		assertEquals(WelnerioMainActivity.class, main.getClass());
		// tvActionbarTitle is static, so it is read from the class rather than from the activity.
		assertEquals("Sound Board", WelnerioMainActivity.tvActionbarTitle.getText().toString());
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container) instanceof AANewListGridFragment);
	}

	/** The installed version (the device's part) is checked against the backend's latest and minimum. */
	private Dialog updateDialog(String installedVersion) {
		// The splash compares this versionName with the backend's versions before it decides where
		// to go.
		StartApp.installed().versionName = installedVersion;
		Screens.open(SplashActivity.class, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(Screens.next());
		return dialog;
	}

	@Test
	public void anOutdatedVersionAsksForTheUpdateAndRemindLaterGoesOn() {
		// 0.9.5 is out of date but still allowed, so "remind later" is shown and leads on to
		// GetStarted.
		Dialog dialog = updateDialog("0.9.5");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnDialogRemindLater).getVisibility());
		dialog.findViewById(R.id.btnDialogRemindLater).performClick();
		assertEquals(GetStartedActivity.class.getName(), Screens.next().getComponent().getClassName());
	}

	@Test
	public void aForcedUpdateOnlyOffersTheStore() {
		// 0.8 is below the allowed minimum: "remind later" is GONE and only the store button is
		// left.
		Dialog dialog = updateDialog("0.8");
		assertEquals(View.GONE, dialog.findViewById(R.id.btnDialogRemindLater).getVisibility());
		dialog.findViewById(R.id.btnDialogUpdateApp).performClick();
		Intent store = Screens.next();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=com.velfie", store.getAction() + " " + store.getData());
		// The store is the only screen started; the splash does not go on to the app.
		assertNull(Screens.next());
	}

	@Test
	public void offlineTheLaunchSaysSoAndGoesOn() {
		// With the network off, the splash skips the version check, shows the internet alert and
		// still moves on.
		Screens.network(false);
		StartApp.installed();
		Screens.open(SplashActivity.class, null);
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(GetStartedActivity.class.getName(), Screens.next().getComponent().getClassName());
	}

	@Test
	public void gpsTrackerStoresTheDevicesLocationAndWithoutLocationTheLaunchStoresZero() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.6139);
		here.setLongitude(77.209);
		here.setTime(System.currentTimeMillis());
		// A fresh GPS fix is the last known location the tracker finds.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		StartApp.installed();
		Screens.open(SplashActivity.class, null);
		// The splash only starts the service, so the test builds GPSTracker from that intent and
		// runs its start command itself.
		Robolectric.buildService(GPSTracker.class, Screens.service(GPSTracker.class)).create().startCommand(0, 1);
		assertEquals("28.6139;77.209", Preferences.getPreference(app, "current_latitude") + ";" + Preferences.getPreference(app, "current_longitude"));

		// With location off, the splash does not start GPSTracker and stores 0.0 for both
		// coordinates.
		shadowOf(lm).setLocationEnabled(false);
		Screens.open(SplashActivity.class, null);
		assertNull(Screens.service(GPSTracker.class));
		assertEquals("0.0;0.0", Preferences.getPreference(app, "current_latitude") + ";" + Preferences.getPreference(app, "current_longitude"));
	}
}
