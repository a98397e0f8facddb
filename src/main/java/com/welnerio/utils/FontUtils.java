package com.welnerio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {
	/** Sets the font at assetFontPath (a path inside the assets) on the view. */
	public static void setFont(Context context, TextView view, String assetFontPath) {
		view.setTypeface(Typeface.createFromAsset(context.getAssets(), assetFontPath));
	}
}
