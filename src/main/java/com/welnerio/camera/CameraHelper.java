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

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private static int sCount;

	/** A new recording segment: SEG_<date>_<time>_<n>.mp4 (or .jpg for an image). */
	public static File getOutputVideoFileInExternalStorage(int type) {
		return newFile(Consts.SDCARD_DIR, "SEG_", type);
	}

	/** A new finished video, VID_<date>_<time>_<n>.mp4, or image, IMG_….jpg. */
	public static File getOutputMediaFileInExternalStorage(int type) {
		return newFile(Consts.SDCARD_DIR_VIDIO, type == MEDIA_TYPE_VIDEO ? "VID_" : "IMG_", type);
	}

	private static synchronized File newFile(File dir, String prefix, int type) {
		dir.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file;
		do {
			file = new File(dir, prefix + stamp + "_" + (++sCount)
					+ (type == MEDIA_TYPE_VIDEO ? ".mp4" : ".jpg"));
		} while (file.exists());
		return file;
	}
}
