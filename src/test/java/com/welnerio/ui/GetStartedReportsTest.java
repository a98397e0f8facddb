/*
 * Checks that an email login reports the install to the backend only once. installReports() taps
 * get started, waits for and discards the next started activity, then drains every service the app
 * has started. It runs each InstallUninstallStatusService intent through Server and counts them.
 * The first login must report once and set is_pkg_update_server; a second tap on the same screen
 * must report nothing.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.InstallUninstallStatusService;
import com.welnerio.service.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What an email login hands on to other jobs: the install report (once) and the invite text and banner. */
@RunWith(RobolectricTestRunner.class)
public class GetStartedReportsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int installReports(GetStartedActivity start) throws Exception {
		start.findViewById(R.id.rl_get_started).performClick();
		Server.until(() -> shadowOf(start).peekNextStartedActivity() != null);
		// Taken off the queue so that the second call waits for a newly started activity, not the
		// old one.
		shadowOf(start).getNextStartedActivity();
		int reports = 0;
		Intent service;
		// Drains every queued service start; services other than the install report are skipped.
		while ((service = shadowOf(app).getNextStartedService()) != null)
			if (service.getComponent().getClassName().equals(InstallUninstallStatusService.class.getName())) {
				Server.run(InstallUninstallStatusService.class, service);
				reports++;
			}
		return reports;
	}

	@Test
	public void loginReportsTheInstallOnceAndKeepsTheInvite() throws Exception {
		GetStartedActivity start = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
		((TextView) start.findViewById(R.id.tv_email)).setText("rep" + System.nanoTime() + "@test.example");

		assertEquals(1, installReports(start));
		assertTrue(Preferences.getPreference_boolean(app, "is_pkg_update_server"));
		// The invite text arrives asynchronously, so the test polls until it is stored.
		Server.until(() -> !Preferences.getPreference(app, "invite_message").isEmpty());
		assertEquals("http://files.example/images/home_banner.png", Preferences.getPreference(app, "invite_uri"));

		assertEquals(0, installReports(start));
	}
}
