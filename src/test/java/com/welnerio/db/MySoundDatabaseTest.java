/*
 * Tests MySoundDatabase under Robolectric. Each test clears the static helper so a new
 * MySoundDatabase starts from scratch, stores SoundModel rows through createSound, and reads them
 * back. The checks are that a sound id together with its folder picks out one row, that each sync
 * flag is read back on its own, and that folders sharing an order value still group only their own
 * sounds.
 */
package com.welnerio.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.model.SoundModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySoundDatabaseTest {
	private MySoundDatabase db;

	@Before
	public void setUp() {
		// mDbHelper is static and would otherwise carry over from an earlier test.
		MySoundDatabase.mDbHelper = null;
		db = new MySoundDatabase(RuntimeEnvironment.getApplication());
	}

	/**
	 * The folder name is stored through setTags, and it is read back through getTags or a group's
	 * getFeatured.
	 */
	private static SoundModel sound(String id, String featured, String title) {
		SoundModel model = new SoundModel();
		model.setSoundID(id);
		model.setTags(featured);
		model.setSoundName(title);
		return model;
	}

	@Test
	public void importUpdatesTheRowOfTheSameSoundIdAndFeaturedAndAddsOtherFolders() {
		db.createSound(sound("7", "Comedy", "Old title"), false);
		// Same id and same folder: the title is replaced in place and no second row is added.
		db.createSound(sound("7", "Comedy", "New title"), false);
		// Same id in another folder: a new row, so two rows in total.
		db.createSound(sound("7", "Movies", "Same sound, other folder"), false);

		ArrayList<SoundModel> all = db.getAllSounds();
		assertEquals(2, all.size());
		for (SoundModel m : all)
			assertEquals(m.getTags().equals("Comedy") ? "New title" : "Same sound, other folder", m.getSoundName());
	}

	@Test
	public void aStoredSoundComesBackWithEachSyncFlagFromItsOwnColumn() {
		SoundModel own = sound("8", "Comedy", "Mine");
		own.setSyncToServer(1);
		own.setSyncMySoundToServer(0);
		// The third flag is a String, unlike the two int flags.
		own.setSyncMyfavToServer("1");
		db.createSound(own, false);

		SoundModel read = db.getAllSounds().get(0);
		assertEquals(1, read.getSyncToServer());
		assertEquals(0, read.getSyncMySoundToServer());
		assertEquals("1", read.getSyncMyfavToServer());
	}

	@Test
	public void foldersOfTheSameOrderEachKeepTheirOwnSounds() {
		for (String name : new String[] { "Comedy", "Movies" }) {
			ContentValues folder = new ContentValues();
			folder.put(MySoundDatabase.KEY_FOLDER_NAME, name);
			// Both folders get order 1, so the order value alone cannot tell them apart.
			folder.put(MySoundDatabase.KEY_ORDER_RECORD, 1);
			folder.put(MySoundDatabase.KEY_IS_CATEGORY_DELETE, "1");
			db.InsertFolderIntoDB(folder, name);
		}
		db.createSound(sound("1", "Comedy", "Ba Dum Tss"), false);
		db.createSound(sound("2", "Movies", "Dramatic Chord"), false);
		db.createSound(sound("3", "Comedy", "Hasi Ka Thahaka"), false);

		List<String> groups = new ArrayList<String>();
		for (GroupFolderSoundsModel group : db.getAllParentChildData())
			groups.add(group.getFeatured() + ":" + group.getItems().size());
		// Comedy holds sounds 1 and 3 and Movies holds sound 2, giving 2 and 1.
		assertEquals("[Comedy:2, Movies:1]", groups.toString());
	}
}
