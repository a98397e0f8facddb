/*
 * Runs the content import service against the backend for languages chosen per country. It then
 * checks what lands in the local sound and folder tables, the language timestamps and the
 * completion broadcast. Each test seeds language rows through Server.choose and runs the service
 * synchronously. The languages field keeps the chosen names, so a later runImport repeats the same
 * import. Beyond the first import, the tests cover a reimport keeping user flags, a current
 * language being skipped, a failed download being retried, and a country falling back to the
 * general index.
 */
package com.welnerio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;

import com.velfie.Consts;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.receiver.ResponseJSONFileReceiver;
import com.welnerio.ui.DownLoadJSONActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddDatabaseIntoBgServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ArrayList<String> languages = new ArrayList<String>();

	@Before
	public void setUp() {
		// Clears the db classes' static helpers so each test opens its own database, not a handle
		// left over from an earlier test.
		Server.newProcess();
	}

	private void chooseAndImport(String country, String... names) {
		languages.addAll(Server.choose(app, country, names));
		runImport();
	}

	private void runImport() {
		Server.runImport(app, languages);
	}

	private static MySoundDatabase db() {
		return new MySoundDatabase(RuntimeEnvironment.getApplication());
	}

	@Test
	public void importsTheCountrysLanguagesIntoSoundsAndFoldersAndBroadcastsCompletion() {
		// The logo is deleted first so that the length check below proves this import wrote it.
		File logo = new File(Consts.IMAGE_LOGO_SDCARD_DIR, "animals.png");
		logo.delete();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		chooseAndImport("India", "english", "hindi");

		MySoundDatabase db = db();
		// English and Hindi together give these ids: English gives 101, 102, 104 and 107 (the
		// reimport test shows this split), and Hindi gives 103, 105 and 108.
		assertEquals("[101, 102, 103, 104, 105, 107, 108]", Server.catalogue(db.getAllSounds()).toString());
		List<String> folders = new ArrayList<String>();
		for (GroupFolderSoundsModel folder : db.getAllParentChildData())
			folders.add(folder.getFeatured() + ":" + folder.getItems().size());
		assertEquals("[Animals:3, Comedy:2, Movies:2]", folders.toString());
		assertEquals("http://files.example/sounds/dog_bark.mp3",
				db.getAllParentChildDataWithFeatured("Animals").get(0).getSoundFileName());
		assertTrue(logo.length() > 0);
		// Every language's seeded "000000" stamp must have been replaced with a positive time.
		for (String stamp : new AddLanguageDatabase(app).getTimeStamps())
			assertTrue(stamp, Long.parseLong(stamp) > 0);

		assertEquals(ResponseJSONFileReceiver.ACTION_JSON_DB, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(Preferences.getPreference_boolean(app, "is_insert_into_database"));
	}

	@Test
	public void aFavouriteStaysAFavouriteAndNoOwnSoundAcrossAReimport() {
		chooseAndImport("India", "english");
		ContentValues fav = new ContentValues();
		fav.put("is_favorite_sound", "1");
		// Marks 101 as a favourite locally. The stamp reset below makes the next run fetch English
		// again.
		db().updateColumn("101", "Animals", fav);
		// As VelfieTourActivity does before a full import
		ContentValues reset = new ContentValues();
		reset.put("timp_stamp", "0000000");
		new AddLanguageDatabase(app).UpdateLanguageAndTimeStamp(reset, "english");

		runImport();

		MySoundDatabase db = db();
		// After the reimport, 101 is still a favourite, no catalogue row became an own sound, and
		// English's other sounds stayed non-favourite.
		assertEquals("[101]", Server.catalogue(db.getFavorites("1")).toString());
		assertEquals(0, db.getMySounds("1").size());
		assertEquals("[102, 104, 107]", Server.catalogue(db.getFavorites("0")).toString());
	}

	@Test
	public void aLanguageAlreadyUpToDateIsNotFetchedAgain() {
		chooseAndImport("France", "french");
		assertEquals("[106, 109]", Server.catalogue(db().getAllSounds()).toString());
		// The table is emptied while the stamp stays current, so an empty result after the rerun
		// shows the skip depends on the stamp, not on the table's content.
		db().mDatabase.delete(MySoundDatabase.TABLE_MY_SOUND, null, null);

		runImport();

		assertEquals(0, db().getAllSounds().size());
	}

	@Test
	public void aLanguageFileThatFailsToArriveIsFetchedAgainNextTime() {
		languages.addAll(Server.choose(app, "France", "french"));
		// The French file fails during this run and leaves no rows. The next run imports it, so a
		// failed fetch does not mark the language as current.
		DownLoadJSONActivityTest.failing("french_v9.json", this::runImport);
		assertEquals(0, db().getAllSounds().size());

		runImport();

		assertEquals("[106, 109]", Server.catalogue(db().getAllSounds()).toString());
	}

	@Test
	public void aCountryWithoutItsOwnIndexFallsBackToTheGeneralOne() {
		chooseAndImport("New Zealand", "hindi");

		// New Zealand gets the same three Hindi sounds as India, and its seed stamp has been
		// replaced.
		assertEquals("[103, 105, 108]", Server.catalogue(db().getAllSounds()).toString());
		assertFalse(new AddLanguageDatabase(app).getTimeStamps().contains("000000"));
	}
}
