package com.velfie;

import android.os.Environment;

import java.io.File;

/**
 * App-wide settings and the app's folders on external storage.
 */
public class Consts {
	/** Turns the app's debug logging on. */
	public static final boolean IS_DEBUG = true;

	/** Downloaded sounds, the native ffmpeg log (vk.log) and the recorded and merged clips. */
	public static final File SDCARD_DIR = new File(Environment.getExternalStorageDirectory(), "Velfie");
	/** Copies of sounds handed to other apps when sharing. */
	public static final File SDCARD_DIR_COPY_SOUND = new File(SDCARD_DIR, "Shared Sounds");
	/** The user's own recorded or picked sounds. */
	public static final File SDCARD_DIR_MY_SOUND = new File(SDCARD_DIR, "My Sounds");
	/** Rendered velfies saved for the gallery. */
	public static final File SDCARD_DIR_VIDIO = new File(SDCARD_DIR, "Velfie Videos");
	/** Folder logos used as the velfie watermark. */
	public static final File IMAGE_LOGO_SDCARD_DIR = new File(SDCARD_DIR, ".logo");
	/** Image cache of the sound board screens. */
	public static final File IMAGE_CACHE_SDCARD_DIR = new File(SDCARD_DIR, ".cache");
	/** Image cache of the start screen. */
	public static final File START_IMAGE_CACHE_SDCARD_DIR = new File(SDCARD_DIR, ".start");

	/** How the sound being added was made: "recordSound" (recorded) or "upload" (picked). */
	public static String ADD_SOUND = "";
}
