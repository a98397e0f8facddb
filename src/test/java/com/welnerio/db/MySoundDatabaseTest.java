package com.welnerio.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.welnerio.model.SoundModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MySoundDatabaseTest {
	private MySoundDatabase db;

	@Before
	public void setUp() {
		MySoundDatabase.mDbHelper = null;
		db = new MySoundDatabase(RuntimeEnvironment.getApplication());
	}

	private static SoundModel sound(String id, String featured, String title) {
		SoundModel model = new SoundModel();
		model.setSoundID(id);
		model.setTags(featured);
		model.setSoundName(title);
		return model;
	}

	private SoundModel only(ArrayList<SoundModel> list) {
		assertEquals(1, list.size());
		return list.get(0);
	}

	@Test
	public void importUpdatesTheRowOfTheSameSoundIdAndFeaturedAndAddsOtherFolders() {
		db.createSound(sound("7", "Comedy", "Old title"), false);
		db.createSound(sound("7", "Comedy", "New title"), false);
		db.createSound(sound("7", "Movies", "Same sound, other folder"), false);

		ArrayList<SoundModel> all = db.getAllSounds();
		assertEquals(2, all.size());
		for (SoundModel m : all)
			assertEquals(m.getTags().equals("Comedy") ? "New title" : "Same sound, other folder", m.getSoundName());
	}

	@Test
	public void ownSoundsAreAlwaysAddedAndFoundAsMySoundsAndUnsynced() {
		SoundModel own = sound("", "t1,t2,t3", "My recording");
		own.setLocalPath("/sdcard/Velfie/My Sounds/a.mp3");
		own.setIsMySound("1");
		own.setSyncMySoundToServer(0);
		db.createSound(own, true);
		own.setLocalPath("/sdcard/Velfie/My Sounds/b.mp3");
		db.createSound(own, true);
		db.createSound(sound("8", "Comedy", "Catalogue"), false);

		assertEquals(2, db.getMySounds("1").size());
		ArrayList<SoundModel> unsynced = db.getUnSyncMySoundData(0);
		int own1 = 0;
		for (SoundModel m : unsynced)
			if ("1".equals(m.getIsMySound()))
				own1++;
		assertEquals(2, own1);
	}

	@Test
	public void favouritesAndTheirPendingSyncAreFound() {
		SoundModel fav = sound("9", "Comedy", "Liked");
		fav.setIsFavorite("1");
		fav.setSyncMyfavToServer("0");
		db.createSound(fav, false);
		db.createSound(sound("10", "Comedy", "Not liked"), false);

		assertEquals("Liked", only(db.getFavorites("1")).getSoundName());
		assertEquals("1", db.isFavorite("9"));
		SoundModel pending = only(db.getUnSyncMyfavSound(0));
		assertEquals("9", pending.getSoundID());
		assertEquals("Comedy", pending.getTags());

		ContentValues synced = new ContentValues();
		synced.put(MySoundDatabase.KEY_SYNC_TO_SERVER_FAV_MY_SOUND, "1");
		db.updateColumn("9", "Comedy", synced);
		assertEquals(0, db.getUnSyncMyfavSound(0).size());
	}
}
