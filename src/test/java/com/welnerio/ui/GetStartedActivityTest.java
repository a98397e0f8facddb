/*
 * Tests the email and Facebook login screen and the push messages it shows. setUp resets the app
 * process and signs out of the Facebook test account. login() opens the screen, types an address,
 * taps get started and returns the short class name of whatever screen starts next, or null if
 * none starts. The backend's state decides where a login leads. A new user goes to SMS
 * verification. A user whose mobile number is verified and whose languages are saved goes to
 * language selection, with those languages restored locally. push() opens the screen with the
 * extras of a notification, to check how each pushType is shown.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velfie.R;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetStartedActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The nanoTime suffix gives every run an address the backend has not seen, so login always
	 * creates a new user.
	 */
	private final String email = "get" + System.nanoTime() + "@test.example";

	@Before
	public void setUp() {
		Server.newProcess();
		LoginManager.setTestAccount(null, null, null);
	}

	private String login(String typed) {
		GetStartedActivity screen = Screens.open(GetStartedActivity.class, null);
		Screens.type(screen, R.id.tv_email, typed);
		Screens.click(screen, R.id.rl_get_started);
		Intent next = Screens.next();
		// null means the login was refused and no screen started.
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void aNewUserIsLoggedInAndSentToVerifyTheMobileNumber() {
		// The device's push token and location, as its registration and GPSTracker store them
		Preferences.setPreference(app, PrefEntity.GCM_TOKEN, "push-token");
		Preferences.setPreference(app, "current_latitude", "12.97");
		Preferences.setPreference(app, "current_longitude", "77.59");
		assertEquals("com.welnerio.ui.SMSVarificationActivity", login(email));
		assertEquals("push-token 12.97;77.59", Preferences.getPreference(app, PrefEntity.GCM_TOKEN) + " "
				+ Preferences.getPreference(app, "current_latitude") + ";" + Preferences.getPreference(app, "current_longitude"));
		String id = Preferences.getPreference(app, "user_id");
		assertTrue(id.matches("\\d+"));
		// A new user's name is the part of the address before "@", and the share limit comes back
		// as 20.
		assertEquals(email + " " + email.split("@")[0] + " 20", Preferences.getPreference(app, "user_email") + " "
				+ Preferences.getPreference(app, "user_name") + " " + Preferences.getPreference_int(app, "share_sound_limit"));
		// The invite link ends with the user's own id as the referrer, e.g. "&referrer=ref42" for
		// id 42.
		assertTrue(Preferences.getPreference(app, "invite_message").endsWith("&referrer=ref" + id));
		assertEquals("http://files.example/images/home_banner.png", Preferences.getPreference(app, "invite_uri"));
	}

	@Test
	public void aVerifiedUserGetsTheirLanguagesBackAndGoesOn() throws Exception {
		// The backend work is done first: create the user, verify a mobile number with the code
		// the backend returns, and save languages 1 and 2.
		String id = Server.user(email).getString("Id");
		String code = Server.post("smsverf", "userId", id, "Mobile", "9876543210", "Country", "India")
				.getJSONObject("mobile_info").getString("sms_code");
		Server.post("saveMobileNum", "userId", id, "Mobile", "9876543210", "code", code);
		Server.post("addLan_country", "userId", id, "RelationIds", "1,2");

		assertEquals("com.welnerio.ui.SelectCountryWithLanguageActivity", login(email));
		assertEquals("[English, Hindi]", new AddLanguageDatabase(app).getLanguageName().toString());
		assertEquals(id, Preferences.getPreference(app, "user_id"));
	}

	@Test
	public void anEmptyOrMalformedEmailIsRefused() {
		// A blank address shows a toast. A malformed address is also refused, and neither stores a
		// user id.
		assertNull(login(" "));
		assertEquals("please choose your email !", ShadowToast.getTextOfLatestToast());
		assertNull(login("not-an-email"));
		assertEquals("", Preferences.getPreference(app, "user_id"));
	}

	@Test
	public void facebookRegistersTheSignedInAccountAndWithNoneNothingHappens() throws Exception {
		Activity screen = Screens.open(GetStartedActivity.class, null);
		// With no signed-in account, the tap does nothing: no screen and no user id.
		Screens.click(screen, R.id.ll_login_with_facebook);
		assertNull(Screens.next());
		assertEquals("", Preferences.getPreference(app, "user_id"));

		LoginManager.setTestAccount("fb" + System.nanoTime(), "Asha Rao", email);
		Screens.click(screen, R.id.ll_login_with_facebook);
		assertEquals(SMSVarificationActivity.class.getName(), Screens.next().getComponent().getClassName());
		assertEquals(email + " Asha Rao", Preferences.getPreference(app, "user_email") + " " + Preferences.getPreference(app, "user_name"));
		// Logging in again with the same address returns code 200 and the stored id, which shows
		// the Facebook login created the backend account.
		JSONObject again = Server.post("login", "UserName", email);
		assertEquals("200 " + Preferences.getPreference(app, "user_id"), again.getString("code") + " " + again.getString("id"));
	}

	private Activity push(String type, String content) {
		Intent intent = new Intent(app, GetStartedActivity.class);
		intent.putExtra("title", "News").putExtra("alert", "Look").putExtra("content", content).putExtra("pushType", type);
		return Screens.open(GetStartedActivity.class, intent);
	}

	@Test
	public void eachPushTypeIsShown() throws Exception {
		push("youtube", "velfie-welcome");
		// Screens.follow opens the started player activity, whose view shows the video id it was
		// given.
		PlayerViewDemoActivity player = (PlayerViewDemoActivity) Screens.follow();
		View youTube = ((ViewGroup) player.findViewById(R.id.youtubeplayerview)).getChildAt(0);
		assertEquals("YouTube video velfie-welcome", ((TextView) youTube).getText().toString());

		push("openUrl", "www.app-site.example/offer");
		Intent browser = Screens.next();
		assertEquals(Intent.ACTION_VIEW + " http://www.app-site.example/offer", browser.getAction() + " " + browser.getData());

		// types and views are parallel arrays: each push type must show a dialog in which its own
		// view is visible.
		String[] types = { "text", "image", "video", "html" };
		int[] views = { R.id.tv_notification_text, R.id.img_notification, R.id.video_notification, R.id.web_notification };
		for (int i = 0; i < types.length; i++) {
			push(types[i], "http://files.example/images/home_banner.png");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(types[i], dialog.isShowing());
			assertEquals(types[i], View.VISIBLE, dialog.findViewById(views[i]).getVisibility());
		}
		// A message with no type opens the screen and shows nothing of it
		assertFalse(push(null, "Hello").isFinishing());
		assertNull(Screens.next());
	}
}
