package com.welnerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String user;

	@Before
	public void setUp() throws Exception {
		user = Server.login(app);
	}

	@Test
	public void theVerifiedNumberIsSavedOnTheServer() throws Exception {
		JSONObject info = Server.post("smsverf", "userId", user, "Mobile", "9876543210", "Country", "India")
				.getJSONObject("mobile_info");
		// SMSVarificationActivity, then SimpleSmsReceiver once the SMS carried the code
		Preferences.setPreference(app, "random_number", info.getString("sms_code"));
		Preferences.setPreference(app, "user_mobile", "9876543210");
		Preferences.setPreference(app, PrefEntity.SMS_VARIFICATION_CODE, info.getString("sms_code"));
		Preferences.setPreference(app, PrefEntity.MOBILE_NUM_VARIFIED, "1");

		Server.run(SaveMobileNumberService.class, new Intent(app, SaveMobileNumberService.class));

		JSONObject me = Server.post("login", "UserName", Preferences.getPreference(app, "user_email")).getJSONObject("user_info");
		assertEquals("1 9876543210", me.getString("verified") + " " + me.getString("Mobile"));
	}

	@Test
	public void theInstallIsReportedOnce() {
		Server.run(InstallUninstallStatusService.class, new Intent(app, InstallUninstallStatusService.class));

		assertTrue(Preferences.getPreference_boolean(app, "is_pkg_update_server"));
	}

	@Test
	public void aVelfieActionReachesAddVideo() throws Exception {
		String sound = String.valueOf(System.nanoTime());
		Intent intent = new Intent(app, CreateVelfieStatusService.class);
		intent.putExtra("SoundID", sound);
		intent.putExtra("type", "share");
		intent.putExtra("appType", "WhatsApp");
		Server.run(CreateVelfieStatusService.class, intent);

		// The server counts the events of a sound and type: the service's and this one
		assertEquals(2, Server.post("addVideo", "soundRelationId", sound, "Type", "share").getInt("count"));
	}

	private int reportScreen(String exception) throws Exception {
		Intent intent = new Intent(app, BlackScreeAnalyticsService.class);
		intent.putExtra("exception", exception);
		Server.run(BlackScreeAnalyticsService.class, intent);
		return Server.post("screen", "exception", exception).getInt("count");
	}

	@Test
	public void aBlackScreenReachesScreenOnlyWhenOnline() throws Exception {
		assertEquals(2, reportScreen("render failed " + System.nanoTime()));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(1, reportScreen("render failed offline " + System.nanoTime()));
	}
}
