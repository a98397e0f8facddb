package com.welnerio.utils;

import android.content.Context;
import android.util.Log;

import com.velfie.Consts;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the app's error reports into a log file in Consts.SDCARD_DIR.
 */
public class Helper {
	private static boolean sCrashTrackerStarted;
	private final Context mContext;

	public Helper(Context context) {
		mContext = context.getApplicationContext();
	}

	/** From now on an uncaught exception is written to the log file before the app goes down. */
	public synchronized void startCrashReportTracker() {
		if (sCrashTrackerStarted)
			return;
		sCrashTrackerStarted = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				writeToSD(mContext, getCodeFileName(), "\n\nCrash in " + thread.getName() + ": " + Log.getStackTraceString(e));
				if (previous != null)
					previous.uncaughtException(thread, e);
			}
		});
	}

	public static String getCodeFileName() {
		return "velfie_log.txt";
	}

	/** Appends text to the named file in Consts.SDCARD_DIR. */
	public static void writeToSD(Context context, String fileName, String text) {
		Consts.SDCARD_DIR.mkdirs();
		try {
			FileWriter writer = new FileWriter(new File(Consts.SDCARD_DIR, fileName), true);
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			CommonUtils.showLog("log file: " + e);
		}
	}
}
