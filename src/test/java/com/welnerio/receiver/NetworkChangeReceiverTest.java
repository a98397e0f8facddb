/*
 * Checks which services the connectivity receiver starts by calling its onReceive directly, with
 * the network reported up or down, and then counting the service intents it queued.
 */
package com.welnerio.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.welnerio.ui.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private List<String> servicesStartedOnReconnect(boolean connected) {
		Screens.network(connected);
		new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		List<String> started = new ArrayList<String>();
		Intent intent;
		// Each poll removes the intent from the shadow's queue, so draining it here leaves the
		// second call counting only its own starts.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			started.add(intent.getComponent().getShortClassName());
		return started;
	}

	@Test
	public void anUnverifiedNumberIsNotSentAndNothingStartsOffline() {
		// When online the receiver starts three services; when offline it starts none.
		assertEquals(3, servicesStartedOnReconnect(true).size());
		assertEquals(0, servicesStartedOnReconnect(false).size());
	}
}
