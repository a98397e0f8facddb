/*
 * Runs the two analytics services on an intent, then asks the backend how many events it holds for
 * the same key. The test's own query post counts as one event, so a count of 2 means the service's
 * report arrived and 1 means it did not.
 */
package com.welnerio.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.welnerio.ui.Screens;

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
	public void aVelfieActionReachesAddVideo() throws Exception {
		// A nanoTime id means the server has no events for this sound before the run.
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

		// With the network reported down, the service sends nothing, which leaves only the query's
		// own event.
		Screens.network(false);
		assertEquals(1, reportScreen("render failed offline " + System.nanoTime()));
	}
}
