package com.welnerio.camera;

import com.velfie.Consts;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names new files for the camera and the renderer in the app's folder on external storage.
 * Each call gives a new name; the file itself is made by whoever writes it.
 */
public class CameraHelper {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private static int sCount;

	/** A new recording segment: SEG_<date>_<time>_<n>.mp4 (or .jpg for an image). */
	public static File getOutputVideoFileInExternalStorage(int type) {
		return newFile("SEG_", type);
	}

	/** A new finished video, VID_<date>_<time>_<n>.mp4, or image, IMG_….jpg. */
	public static File getOutputMediaFileInExternalStorage(int type) {
		return newFile(type == MEDIA_TYPE_VIDEO ? "VID_" : "IMG_", type);
	}

	private static synchronized File newFile(String prefix, int type) {
		File dir = Consts.SDCARD_DIR;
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
