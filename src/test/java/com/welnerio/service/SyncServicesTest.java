/*
 * Exercises the sync services against the backend. Rows saved offline with sync flag 0 are sent
 * when the network returns, are marked synced, and can be restored into an empty database. Rows
 * the server never gets, or gets while the user id is "0", keep flag 0. The helpers write rows as
 * the app's screens do, then run the services synchronously through Server.run. setUp clears the
 * static db helpers before opening both databases and logs in a fresh user, so every test starts
 * with empty tables and its own server account.
 */
package com.welnerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.velfie.Consts;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.db.WelneRioDatabaseHandler;
import com.welnerio.model.SoundModel;
import com.welnerio.model.WelneRioModel;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SyncServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MySoundDatabase db;
	private MyWelnerioDatabase velfies;
	private String user;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		db = new MySoundDatabase(app);
		velfies = new MyWelnerioDatabase(app);
		user = Server.login(app);
	}

	private static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// Four bytes are enough for the file to exist with a nonzero length.
		out.write(new byte[] { 1, 2, 3, 4 });
		out.close();
		return file;
	}

	/** A catalogue row as the content import writes it. */
	private SoundModel catalogueRow(String id, String folder) {
		SoundModel model = new SoundModel();
		model.setSoundID(id);
		model.setTags(folder);
		// Writes the row with false, while ownSound passes true.
		db.createSound(model, false);
		return model;
	}

	/** RenderWelnerioActivity.gotoshare. */
	private File velfieRendered(long soundId) throws Exception {
		File video = file(Consts.SDCARD_DIR_VIDIO, "velfie" + soundId + ".mp4");
		WelneRioModel model = new WelneRioModel();
		model.setLocalPath(video.getPath());
		model.setSoundId(soundId);
		model.setTags("Comedy");
		model.setTimeStamp(String.valueOf(System.currentTimeMillis()));
		// Flag 0 leaves the velfie for the upload that runs on reconnect.
		model.setSyncToServer(0);
		velfies.createValfee(model);
		return video;
	}

	/** The favourite toggle of AllSoundNewFragment. */
	private void favourite(String id, String folder) {
		ContentValues values = new ContentValues();
		// As in the app, the flag is set locally first and then the service reports it.
		values.put(MySoundDatabase.KEY_FAVORITE_SOUND, "1");
		db.updateColumn(id, folder, values);
		Intent intent = new Intent(app, AddFavService.class);
		intent.putExtra("SoundId", id);
		intent.putExtra("isFav", "1");
		intent.putExtra("feature", folder);
		Server.run(AddFavService.class, intent);
	}

	/**
	 * Counts only rows marked as own sounds, so catalogue rows in the same result do not change
	 * the number.
	 */
	private static int own(ArrayList<SoundModel> rows) {
		int n = 0;
		for (SoundModel row : rows)
			if ("1".equals(row.getIsMySound()))
				n++;
		return n;
	}

	private void run(Class<? extends android.app.IntentService> service) {
		Server.run(service, new Intent(app, service));
	}

	@Test
	public void savedOfflineIsSentOnReconnectMarkedSyncedAndRestoredOnANewDevice() throws Exception {
		// Before reconnecting, three items wait unsynced: an own sound, favourite 102 and a velfie
		// of sound 104. There is also a verified number known only locally.
		Server.ownSound(app, file(Consts.SDCARD_DIR_MY_SOUND, "joke.mp3"), "My Offline Joke", 0);
		SoundModel fav = catalogueRow("102", "Animals");
		fav.setIsFavorite("1");
		fav.setSyncMyfavToServer("0");
		db.createSound(fav, false);
		velfieRendered(104);
		// SMSVarificationActivity, then SimpleSmsReceiver once the SMS carried the code
		String code = Server.post("smsverf", "userId", user, "Mobile", "9876543210", "Country", "India")
				.getJSONObject("mobile_info").getString("sms_code");
		Preferences.setPreference(app, "user_mobile", "9876543210");
		Preferences.setPreference(app, PrefEntity.SMS_VARIFICATION_CODE, code);
		Preferences.setPreference(app, PrefEntity.MOBILE_NUM_VARIFIED, "1");

		// Delivers the connectivity broadcast and runs every service the receivers start.
		Server.reconnect(app);

		JSONObject me = Server.user(Preferences.getPreference(app, "user_email"));
		assertEquals("1 9876543210", me.getString("verified") + " " + me.getString("Mobile"));

		// The own sound moved from flag 0 to 1, and no favourite or velfie is left at 0.
		assertEquals(0, own(db.getUnSyncMySoundData(0)));
		assertEquals(1, own(db.getUnSyncMySoundData(1)));
		assertEquals(0, db.getUnSyncMyfavSound(0).size());
		assertEquals(0, velfies.getUnSyncVelfieData(0).size());

		// Another device: no local rows, the tour starts the restore
		app.deleteDatabase(WelneRioDatabaseHandler.DATABASE_NAME);
		Server.newProcess();
		run(DownloadVelfieVideoSoundService.class);

		MySoundDatabase restored = new MySoundDatabase(app);
		SoundModel mine = restored.getMySounds("1").get(0);
		assertEquals("My Offline Joke", mine.getSoundName());
		// The URL must point into this user's upload area on the server.
		assertTrue(mine.getSoundUrl(), mine.getSoundUrl().startsWith("http://files.example/uploads/sounds/" + user + "/"));
		SoundModel liked = restored.getFavorites("1").get(0);
		// catalogueRow never set a name, so "Cat Meow" came from the server.
		assertEquals("102 Animals Cat Meow", liked.getSoundID() + " " + liked.getTags() + " " + liked.getSoundName());
		WelneRioModel video = new MyWelnerioDatabase(app).getAllWelneRio().get(0);
		assertEquals(104, video.getSoundId());
		assertEquals("Ba Dum Tss", video.getSoundTitle());
		assertTrue(video.getVideoURL(), video.getVideoURL().startsWith("http://files.example/uploads/videos/" + user + "/"));

		// The restored velfie has no file here: a later reconnect does not send it again
		run(UploadVelfieVideoService.class);
		// The server still lists a single video, the one sent on reconnect.
		assertEquals(1, Server.media(user).getJSONArray("my_video").length());
	}

	@Test
	public void whatTheServerRefusesOrNeverGetsStaysUnsynced() throws Exception {
		// The file is never written, so the upload has nothing to send and the server keeps no
		// sound.
		Server.ownSound(app, new File(Consts.SDCARD_DIR_MY_SOUND, "gone.mp3"), "Deleted Before Upload", 0);
		run(UploadMySoundService.class);
		assertEquals(1, own(db.getUnSyncMySoundData(0)));
		assertEquals(0, Server.media(user).getJSONArray("my_sound").length());

		// With user id "0", the favourite and the velfie upload below both stay at flag 0.
		Preferences.setPreference(app, "user_id", "0");
		catalogueRow("105", "Comedy");
		favourite("105", "Comedy");
		assertEquals("105", db.getUnSyncMyfavSound(0).get(0).getSoundID());

		File video = velfieRendered(106);
		Intent intent = new Intent(app, UploadVelfieVideoService.class);
		// The service is given an explicit sound id and video path in its intent.
		intent.putExtra("soundID", "106");
		intent.putExtra("videoPath", video.getPath());
		Server.run(UploadVelfieVideoService.class, intent);
		assertEquals(1, velfies.getUnSyncVelfieData(0).size());
	}
}
