/*
 * Opens the promo player and checks that its VideoView got the promo video's address and that the
 * first-time promo flag is set. It then checks that the close button finishes the player and
 * starts WelnerioMainActivity.
 */
package com.welnerio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.VideoView;

import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.ui.Screens;
import com.welnerio.ui.WelnerioMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoVideoPlayerActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theCountrysPromoVideoPlaysAndCloseGoesToTheSoundBoard() {
		PromoVideoPlayerActivity player = Screens.open(PromoVideoPlayerActivity.class, null);
		assertEquals("http://media.example/videos/promo.mp4", shadowOf((VideoView) player.findViewById(R.id.youtubeplayerview)).getVideoURIString());
		// The flag must be true once the player has been opened, although this test sets no
		// preference first.
		assertTrue(Preferences.getPreference_boolean(app, "isFirstTimePromoYoutubeVideo"));

		Screens.click(player, R.id.iv_display_close);
		assertTrue(player.isFinishing());
		assertEquals(WelnerioMainActivity.class.getName(), Screens.next().getComponent().getClassName());
	}
}
