/*
 * Drives the country-and-language list screen as the SMS verification step opens it, and the wheel
 * screen, checking what a tap on Next saves and which screen follows. The static helpers choose,
 * fromSms and tick are also used by VelfieTourActivityTest, which reaches its starting state
 * through the same clicks. Every test begins from Server.newProcess and a login, then reads the
 * logged-in email so the server's record for this account can be looked up later.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velfie.R;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Both country and language screens: the list (SelectCountryWithLanguageActivity) and the wheels. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryWithLanguageActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String email;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		Server.login(app);
		// Only the first test uses this email, passing it to Server.user to count the languages
		// the server stored.
		email = Preferences.getPreference(app, "user_email");
	}

	/** Opened as SMSVarificationActivity opens it; the screen selects the country half a second later. */
	static Activity choose(Intent intent) {
		Activity screen = Screens.open(SelectCountryWithLanguageActivity.class, intent);
		// Idling the main looper for a full second lets the screen's delayed country selection run
		// before any row is read. With a shorter idle the list would still be unselected.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Screens.settle();
		return screen;
	}

	static Intent fromSms(String country) {
		return new Intent().putExtra("from", "SMS").putExtra("selected_country", country);
	}

	static void tick(Activity screen, int row) {
		// The row is a child position in the ListView, so only rows already laid out can be
		// ticked. Row 1 is the second language shown.
		ListView languages = (ListView) screen.findViewById(R.id.listview_language);
		((CheckBox) languages.getChildAt(row).findViewById(R.id.chk_language)).performClick();
	}

	@Test
	public void theTickedLanguagesAreSavedOnBothSidesAndTheTourStarts() throws Exception {
		Activity screen = choose(fromSms("France"));
		// One tick leads to two saved languages, so one language must already be ticked. The
		// server's LanguageInfo is expected to hold the same two entries.
		tick(screen, 1);
		Screens.click(screen, R.id.rl_enter_next_screen);

		Intent tour = Screens.next();
		assertEquals(VelfieTourActivity.class.getName() + " France [french, english]", tour.getComponent().getClassName() + " "
				+ tour.getStringExtra("country") + " " + tour.getStringArrayListExtra("relationID"));
		assertEquals("[french, english]", new AddLanguageDatabase(app).getLanguageName().toString());
		assertEquals("France", Preferences.getPreference(app, "countryName"));
		assertTrue(Preferences.getPreference_boolean(app, "is_login"));
		assertEquals(2, Server.user(email).getJSONArray("LanguageInfo").length());
	}

	@Test
	public void afterARefusedSaveOnlyTheTicksOfTheNextTapGoOn() throws Exception {
		Activity screen = choose(fromSms("France"));
		tick(screen, 1);
		String user = Preferences.getPreference(app, "user_id");
		Preferences.setPreference(app, "user_id", ""); // a user the server doesn't know: the save is refused
		Screens.click(screen, R.id.rl_enter_next_screen);
		// A refused save starts no screen, so next() returns null.
		assertNull(Screens.next());

		Preferences.setPreference(app, "user_id", user);
		// Ticking row 1 a second time unticks it, so only the language that came ticked is saved.
		// This gives [french] and shows that ticks from the refused attempt do not carry over.
		tick(screen, 1);
		Screens.click(screen, R.id.rl_enter_next_screen);
		assertEquals("[french]", Screens.next().getStringArrayListExtra("relationID").toString());
	}

	@Test
	public void withoutTheCountryListNextAsksForALanguage() {
		// The network is off only while the screen opens, so the country list never loads. Turning
		// it back on before Next shows that the refusal comes from the empty selection and not
		// from being offline.
		Screens.network(false);
		Activity screen = choose(fromSms("France"));
		Screens.network(true);
		Screens.click(screen, R.id.rl_enter_next_screen);
		assertEquals("Please select language.", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next());
	}

	@Test
	public void theWheelScreenSavesTheLanguageOnTheWheelAndStartsTheTour() {
		// The wheel screen is opened without extras, and Enter saves whatever the wheels show.
		Activity screen = Screens.open(SelectCountryLanguageActivity.class, null);
		Screens.click(screen, R.id.rl_enter_next_screen);

		Intent tour = Screens.next();
		assertEquals(VelfieTourActivity.class.getName() + " [english]", tour.getComponent().getClassName() + " "
				+ tour.getStringArrayListExtra("relationID"));
		assertEquals("India", new AddLanguageDatabase(app).getAddLanguageData().get(0).getCountryLanguage());

		// Back from the tour, Enter again saves and goes on again
		Screens.click(screen, R.id.rl_enter_next_screen);
		assertEquals(VelfieTourActivity.class.getName(), Screens.next().getComponent().getClassName());
	}
}
