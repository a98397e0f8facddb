package com.welnerio.ui;

import android.os.AsyncTask;

import com.velfie.Consts;
import com.welnerio.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the folder logos into Consts.IMAGE_LOGO_SDCARD_DIR, each under the last path segment
 * of its URL. A logo already there is kept.
 */
public class DownloadImageAsyncTask extends AsyncTask<String, Void, String> {
	private final ArrayList<String> mUrls;

	public DownloadImageAsyncTask(ArrayList<String> urls) {
		mUrls = new ArrayList<String>(urls);
	}

	@Override
	protected String doInBackground(String... args) {
		Consts.IMAGE_LOGO_SDCARD_DIR.mkdirs();
		int saved = 0;
		for (String url : mUrls) {
			File file = new File(Consts.IMAGE_LOGO_SDCARD_DIR, url.substring(url.lastIndexOf('/') + 1));
			if (file.exists())
				continue;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					saved++;
				} finally {
					out.close();
					in.close();
				}
			} catch (Exception e) {
				file.delete();
				CommonUtils.showLog("logo " + url + ": " + e);
			}
		}
		return String.valueOf(saved);
	}
}
