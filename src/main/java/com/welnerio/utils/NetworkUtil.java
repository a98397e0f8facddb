package com.welnerio.utils;

import android.content.Context;

public class NetworkUtil {
	/** Whether the device is connected to a network now. */
	public static boolean getConnectivityStatus(Context context) {
		return CommonUtils.isNetworkAvailable(context);
	}
}
