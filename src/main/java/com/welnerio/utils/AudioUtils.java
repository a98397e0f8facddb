package com.welnerio.utils;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

public class AudioUtils {
	/** The length of the audio or video file in milliseconds. */
	public static long getDuration(String path) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} finally {
			retriever.release();
		}
	}

	/** Milliseconds as an ffmpeg time, e.g. 83250 as "00:01:23.250"; below 0 counts as 0. */
	public static String getAudioInFormat(long millis) {
		millis = Math.max(0, millis);
		return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60,
				millis / 1000 % 60, millis % 1000);
	}
}
