/*
 * Fills in and submits the sign-up form, checking each validation toast, login for a new account,
 * refusal of an email already taken, Facebook sign-up without an email, and the terms link with
 * the WebViewActivity it opens. The user name is built from System.nanoTime, so each test instance
 * registers a name and email the server has not seen before. signUp types the five fields and taps
 * Next, leaving the caller to read the result from the toast and Screens.next().
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final String user = "sign" + System.nanoTime();

	private SignUpActivity signUp(String name, String userName, String email, String password, String age) {
		SignUpActivity form = Screens.open(SignUpActivity.class, null);
		Screens.type(form, R.id.edt_your_name, name);
		Screens.type(form, R.id.edt_user, userName);
		Screens.type(form, R.id.edt_email, email);
		Screens.type(form, R.id.edt_password, password);
		Screens.type(form, R.id.edt_age, age);
		Screens.click(form, R.id.rl_next_signupactivity);
		return form;
	}

	@Test
	public void eachFieldIsChecked() {
		// Each row holds name, user name, email, password and age, then the expected toast. Every
		// row breaks exactly one field of an otherwise valid form: a single space counts as an
		// empty user name, "ravi@" is an invalid email, and "00" is an invalid age.
		String[][] forms = { { "", user, user + "@test.example", "pw", "21", "Please enter your name." },
				{ "Ravi", " ", user + "@test.example", "pw", "21", "Please enter your user name." },
				{ "Ravi", user, "", "pw", "21", "Please enter your email id" },
				{ "Ravi", user, "ravi@", "pw", "21", "Please enter valid email id" },
				{ "Ravi", user, user + "@test.example", "", "21", "Please enter your password" },
				{ "Ravi", user, user + "@test.example", "pw", "", "Please enter your age" },
				{ "Ravi", user, user + "@test.example", "pw", "00", "Please enter a valid age" } };
		for (String[] f : forms) {
			signUp(f[0], f[1], f[2], f[3], f[4]);
			assertEquals(f[5], ShadowToast.getTextOfLatestToast());
			// A refused form starts no screen.
			assertNull(Screens.next());
		}
	}

	@Test
	public void aNewAccountIsLoggedInAndVerifiesTheNumberAndATakenEmailIsRefused() {
		signUp("Ravi", user, user + "@test.example", "secret", "21");
		assertEquals(SMSVarificationActivity.class.getName(), Screens.next().getComponent().getClassName());
		assertTrue(Preferences.getPreference_boolean(app, "is_login"));
		// The stored user id is made of digits only.
		assertTrue(Preferences.getPreference(app, "user_id").matches("\\d+"));
		assertEquals(user, Preferences.getPreference(app, "user_name"));

		// The same email with a different user name is refused because of the email.
		signUp("Ravi", user + "b", user + "@test.example", "secret", "21");
		assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.next());
	}

	@Test
	public void facebookSignsUpTheAccountEvenWithoutItsEmail() throws Exception {
		// The user declined the email permission: the profile has no email
		String fbId = "fb" + System.nanoTime();
		// The test account has no email. It is cleared right after the click so later tests do not
		// inherit it.
		LoginManager.setTestAccount(fbId, "Asha Rao", null);
		Screens.click(Screens.open(SignUpActivity.class, null), R.id.ll_login_with_facebook);
		LoginManager.setTestAccount(null, null, null);
		assertEquals(SMSVarificationActivity.class.getName(), Screens.next().getComponent().getClassName());
		// Since the email is empty, the joined string ends with the space after the name.
		assertEquals("Asha Rao ", Preferences.getPreference(app, "user_name") + " " + Preferences.getPreference(app, "user_email"));
		// The account's id, for the mobile verification that follows
		assertEquals(Server.post("register", "account_type", "facebook", "fb_account_id", fbId).getString("id"),
				Preferences.getPreference(app, "user_id"));
	}

	/** WebViewActivity, as the form's terms link opens it; offline it loads nothing. */
	@Test
	public void theTermsLinkOpensThePageInWebView() throws Exception {
		SignUpActivity form = Screens.open(SignUpActivity.class, null);
		TextView terms = (TextView) form.findViewById(R.id.tv_terms_desc);
		Spanned text = (Spanned) terms.getText();
		// The first clickable span in the terms text is the link. Calling its onClick directly
		// stands in for a tap.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(terms);
		WebViewActivity page = (WebViewActivity) Screens.follow();
		assertEquals("Terms of Service", ((TextView) page.findViewById(R.id.txt_titleweb)).getText().toString());
		WebView view = (WebView) page.findViewById(R.id.wvFAQ);
		assertEquals("http://www.app-site.example/terms", shadowOf(view).getLastLoadedUrl());
		// A link followed, then a key typed: the key is the page's and the page stays
		view.loadUrl("http://www.app-site.example/privacy");
		// shouldOverrideKeyEvent returns false, so the WebView handles the key and the last loaded
		// url stays the same.
		assertFalse(view.getWebViewClient().shouldOverrideKeyEvent(view, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals("http://www.app-site.example/privacy", shadowOf(view).getLastLoadedUrl());

		Screens.network(false);
		// Reopening the same intent while offline loads no url and shows the internet alert toast.
		page = Screens.open(WebViewActivity.class, page.getIntent());
		assertNull(shadowOf((WebView) page.findViewById(R.id.wvFAQ)).getLastLoadedUrl());
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
	}
}
