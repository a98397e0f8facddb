// Stand-in for MobileAppTracker's install referrer receiver (com.mobileapptracker.Tracker), which
// no package registry serves: it logs the referrer it is handed; nothing is sent anywhere.
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MobileAppTracker", "install referrer=" + intent.getStringExtra("referrer"));
	}
}
