/*
 * Drives the audio recording screen end to end with a fake microphone. microphone() installs a
 * source that hands out one second of 16-bit square wave, and returns a check that becomes true
 * once all of it has been read. The test taps record, waits until the source is drained, then taps
 * record again. It checks that the WAV written to the sound folder starts AddLanguage and reads
 * back with the expected rate, frame count and gain. Finally it feeds AddLanguage's result back in
 * and checks that the screen finishes and passes the position on unchanged.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.service.Server;
import com.welnerio.soundfile.CheapSoundFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioEditActivityTest {

	/** The device's microphone: a second of a loud square wave, then nothing more; true once it has all been read. */
	static Callable<Boolean> microphone() {
		// Counts the bytes handed out so far, across every read the recorder makes.
		final AtomicInteger given = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				// 88200 bytes is 44100 two-byte samples, one second at the 44100 Hz the WAV is
				// later checked for. The & ~1 keeps each read to whole samples. For example, a
				// 4096-byte request with 100 bytes left returns 100, and after that every read
				// returns 0.
				int size = Math.min(sizeInBytes, 88200 - given.get()) & ~1;
				for (int i = 0; i < size; i += 2)
					audioData[offsetInBytes + i + 1] = (byte) ((given.get() + i) / 200 % 2 == 0 ? 0x40 : 0xc0);
				given.addAndGet(size);
				return size;
			}
		});
		// The check is polled by Server.until, which waits until the last byte has been read.
		return () -> given.get() == 88200;
	}

	@Test
	public void recordThenStopWritesAWavGoesOnToAddLanguageAndHandsBackItsResult() throws Exception {
		Callable<Boolean> heard = microphone();
		AudioEditActivity activity = Robolectric.buildActivity(AudioEditActivity.class).setup().get();
		activity.findViewById(R.id.btn_record).performClick();
		Server.until(heard);
		activity.findViewById(R.id.btn_record).performClick();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddLanguage.class.getName(), next.getComponent().getClassName());
		String sound = next.getStringExtra("soundfilename");
		assertEquals(Consts.SDCARD_DIR_MY_SOUND, new File(sound).getParentFile());
		assertEquals(sound, AudioEditActivity.outPath);
		// The waveform of a velfie over it reads the recording.
		CheapSoundFile wav = CheapSoundFile.create(sound, null);
		// 44100 samples end up as 44 frames in the file CheapSoundFile reads.
		assertEquals(44100 + " " + 44, wav.getSampleRate() + " " + wav.getNumFrames());
		// Frame 10 lies inside the second of wave, so its gain is the square wave's amplitude,
		// 0x4000.
		assertEquals(0x4000, wav.getFrameGains()[10]);

		// Plays back AddLanguage returning RESULT_OK with position 3, as if the user had finished
		// that screen.
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("position", 3));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
	}
}
