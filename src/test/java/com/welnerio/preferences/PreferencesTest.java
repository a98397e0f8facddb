package com.welnerio.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void missingKeysReadAsEmptyFalseAndZero() {
		assertEquals("", Preferences.getPreference(context, PrefEntity.USER_ID));
		assertFalse(Preferences.getPreference_boolean(context, PrefEntity.IS_LOGIN));
		assertEquals(0, Preferences.getPreference_int(context, PrefEntity.SHARE_SOUND_LIMIT));
		assertEquals(0L, Preferences.getPreference_long(context, PrefEntity.CURRENT_TIME));
	}

	@Test
	public void logoutClearsEverything() {
		Preferences.setPreference(context, PrefEntity.USER_ID, "42");
		Preferences.setPreference(context, PrefEntity.IS_LOGIN, true);
		Preferences.setPreference_int(context, PrefEntity.TOTAL_SOUND_COUNTER, 3);
		assertTrue(Preferences.getPreference_boolean(context, PrefEntity.IS_LOGIN));

		Preferences.removePreference(context, PrefEntity.USER_ID);
		assertEquals("", Preferences.getPreference(context, PrefEntity.USER_ID));
		Preferences.removeAllPreference(context);
		assertFalse(Preferences.getPreference_boolean(context, PrefEntity.IS_LOGIN));
		assertEquals(0, Preferences.getPreference_int(context, PrefEntity.TOTAL_SOUND_COUNTER));
	}
}
