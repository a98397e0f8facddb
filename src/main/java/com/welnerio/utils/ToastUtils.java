package com.welnerio.utils;

import android.content.Context;

public class ToastUtils {
	private final Context mContext;

	public ToastUtils(Context context) {
		mContext = context;
	}

	public void showToast(String message) {
		CommonUtils.showToast(mContext, message);
	}
}
