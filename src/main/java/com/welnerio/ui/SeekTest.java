/*
 * The first call runs a blocking playback test of at least 300 ms on the calling thread and stores
 * the outcome; later calls only read the stored boolean.
 */
package com.welnerio.ui;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;

import com.welnerio.soundfile.CheapWAV;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Finds out once whether the device's MediaPlayer starts playing where it was sent by seekTo,
 * and keeps the answer in the given preferences. The test plays a generated file of three
 * seconds of silence from its second second.
 */
public class SeekTest {

	private static final String PREF_SEEK_TEST_RESULT = "seek_test_result";
	private static final int SEEK_MSEC = 2000;

	public static boolean CanSeekAccurately(SharedPreferences prefs) {
		if (prefs.contains(PREF_SEEK_TEST_RESULT)) {
			return prefs.getBoolean(PREF_SEEK_TEST_RESULT, false);
		}
		boolean accurate = false;
		MediaPlayer player = new MediaPlayer();
		File file = null;
		try {
			file = File.createTempFile("seektest", ".wav");
			writeSilence(file, 8000, 3);
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.seekTo(SEEK_MSEC);
			player.start();
			Thread.sleep(300);
			int position = player.getCurrentPosition();
			// Seeking counts as accurate when, 300 ms after playback starts from 2000 ms, the
			// position is from 2000 up to 2599 ms.
			accurate = position >= SEEK_MSEC && position < SEEK_MSEC + 600;
			player.stop();
		} catch (Exception e) {
			Log.e("SeekTest", "Seek test failed: " + e);
		} finally {
			player.release();
			if (file != null) {
				file.delete();
			}
		}
		prefs.edit().putBoolean(PREF_SEEK_TEST_RESULT, accurate).commit();
		return accurate;
	}

	/** Writes a mono 16-bit PCM WAV file of the given seconds of silence. */
	private static void writeSilence(File file, int sampleRate, int seconds) throws Exception {
		// Example: 8000 Hz for 3 seconds at 2 bytes a sample is 48000 bytes of zeros.
		int dataSize = sampleRate * 2 * seconds;
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(CheapWAV.header(sampleRate, dataSize));
			out.write(new byte[dataSize]);
		} finally {
			out.close();
		}
	}
}
