/*
 * Tests InviteFriendsFragment on WelnerioMainActivity. setUp stores the invite text and banner URI
 * from the invitemsg reply as preferences, and makes the package manager resolve only registered
 * activities. install registers a fake app's activity with a filter for one action, and open shows
 * fragment 5. click taps a view and returns the intent that was started, and chosen unwraps an
 * intent from a chooser.
 */
package com.welnerio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.Server;
import com.welnerio.ui.InviteViaSMSActivity;
import com.welnerio.ui.Screens;
import com.welnerio.ui.WelnerioMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WelnerioMainActivity activity;
	private InviteFriendsFragment invite;

	@Before
	public void setUp() throws Exception {
		// What login's invitemsg stores (GetStartedActivity, request 25)
		JSONObject reply = Server.call("http://api.service.example/apis/invitemsg.php?", "user_id", Server.login(app))
				.getJSONObject("response");
		Preferences.setPreference(app, "invite_message", reply.getString("invite_message"));
		Preferences.setPreference(app, "invite_uri", reply.getString("invite_image"));
		// The device can't tell a missing app from a present one unless asked to
		shadowOf(app).checkActivities(true);
	}

	private void open() {
		activity = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
		activity.replaceFragment(5);
		// Idling lets any posted fragment work run before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		invite = (InviteFriendsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** The host's part: another app (or Android's chooser) that takes the action. */
	private void install(String pkg, String action) throws Exception {
		// The activity of each fake app is named after its package plus ".Share".
		ComponentName share = new ComponentName(pkg, pkg + ".Share");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Only SEND filters carry text/plain, to match the plain-text share intents; the chooser
		// filter matches on action and category alone.
		if (action.equals(Intent.ACTION_SEND))
			filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
	}

	private Intent click(int id) {
		invite.getView().findViewById(id).performClick();
		// Returns null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The intent handed to the chooser. */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void theInviteGoesOutThroughEachApp() throws Exception {
		// Each app gets a SEND filter, and "android" gets a CHOOSER filter so that chooser intents
		// resolve while activity checks are on.
		for (String pkg : new String[] { "com.whatsapp", "com.facebook.katana", "com.google.android.gm", "com.example.chat" })
			install(pkg, Intent.ACTION_SEND);
		install("android", Intent.ACTION_CHOOSER);
		open();
		String text = Preferences.getPreference(app, "invite_message");
		// Only the part of the message before its first "http" is compared.
		assertEquals("Make velfies with me on Velfie! Get it here: ", text.substring(0, text.indexOf("http")));

		final ImageView banner = (ImageView) invite.getView().findViewById(R.id.iv_banner);
		// Waits until the banner has been loaded and shown as a bitmap 320 px wide.
		Server.until(() -> {
			Drawable shown = banner.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 320;
		});

		// WhatsApp gets the intent directly, with no chooser around it.
		Intent whatsApp = click(R.id.llayoutWhatsApp);
		assertEquals("com.whatsapp " + text, whatsApp.getPackage() + " " + whatsApp.getStringExtra(Intent.EXTRA_TEXT));
		Intent facebook = chosen(click(R.id.llayoutFacebook));
		assertEquals("com.facebook.katana " + text, facebook.getPackage() + " " + facebook.getStringExtra(Intent.EXTRA_TEXT));
		Intent email = chosen(click(R.id.llayoutEmail));
		assertEquals("com.google.android.gm Share Velfie App " + text,
				email.getPackage() + " " + email.getStringExtra(Intent.EXTRA_SUBJECT) + " " + email.getStringExtra(Intent.EXTRA_TEXT));
		Intent other = chosen(click(R.id.llayoutShareViaOther));
		// The general share names no package, so the chooser offers every app that matches.
		assertEquals("null " + text, other.getPackage() + " " + other.getStringExtra(Intent.EXTRA_TEXT));
		// Free SMS stays inside the app and opens InviteViaSMSActivity.
		assertEquals(InviteViaSMSActivity.class.getName(), click(R.id.llayoutFreeSMS).getComponent().getClassName());
	}

	@Test
	public void noBannerNoNetworkAndNoWhatsApp() throws Exception {
		// An empty invite_uri leaves the banner with its default background image.
		Preferences.setPreference(app, "invite_uri", "");
		open();
		assertEquals(R.drawable.image_default,
				shadowOf(invite.getView().findViewById(R.id.iv_banner).getBackground()).getCreatedFromResId());

		Screens.network(false);
		// Without network the click starts nothing and shows a toast.
		assertNull(click(R.id.llayoutWhatsApp));
		assertEquals("check internet Connection", ShadowToast.getTextOfLatestToast());

		Screens.network(true);
		// With network but no WhatsApp installed in this test, nothing starts either, and a
		// different toast is shown.
		assertNull(click(R.id.llayoutWhatsApp));
		assertEquals("Whaattt!! You don't have whatsapp! Install it now ;-.", ShadowToast.getTextOfLatestToast());
	}
}
