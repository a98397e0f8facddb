package com.welnerio.utils;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

/**
 * Loads contact photos for list rows.
 */
public class ImageUtils {

	private static final String TAG = "ImageUtils";
	private final Context mContext;

	public ImageUtils(Context context) {
		mContext = context;
	}

	/**
	 * Decodes the photo at the given content URI, scaled down to about imageSize pixels; null
	 * when it can't be read.
	 */
	public Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
		Uri uri = Uri.parse(photoData);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, options);
			int sample = 1;
			while (imageSize > 0 && options.outWidth / (sample * 2) >= imageSize
					&& options.outHeight / (sample * 2) >= imageSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decode(uri, options);
		} catch (IOException | SecurityException e) {
			Log.e(TAG, "Contact photo not readable: " + photoData, e);
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = mContext.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("No stream for " + uri);
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** The theme's preferred list row height in pixels. */
	public int getListPreferredItemHeight() {
		TypedValue typedValue = new TypedValue();
		mContext.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
		return (int) typedValue.getDimension(mContext.getResources().getDisplayMetrics());
	}
}
