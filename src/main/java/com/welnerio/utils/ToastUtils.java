package com.welnerio.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private final Context mContext;

	public ToastUtils(Context context) {
		mContext = context;
	}

	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}
