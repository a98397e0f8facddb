package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velfie.Consts;
import com.velfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioEditActivityTest {

	@Test
	public void recordThenStopGoesOnToAddLanguageAndHandsBackItsResult() {
		AudioEditActivity activity = Robolectric.buildActivity(AudioEditActivity.class).setup().get();
		activity.findViewById(R.id.btn_record).performClick();
		activity.findViewById(R.id.btn_record).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddLanguage.class.getName(), next.getComponent().getClassName());
		String sound = next.getStringExtra("soundfilename");
		assertEquals(Consts.SDCARD_DIR_MY_SOUND, new File(sound).getParentFile());
		assertEquals(sound, AudioEditActivity.outPath);

		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("position", 3));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
	}
}
