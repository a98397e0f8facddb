/*
 * All the work happens in the constructor. It sets the fallback title first, then lets any tag
 * that is found replace it, so a failed read still leaves the fallback values in place.
 */
package com.welnerio.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.welnerio.utils.CommonUtils;

import java.io.File;

/**
 * Reads a sound file's title and artist from its tags. Without a title tag the title is the
 * file name without its extension; without an artist tag the artist is "".
 */
public class SongMetadataReader {

	public String mTitle;
	public String mArtist = "";

	public SongMetadataReader(Context context, String filename) {
		mTitle = CommonUtils.getFileNameFromFilePathWithoutExtension(filename);
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(context, Uri.fromFile(new File(filename)));
			String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			// An empty title tag is ignored, so the file name stays as the title.
			if (title != null && title.length() > 0) {
				mTitle = title;
			}
			if (artist != null) {
				mArtist = artist;
			}
		} catch (Exception e) {
			Log.e("SongMetadataReader", filename + ": " + e);
		} finally {
			// release has its own try, so a failure there is only logged and cannot escape the
			// constructor.
			try {
				retriever.release();
			} catch (Exception e) {
				Log.e("SongMetadataReader", "release: " + e);
			}
		}
	}
}
