/*
 * Helpers shared by the service and receiver tests. They send POSTs to the backend through the
 * app's RestClient, create and log in users, and set up database rows and preferences as the app's
 * screens write them. run drives an IntentService through create, handleIntent and destroy on the
 * test thread, and reconnect and runImport feed it the intents the app would send. The db classes
 * keep their helpers in static fields, so newProcess must come before any database is opened when
 * a test wants fresh ones.
 */
package com.welnerio.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helper: calls on the shared backend stand-in, and running a service as Android does. */
public final class Server {
	private Server() {
	}

	public static JSONObject post(String api, String... params) throws Exception {
		// Puts the endpoint name into the versioned API path with a trailing slash, so
		// post("login", ...) goes to .../api/login/.
		return call("http://api.soundapp.example/rest/v9/api/" + api + "/", params);
	}

	/** A POST to any of the backend's URLs, through the app's RestClient. */
	public static JSONObject call(String url, String... params) throws Exception {
		RestClient client = new RestClient(url);
		// params alternate name and value. An odd count throws ArrayIndexOutOfBoundsException when
		// it reaches the unpaired last name.
		for (int i = 0; i < params.length; i += 2)
			client.addParam(params[i], params[i + 1]);
		// The reply is parsed as a JSON object, so a reply that is not an object throws
		// JSONException.
		return new JSONObject(client.execute(RestClient.RequestMethod.POST));
	}

	/** The user the server keeps under email, as its login answers with it (an unknown email is registered). */
	public static JSONObject user(String email) throws Exception {
		return post("login", "UserName", email).getJSONObject("user_info");
	}

	/** A new user on the server, logged in on this device as GetStartedActivity stores it. */
	public static String login(Context context) throws Exception {
		// nanoTime makes the email new on every call, so each login registers a fresh user.
		String email = "svc" + System.nanoTime() + "@test.example";
		String id = user(email).getString("Id");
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

	/** The network comes back (connected, as the shadow ConnectivityManager starts): Android delivers
	 *  CONNECTIVITY_CHANGE to the manifest's receivers, then runs each service they started. */
	public static void reconnect(Application app) throws Exception {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// idle delivers the broadcast to the receivers before their started services are
		// collected.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null)
			run(Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class), started);
	}

	/** Lets the main looper's clock and the app's own threads run, at the pace of real time, until done holds (at most 30 s). */
	public static void until(Callable<Boolean> done) throws Exception {
		// done is checked before each round, so a condition that is already true returns at once.
		// Otherwise each round advances the main looper 10 ms and sleeps 10 ms of real time. After
		// 30 s it fails.
		for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
	}

	public static <T extends IntentService> T run(Class<T> service, Intent intent) {
		// Follows the order Android uses for a single intent, and returns the service instance so
		// callers can inspect it.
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
			// "000000" is the seed stamp that a completed import replaces.
			mEntity.put("timp_stamp", "000000");
			addLanguageDB.InsertIntoOfferListDB(mEntity, name);
			languages.add(name);
		}
		return languages;
	}

	/** A sound of the user's own in the local table, as AddThreeTag saves it: synced 1 once uploaded, 0 when saved offline. */
	public static void ownSound(Context context, File file, String title, int synced) {
		SoundModel own = new SoundModel();
		own.setLocalPath(file.getPath());
		own.setSoundName(title);
		own.setSoundLyrics("la la");
		own.setTags("funny,party,joke");
		own.setAddedBy("Me");
		own.setIsMySound("1");
		// This value becomes the row's sync flag. getUnSyncMySoundData(0) lists the rows still at
		// 0.
		own.setSyncMySoundToServer(synced);
		new MySoundDatabase(context).createSound(own, true);
	}

	/** The content import of the given languages, as the app starts it. */
	public static void runImport(Context context, ArrayList<String> languages) {
		Intent intent = new Intent(context, AddDatabaseIntoBgService.class);
		intent.putExtra("relationID", languages);
		run(AddDatabaseIntoBgService.class, intent);
	}
}
