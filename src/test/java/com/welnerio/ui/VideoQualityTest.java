/*
 * Checks that the video-quality screen shows the stored choice, saves a new one on Done and drops
 * it when left another way. The int in the shared Preferences carries the choice between the two
 * openings of the screen, so their order matters.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.RadioButton;

import com.velfie.R;
import com.welnerio.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 27; the render (RenderWelnerioActivityTest) reads the choice. */
@RunWith(RobolectricTestRunner.class)
public class VideoQualityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start and resume, so the screen has read the preference before it is
	 * returned.
	 */
	private VideoQuality open() {
		return Robolectric.buildActivity(VideoQuality.class).setup().get();
	}

	@Test
	public void theChoiceIsStoredAndShownAgainUnlessTheScreenIsLeftBeside() {
		Preferences.setPreference_int(app, "video_quality_high", 1);
		VideoQuality screen = open();
		assertTrue(((RadioButton) screen.findViewById(R.id.radio3)).isChecked());
		screen.findViewById(R.id.radio1).performClick();
		screen.findViewById(R.id.btn_done).performClick();
		assertEquals(2, Preferences.getPreference_int(app, "video_quality_high"));

		screen = open();
		assertTrue(((RadioButton) screen.findViewById(R.id.radio1)).isChecked());
		screen.findViewById(R.id.radio2).performClick();
		// Tapping beside the choices finishes the screen without Done, so the radio2 pick is never
		// stored and 2 remains.
		screen.findViewById(R.id.linearLayout2).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(2, Preferences.getPreference_int(app, "video_quality_high"));
	}
}
