/*
 * Exercises the settings section of the main activity: its version text, the web pages and video
 * quality screen its rows open, logout with its confirmation dialog, and adding a language through
 * the country-and-language screen. setUp builds WelnerioMainActivity and switches it to section 9.
 * section() idles the main looper so pending fragment transactions finish before the fragment in
 * R.id.container is looked up. click and started read from Robolectric's shadows, which hand out
 * each started activity or service only once, so every call drains what it reads.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velfie.R;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.fragment.AddNewLanguageFragment;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.Server;
import com.welnerio.service.VelfieAnalyticsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The controller is kept, not just the activity, so the last test can pause and resume the
	 * activity.
	 */
	private ActivityController<WelnerioMainActivity> main;
	private WelnerioMainActivity activity;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		Server.login(app);
		main = Robolectric.buildActivity(WelnerioMainActivity.class).setup();
		activity = main.get();
		// Section 9 is the settings fragment that every test here expects to find in
		// R.id.container.
		activity.replaceFragment(9);
	}

	private Fragment section() {
		// Without this idle, a fragment commit posted to the main looper would not have run yet,
		// and findFragmentById could return the previous fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private Intent click(int id) {
		section().getView().findViewById(id).performClick();
		// Returns null when the click started no activity. Tests use this to show that a dialog or
		// toast appeared instead.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The services the screens started, by class, the analytics ones run as Android would. */
	private List<Intent> started(Class<?> service) {
		List<Intent> found = new ArrayList<Intent>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so services of other classes read
		// here are lost to later calls.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (intent.getComponent().getClassName().equals(service.getName()))
				found.add(intent);
		// Only analytics intents are run through Server.run, so their events can be checked.
		// Intents of other service classes are just returned.
		if (service == VelfieAnalyticsService.class)
			for (Intent analytics : found)
				Server.run(VelfieAnalyticsService.class, analytics);
		return found;
	}

	@Test
	public void versionPagesAndVideoQuality() {
		assertEquals("Version : 1.0", ((TextView) section().getView().findViewById(R.id.tv_version)).getText().toString());
		List<String> screens = new ArrayList<String>();
		for (Intent analytics : started(VelfieAnalyticsService.class))
			screens.add(analytics.getStringExtra("analyticsScreen"));
		// The list is passed as the failure message, so a missing "Setting" shows which screen
		// names did arrive.
		assertTrue(screens.toString(), screens.contains("Setting"));

		int[] rows = { R.id.sendusfeedback, R.id.termofservice, R.id.privacypolicy, R.id.aboutus };
		String[] pages = { "Send us feedback http://helpdesk.example", "Terms of Service http://appsite.example/terms",
				"Privacy Policy http://appsite.example/privacy", "About Us http://apphome.example/" };
		// Each row's title and url are joined with a space and compared with pages[i], so rows and
		// pages must stay in the same order.
		for (int i = 0; i < rows.length; i++) {
			Intent page = click(rows[i]);
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(pages[i], page.getStringExtra("title") + " " + page.getStringExtra("url"));
		}
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("App42");
		// Only the last App42 log entry is checked. It belongs to the about-us row, which the loop
		// clicks last.
		assertTrue(events.get(events.size() - 1).msg.contains("\"SettingsAboutUs\":\"AboutUs\""));
		assertEquals(VideoQuality.class.getName(), click(R.id.videoquality).getComponent().getClassName());

		Screens.network(false);
		// While offline, the terms row starts no activity and shows the internet alert toast
		// instead.
		assertNull(click(R.id.termofservice));
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheUserAndOpensGetStarted() {
		Preferences.setPreference(app, "is_login", true);
		// Logout first asks for confirmation, so the click starts nothing.
		assertNull(click(R.id.logout));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog: the activity keeps running and is_login
		// stays true.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(Preferences.getPreference_boolean(app, "is_login"));

		click(R.id.logout);
		// The positive button ends the session. The activity opens GetStartedActivity and
		// finishes, the user id is cleared, and is_insert_into_database is set.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GetStartedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", Preferences.getPreference(app, "user_id"));
		assertFalse(Preferences.getPreference_boolean(app, "is_login"));
		assertTrue(Preferences.getPreference_boolean(app, "is_insert_into_database"));
	}

	private List<String> languages() {
		ListView list = (ListView) section().getView().findViewById(R.id.listview_add_language);
		// populateItems lays out the ListView's rows so getChildAt can reach them. Without it the
		// child count would be zero.
		shadowOf(list).populateItems();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_row_fragment_lang)).getText().toString());
		return shown;
	}

	@Test
	public void addingALanguageImportsItsSounds() throws Exception {
		// As login stores the user's language (GetStartedActivity)
		ContentValues english = new ContentValues();
		// This row is shown in the list as "english (India)", built from language_name and
		// country_name.
		english.put("country_id", "1");
		english.put("country_name", "India");
		english.put("language_id", "1");
		english.put("relation_id", "1");
		english.put("language_name", "english");
		new AddLanguageDatabase(app).InsertIntoOfferListDB(english, "1");
		click(R.id.ll_add_language);
		assertTrue(section() instanceof AddNewLanguageFragment);
		assertEquals("[english (India)]", languages().toString());

		shadowOf(activity).clickMenuItem(R.id.add_language_menu);
		Intent add = shadowOf(activity).getNextStartedActivity();
		final SelectCountryWithLanguageActivity choose = Robolectric.buildActivity(SelectCountryWithLanguageActivity.class, add)
				.setup().get();
		final ListView offered = (ListView) choose.findViewById(R.id.listview_language);
		// The offered languages load asynchronously, so the test waits until the adapter holds
		// exactly two.
		Server.until(() -> offered.getAdapter() != null && offered.getAdapter().getCount() == 2);
		// Rows must be laid out before getChildAt can reach the CheckBox in row 0.
		shadowOf(offered).populateItems();
		// English comes ticked; untick it: no language is refused, then tick Hindi
		((CheckBox) offered.getChildAt(0).findViewById(R.id.chk_language)).performClick();
		choose.findViewById(R.id.rl_enter_next_screen).performClick();
		// With English unticked nothing is selected, so Next is refused with a toast and the
		// screen stays open.
		assertEquals("Please select language.", ShadowToast.getTextOfLatestToast());
		// The rows are laid out again before row 1 is reached, since the list may have changed
		// after the click.
		shadowOf(offered).populateItems();
		((CheckBox) offered.getChildAt(1).findViewById(R.id.chk_language)).performClick();
		choose.findViewById(R.id.rl_enter_next_screen).performClick();
		// The screen finishing shows that the save went through.
		Server.until(() -> choose.isFinishing());

		Intent load = started(AddDatabaseIntoBgService.class).get(0);
		// Only the newly ticked language is sent for import, not the one already stored.
		assertEquals("[hindi]", load.getStringArrayListExtra("relationID").toString());
		Server.run(AddDatabaseIntoBgService.class, load);
		// After the import runs, catalogue reports the sound ids now in MySoundDatabase.
		assertEquals("[103, 105, 108]", Server.catalogue(new MySoundDatabase(app).getAllSounds()).toString());

		// Pausing and resuming the activity makes the section show its list again, now with both
		// languages.
		main.pause().resume();
		assertEquals("[english (India), hindi (India)]", languages().toString());
	}
}
