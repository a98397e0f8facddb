package com.welnerio.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.preferences.Preferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Test helper: calls on the shared backend stand-in, and running a service as Android does. */
public final class Server {
	private Server() {
	}

	public static JSONObject post(String api, String... params) throws Exception {
		RestClient client = new RestClient("http://api.soundapp.example/rest/v9/api/" + api + "/");
		for (int i = 0; i < params.length; i += 2)
			client.addParam(params[i], params[i + 1]);
		return new JSONObject(client.execute(RestClient.RequestMethod.POST));
	}

	/** A new user on the server, logged in on this device as GetStartedActivity stores it. */
	public static String login(Context context) throws Exception {
		String email = "svc" + System.nanoTime() + "@test.example";
		String id = post("login", "UserName", email, "Name", "Svc").getJSONObject("user_info").getString("Id");
		Preferences.setPreference(context, "user_id", id);
		Preferences.setPreference(context, "user_email", email);
		return id;
	}

	/** What the server keeps for the user (get_video_url). */
	public static JSONObject media(String userId) throws Exception {
		return post("get_video_url", "user_id", userId).getJSONObject("Media_Details");
	}

	/** A fresh process: the db classes' shared helpers start unset. */
	public static void newProcess() {
		MySoundDatabase.mDbHelper = null;
		MyWelnerioDatabase.welneRioDatabaseHandler = null;
	}

	public static <T extends IntentService> T run(Class<T> service, Intent intent) {
		return Robolectric.buildIntentService(service, intent).create().handleIntent().destroy().get();
	}
}
