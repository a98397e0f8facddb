/*
 * Covers the mobile number screen and the install referrer. The country spinner sets the dialling
 * code, and the number's length and digits are checked before anything is sent. A number is
 * refused when the screen opened without a network. Screens.click settles the app's AsyncTasks and
 * main looper, so each toast and started screen is read after the app's work is done.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SMSVarificationActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theNumberIsCheckedForTheChosenCountryAndSentForItsCode() throws Exception {
		String user = Server.login(app);
		SMSVarificationActivity screen = Screens.open(SMSVarificationActivity.class, null);
		Spinner countries = (Spinner) screen.findViewById(R.id.spn_country);
		// Two countries; position 1 gives +33 and, later, the country name France.
		assertEquals(2, countries.getCount());
		countries.setSelection(1);
		Screens.settle();
		assertEquals("+33", ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());

		// Ten digits for a country that takes nine: refused with a toast, and no next screen
		// opens.
		Screens.type(screen, R.id.edt_mobile_varification, "6123456789");
		Screens.click(screen, R.id.rl_next_signupactivity);
		assertEquals("Please enter only 9 digit mobile number", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next());

		// Nine characters, but the backend takes digits only: refused, the screen stays
		Screens.type(screen, R.id.edt_mobile_varification, "61-234567");
		Screens.click(screen, R.id.rl_next_signupactivity);
		assertEquals("Please enter a valid mobile number", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next());

		// Nine digits only: accepted, and the next screen opens with the chosen country's name.
		Screens.type(screen, R.id.edt_mobile_varification, "612345678");
		Screens.click(screen, R.id.rl_next_signupactivity);
		Intent next = Screens.next();
		assertEquals(SelectCountryWithLanguageActivity.class.getName() + " France", next.getComponent().getClassName() + " "
				+ next.getStringExtra("selected_country"));
		// The code the backend sent by SMS is the one stored for the auto-verify
		assertEquals("200", Server.post("saveMobileNum", "userId", user, "Mobile", "612345678", "code",
				Preferences.getPreference(app, "random_number")).getString("code"));
	}

	@Test
	public void withoutTheCountryListTheNumberIsNotSent() {
		// The network is off only while the screen opens and is back on for the tap, so the
		// refusal below comes from what the open could not load.
		Screens.network(false);
		SMSVarificationActivity screen = Screens.open(SMSVarificationActivity.class, null);
		Screens.network(true);
		// Clears toasts from the offline open, so the one read below comes from the tap.
		ShadowToast.reset();
		Screens.type(screen, R.id.edt_mobile_varification, "9876543210");
		Screens.click(screen, R.id.rl_next_signupactivity);
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next());
	}

	/** Job 13: the install referrer is stored, then credited once to the referring user. */
	@Test
	public void theInstallReferrerIsCreditedOnceWhenTheNewUserVerifies() throws Exception {
		// nanoTime makes each run's emails new to the backend.
		String parentEmail = "parent" + System.nanoTime() + "@test.example";
		String parent = Server.user(parentEmail).getString("Id");
		// The broadcast is limited to the app's package and carries "ref" plus the parent's id as
		// the referrer.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "ref" + parent));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ref" + parent, Preferences.getPreference(app, "welnerio_referer_key"));
		// Stored, but not yet credited.
		assertFalse(Preferences.getPreference_boolean(app, "is_first_time_reffer"));

		GetStartedActivity start = Screens.open(GetStartedActivity.class, null);
		Screens.type(start, R.id.tv_email, "child" + System.nanoTime() + "@test.example");
		Screens.click(start, R.id.rl_get_started);
		// Opens the screen that signing up started, so the app's next step runs too.
		Screens.follow();
		assertTrue(Preferences.getPreference_boolean(app, "is_first_time_reffer"));
		assertEquals("25", Server.user(parentEmail).getString("share_sound_limit"));
	}
}
