// Stand-in for App42's EventService (ShepHertz App42 analytics), which no package registry
// serves: it accepts events and logs them; nothing is sent anywhere.
package com.shephertz.app42.paas.sdk.android.event;

import android.util.Log;

import org.json.JSONObject;

public class EventService {
	public void trackEvent(String eventName, JSONObject properties) {
		Log.d("App42", "event " + eventName + " " + properties);
	}
}
