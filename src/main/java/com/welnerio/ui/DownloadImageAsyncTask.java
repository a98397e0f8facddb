/*
 * Fetches each logo URL in turn on the task's background thread and writes it into the logo
 * folder. A download that fails is logged and the next URL is tried.
 */
package com.welnerio.ui;

import android.os.AsyncTask;

import com.velfie.Consts;
import com.welnerio.utils.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the folder logos into Consts.IMAGE_LOGO_SDCARD_DIR, each under the last path segment
 * of its URL. A logo already there is kept.
 */
public class DownloadImageAsyncTask extends AsyncTask<String, Void, Void> {
	private final ArrayList<String> mUrls;

	public DownloadImageAsyncTask(ArrayList<String> urls) {
		// The list is copied, so later changes to the caller's list do not reach a running task.
		mUrls = new ArrayList<String>(urls);
	}

	@Override
	protected Void doInBackground(String... args) {
		Consts.IMAGE_LOGO_SDCARD_DIR.mkdirs();
		for (String url : mUrls) {
			File file = new File(Consts.IMAGE_LOGO_SDCARD_DIR, CommonUtils.getFileNameFromFilePath(url));
			if (file.exists())
				continue;
			try {
				InputStream in = new URL(url).openStream();
				try {
					CommonUtils.copy(in, file);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// A partial file is removed, so the exists check lets a later run try it again.
				file.delete();
				CommonUtils.showLog("logo " + url + ": " + e);
			}
		}
		return null;
	}
}
