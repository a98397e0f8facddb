/*
 * Opens section 7 of the main activity and taps each of its three link rows. For each row it
 * checks the url and title the started intent carries, then builds WebViewActivity from that
 * intent and checks that it shows the title and loads the url. Rows and expected strings are
 * matched by index.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

	@Test
	public void eachLinkOpensItsPageUnderItsTitle() {
		WelnerioMainActivity main = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
		View links = WelnerioMainActivityTest.openSection(main, 7).getView();
		int[] rows = { R.id.facebook, R.id.instagram, R.id.twitter };
		String[] pages = { "http://facebook.com/sampleapp #sampleapp Facebook", "http://instagram.com/sampleapp #sampleapp Instagram",
				"http://twitter.com/sampleapp #sampleapp Twitter" };
		for (int i = 0; i < rows.length; i++) {
			links.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent, so each loop pass reads only its own
			// click.
			Intent page = shadowOf(main).getNextStartedActivity();
			assertEquals(pages[i], page.getStringExtra("url") + " " + page.getStringExtra("title"));
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
			assertEquals(page.getStringExtra("title"), ((TextView) web.findViewById(R.id.txt_titleweb)).getText().toString());
			assertEquals(page.getStringExtra("url"), shadowOf((android.webkit.WebView) web.findViewById(R.id.wvFAQ)).getLastLoadedUrl());
		}
	}
}
