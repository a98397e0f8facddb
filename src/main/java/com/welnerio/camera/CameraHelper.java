/*
 * Produces unused file names for recorded segments and finished videos, creating the target folder
 * first. Each name joins a timestamp to the second with a process-wide counter. The loop skips any
 * name that already exists, so two calls in the same second still differ.
 */
package com.welnerio.camera;

import com.velfie.Consts;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names new files in the app's folders on external storage: the camera's segments in the app's
 * folder, the renderer's finished velfies among the videos saved for the gallery (where My velfies
 * looks for them). Each call gives a new name; the file itself is made by whoever writes it.
 */
public class CameraHelper {

	/** The type the callers pass (2): each call names a new video, whatever the type. */
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Grows across all calls and is shared by both prefixes, so after one segment and one video
	 * the next segment gets suffix 3.
	 */
	private static int sCount;

	/** A new recording segment: SEG_<date>_<time>_<n>.mp4. */
	public static File getOutputVideoFileInExternalStorage(int type) {
		return newFile(Consts.SDCARD_DIR, "SEG_");
	}

	/** A new finished video: VID_<date>_<time>_<n>.mp4. */
	public static File getOutputMediaFileInExternalStorage(int type) {
		return newFile(Consts.SDCARD_DIR_VIDIO, "VID_");
	}

	/**
	 * Synchronized so concurrent callers can't take the same counter value.
	 */
	private static synchronized File newFile(File dir, String prefix) {
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file;
		do {
			file = new File(dir, prefix + stamp + "_" + (++sCount) + ".mp4");
		} while (file.exists());
		return file;
	}
}
