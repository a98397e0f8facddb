package com.welnerio.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

	/** The catalogue's sound ids in my_sound, sorted (uploads by other users, ids above 1000, left out). */
	public static List<String> catalogue(List<SoundModel> sounds) {
		List<String> ids = new ArrayList<String>();
		for (SoundModel s : sounds)
			if (Long.parseLong(s.getSoundID()) < 1000)
				ids.add(s.getSoundID());
		Collections.sort(ids);
		return ids;
	}

	/** A fresh process: the db classes' shared helpers start unset. */
	public static void newProcess() {
		MySoundDatabase.mDbHelper = null;
		MyWelnerioDatabase.welneRioDatabaseHandler = null;
	}

	public static <T extends IntentService> T run(Class<T> service, Intent intent) {
		return Robolectric.buildIntentService(service, intent).create().handleIntent().destroy().get();
	}

	/** What SelectCountryWithLanguageActivity stores for a country and its ticked languages; returns their names. */
	public static ArrayList<String> choose(Context context, String country, String... names) {
		Preferences.setPreference(context, "countryName", country);
		AddLanguageDatabase addLanguageDB = new AddLanguageDatabase(context);
		ArrayList<String> languages = new ArrayList<String>();
		for (String name : names) {
			ContentValues mEntity = new ContentValues();
			mEntity.put("country_name", country);
			mEntity.put("relation_id", name);
			mEntity.put("language_name", name);
			mEntity.put("timp_stamp", "000000");
			addLanguageDB.InsertIntoOfferListDB(mEntity, name);
			languages.add(name);
		}
		return languages;
	}

	/** The content import of the given languages, as the app starts it. */
	public static void runImport(Context context, ArrayList<String> languages) {
		Intent intent = new Intent(context, AddDatabaseIntoBgService.class);
		intent.putExtra("relationID", languages);
		run(AddDatabaseIntoBgService.class, intent);
	}
}
