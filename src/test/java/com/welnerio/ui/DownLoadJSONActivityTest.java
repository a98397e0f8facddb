package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Both import screens: the bundled files (DownLoadJSONActivity) and the backend's (DownLoadJSONActivity1). */
@RunWith(RobolectricTestRunner.class)
public class DownLoadJSONActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Gives each test fresh app state, so rows and preferences from one test never leak into
		// the next.
		Server.newProcess();
	}

	private static Intent languages(String... names) {
		// relationID is read as a string ArrayList, which is why the varargs are copied into one.
		return new Intent().putStringArrayListExtra("relationID", new ArrayList<String>(Arrays.asList(names)));
	}

	/** The folders the sound board lists. */
	private static List<String> board(MySoundDatabase db) {
		List<String> folders = new ArrayList<String>();
		// getFeatured() holds the folder's name, so the list reads like the board, e.g. [Animals,
		// Comedy, Movies].
		for (GroupFolderSoundsModel folder : db.getAllParentChildData())
			folders.add(folder.getFeatured());
		return folders;
	}

	/** While run runs, the network fails for the requests whose URL contains part (their proxy answers nothing). */
	public static void failing(String part, Runnable run) {
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// A URL containing part, such as "french_v9.json", is sent to the local proxy.
				// Every other URL gets NO_PROXY.
				return Collections.singletonList(uri.toString().contains(part)
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			run.run();
		} finally {
			// Restored in finally so that an assertion thrown inside run cannot leave later tests
			// with a broken network.
			ProxySelector.setDefault(direct);
		}
	}

	@Test
	public void theBundledFilesFillTheTablesKeepAFavouriteAndOpenTheSoundBoard() {
		// Sound 104 is already stored as a favourite, to show that the import keeps that mark
		// rather than overwriting the row.
		SoundModel liked = new SoundModel();
		liked.setSoundID("104");
		liked.setTags("Comedy");
		liked.setIsFavorite("1");
		new MySoundDatabase(app).createSound(liked, false);

		Screens.open(DownLoadJSONActivity.class, languages("english", "hindi"));

		MySoundDatabase db = new MySoundDatabase(app);
		// English and Hindi together bring seven sounds, returned as a sorted id list.
		assertEquals("[101, 102, 103, 104, 105, 107, 108]", Server.catalogue(db.getAllSounds()).toString());
		assertEquals("[104]", Server.catalogue(db.getFavorites("1")).toString());
		assertTrue(db.isFolderExists("Animals") && db.isFolderExists("Comedy") && db.isFolderExists("Movies"));
		assertEquals("[Animals, Comedy, Movies]", board(db).toString());
		// The bundled URLs are the backend's files
		assertEquals("http://files.example/sounds/sher_ki_dahaad.mp3", db.getAllParentChildDataWithFeatured("Animals").get(2).getSoundFileName());
		assertEquals(WelnerioMainActivity.class.getName(), Screens.next().getComponent().getClassName());
		// The same relation ids go to AddDatabaseIntoBgService for the work it does in the
		// background.
		assertEquals("[english, hindi]", Screens.service(AddDatabaseIntoBgService.class).getStringArrayListExtra("relationID").toString());
		assertTrue(Preferences.getPreference_boolean(app, "isSignUpCompleted"));
	}

	@Test
	public void theRemoteImportFetchesTheChosenLanguagesAndStoresTheirTimestamps() {
		// A French row with a timp_stamp of "000000" already exists. The remote import must
		// replace it with a real timestamp.
		ContentValues french = new ContentValues();
		french.put("country_name", "France");
		french.put("relation_id", "3");
		french.put("language_name", "french");
		french.put("timp_stamp", "000000");
		new AddLanguageDatabase(app).InsertIntoOfferListDB(french, "3");

		Screens.open(DownLoadJSONActivity1.class, languages("french"));

		MySoundDatabase db = new MySoundDatabase(app);
		assertEquals("[106, 109]", Server.catalogue(db.getAllSounds()).toString());
		assertEquals("[Comedy, Movies]", board(db).toString());
		// The remote data marks Movies with "N" for video display.
		assertEquals("N", db.getIsVideoDisplay("Movies"));
		assertTrue(new AddLanguageDatabase(app).getTimeStamp("french") > 0);
		assertEquals(WelnerioMainActivity.class.getName(), Screens.next().getComponent().getClassName());
	}

	@Test
	public void aRefreshWhoseFileFailsIsNotMarkedDoneAndFetchesOnlyThatLanguageNextTime() {
		// Choosing France and French, and then setting is_insert_into_database, makes the next
		// open a refresh of languages already chosen.
		Server.choose(app, "France", "french");
		Preferences.setPreference(app, "is_insert_into_database", true);

		// Only the French file fails, so the import ends with nothing stored and sign-up left
		// incomplete.
		failing("french_v9.json", () -> Screens.open(DownLoadJSONActivity1.class, languages("french")));
		assertEquals(0, new MySoundDatabase(app).getAllSounds().size());
		assertFalse(Preferences.getPreference_boolean(app, "isSignUpCompleted"));

		// Opening again with the network working fetches French once more and completes.
		Screens.open(DownLoadJSONActivity1.class, languages("french"));
		assertEquals("[106, 109]", Server.catalogue(new MySoundDatabase(app).getAllSounds()).toString());
		assertTrue(Preferences.getPreference_boolean(app, "isSignUpCompleted"));
	}
}
