// Stand-in for the Google Analytics v4 CampaignTrackingReceiver (Google Play Services analytics):
// it logs the install referrer it is handed; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("GoogleAnalytics", "campaign referrer=" + intent.getStringExtra("referrer"));
	}
}
