/*
 * Tests CommonUtils helpers: reading the transcoding status from an ffmpeg log file, the licence
 * check when no licence is present, and the whole-hour difference between two formatted times.
 */
package com.welnerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velfie.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	/**
	 * Writes the text to vk.log under Consts.SDCARD_DIR and returns its path. Each call replaces
	 * what an earlier call wrote, and mkdirs makes the folder on first use.
	 */
	private String log(String text) throws Exception {
		Consts.SDCARD_DIR.mkdirs();
		File log = new File(Consts.SDCARD_DIR, "vk.log");
		FileWriter writer = new FileWriter(log);
		writer.write(text);
		writer.close();
		return log.getPath();
	}

	@Test
	public void renderStatusComesFromTheReturnCodeLineOfTheFfmpegLog() throws Exception {
		assertEquals("Transcoding Status: Finished OK",
				CommonUtils.getReturnCodeFromLog(log("frame=  10\nffmpeg4android:return code 0\n")));
		assertEquals("Transcoding Status: Failed",
				CommonUtils.getReturnCodeFromLog(log("No such file\nffmpeg4android:return code 1\n")));
		// A log without a return code line counts as failed, and so does a file that does not
		// exist.
		assertEquals("Transcoding Status: Failed", CommonUtils.getReturnCodeFromLog(log("frame=  10\n")));
		assertEquals("Transcoding Status: Failed", CommonUtils.getReturnCodeFromLog("/nonexistent/vk.log"));
	}

	@Test
	public void theFfmpegLicenceIsNotValidWithoutALicence() {
		String workFolder = Consts.SDCARD_DIR.getAbsolutePath() + "/";
		// The copy runs first, so the check sees whatever licence the assets provide; with none,
		// the result is below 0.
		CommonUtils.copyLicenseFromAssetsToSDIfNeeded(RuntimeEnvironment.getApplication(), workFolder);
		assertTrue(CommonUtils.isLicenseValid(RuntimeEnvironment.getApplication(), workFolder) < 0);
	}

	@Test
	public void theShareWindowIsMeasuredInWholeHours() {
		long start = 1700000000000L;
		String old = CommonUtils.MillisecondsToDate(start);
		// 24 hours less one second gives 23, so partial hours are dropped, not rounded.
		assertEquals(23, CommonUtils.CalculateTimeDifferenceInTermsofHours(old,
				CommonUtils.MillisecondsToDate(start + 24 * 3600000L - 1000)));
		assertEquals(24, CommonUtils.CalculateTimeDifferenceInTermsofHours(old,
				CommonUtils.MillisecondsToDate(start + 24 * 3600000L)));
	}
}
