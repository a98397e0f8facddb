/*
 * Receives the ACTION_JSON_DB broadcast that AddDatabaseIntoBgService sends from onDestroy, and
 * only sets IS_NEW_DATA_UPDATED to true, ignoring the intent's contents.
 */
package com.welnerio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;

public class ResponseJSONFileReceiver extends BroadcastReceiver {
	public static final String ACTION_JSON_DB = "com.welnerio.ui.intent.action.DB_JSON_COMPLETE";
	String from;
	@Override
	public void onReceive(Context context, Intent intent) {
		Preferences.setPreference(context, PrefEntity.IS_NEW_DATA_UPDATED, true);
		
	}

}
