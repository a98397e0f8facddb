package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.welnerio.StartApp;
import com.velfie.R;
import com.welnerio.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launch from SplashActivity, through the version check on the backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void aNewUserReachesGetStarted() throws Exception {
		assertEquals(GetStartedActivity.class, StartApp.launch().getClass());
	}

	@Test
	public void aLoggedInUserReachesTheSoundBoard() throws Exception {
		Preferences.setPreference(RuntimeEnvironment.getApplication(), "is_login", true);
		Activity main = StartApp.launch();
		assertEquals(WelnerioMainActivity.class, main.getClass());
		assertEquals("Sound Board", WelnerioMainActivity.tvActionbarTitle.getText().toString());
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.container) instanceof AANewListGridFragment);
	}
}
