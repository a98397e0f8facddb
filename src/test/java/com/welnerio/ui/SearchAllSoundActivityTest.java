/*
 * Tests the sound search screen against a catalogue imported for India in English. It covers
 * matching by title and tag, the too-short-query toast, the trending names shown when nothing
 * matches, and what each result row's controls and popup menu do. setUp makes every AsyncTask run
 * at once on the calling thread, so searches and row actions finish inside each call; one test
 * swaps in a queue to hold a search back. tap, popup and titles find rows by their title in the
 * adapter.
 */
package com.welnerio.ui;

import static com.welnerio.ui.AllSoundListMainActivityTest.idle;
import static com.welnerio.ui.AllSoundListMainActivityTest.sharedFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.SearchSoundModel;
import com.welnerio.model.SoundModel;
import com.welnerio.service.AddFavService;
import com.welnerio.service.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The search (job 17), opened from the sound board's search menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllSoundActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SearchAllSoundActivity activity;
	private ListView list;
	private String user;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		// Every AsyncTask now runs at once, on the thread that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		user = Server.login(app);
		Server.runImport(app, Server.choose(app, "India", "english"));
		// Removes two cached files. Later the test expects dog_bark.mp3 as the played file and a
		// non-empty default_logo1.png as the logo.
		new File(Consts.SDCARD_DIR, "dog_bark.mp3").delete();
		new File(Consts.IMAGE_LOGO_SDCARD_DIR, "default_logo1.png").delete();
		activity = Robolectric.buildActivity(SearchAllSoundActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.listview_search);
		idle();
	}

	private void search(String text) {
		EditText field = (EditText) activity.findViewById(R.id.edt_search_sound);
		field.setText(text);
		// The search starts from the keyboard's Done action, not from typing.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	private ArrayList<String> titles() {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((SearchSoundModel) list.getAdapter().getItem(i)).getSoundTitle());
		return titles;
	}

	/** The catalogue's rows (ids 101 to 109; uploads by other users, ids above 1000, left out). */
	private static String rows(ArrayList<SoundModel> sounds) {
		ArrayList<String> rows = new ArrayList<String>();
		for (SoundModel s : sounds)
			if (s.getSoundID().matches("10[0-9]")) // the catalogue's, not uploads (1000 on)
				rows.add(s.getSoundID() + ":" + s.getTags());
		Collections.sort(rows);
		return rows.toString();
	}

	private void tap(String title, int id) {
		int position = titles().indexOf(title);
		// Scrolling to the row first gives it a view. Its child index is its position minus the
		// first visible position.
		list.setSelection(position);
		idle();
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
		idle();
	}

	private void popup(String title, int itemId) {
		tap(title, R.id.img_options_my_sounds);
		Screens.pick(itemId);
		idle();
	}

	@Test
	public void aTitleFindsItsSoundsAndNoMatchShowsTrendingNames() {
		search("Dog");
		assertTrue(titles().contains("Dog Bark"));
		assertFalse(titles().contains("Cat Meow"));
		search("animals");
		assertTrue(titles().containsAll(Arrays.asList("Dog Bark", "Cat Meow", "Sher Ki Dahaad")));

		search("d");
		// One character is too short to search.
		assertEquals("Enter atleast 2 character.", ShadowToast.getTextOfLatestToast());
		search("no such sound " + System.nanoTime());
		// With no match the adapter holds plain strings. Tapping the first one searches with it
		// and brings back sound rows.
		assertTrue(list.getAdapter().getItem(0) instanceof String);
		list.getChildAt(0).performClick();
		idle();
		assertTrue(list.getAdapter().getItem(0) instanceof SearchSoundModel);
	}

	@Test
	public void aNewSearchChangesTheShownRowsOnlyWithTheListKnowing() {
		search("animals");
		ArrayList<Runnable> searches = new ArrayList<Runnable>();
		// Later searches are queued here instead of run, so the test chooses when one runs.
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		search("Dog");
		searches.remove(0).run(); // on its own thread, while the screen is drawn
		// Before the next idle, the ListView's count must already agree with its adapter's, that
		// is, the adapter changed only with the list notified.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		idle();
		assertTrue(titles().contains("Dog Bark"));
		search("d");
		// A too-short query must also leave the list and its adapter in step.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	@Test
	public void aResultIsPlayedFavouritedSharedReportedAndUsedForAVelfie() throws Exception {
		search("animals");
		tap("Dog Bark", R.id.myPlaySoundLayout);
		assertEquals(new File(Consts.SDCARD_DIR, "dog_bark.mp3").getPath(), AllSoundListMainActivityTest.playToTheEnd());

		// The heart keeps one my_sound row per sound and folder: it updates an imported one and
		// adds one the import left out (Hindi).
		tap("Dog Bark", R.id.img_favourite_sound);
		tap("Sher Ki Dahaad", R.id.img_favourite_sound);
		MySoundDatabase db = new MySoundDatabase(app);
		assertEquals("[101:Animals, 102:Animals, 103:Animals, 104:Comedy, 107:Movies]", rows(db.getAllSounds()));
		// Favourites are read for user "1" and, like all rows here, limited to catalogue ids.
		assertEquals("[101:Animals, 103:Animals]", rows(db.getFavorites("1")));

		popup("Cat Meow", 4 /* Favorite */);
		// The AddFavService intent the popup started is handed to Server.run. After that, the
		// user's first backend favourite has id 102. The 4 above is the popup item id used for
		// Favorite.
		Server.run(AddFavService.class, Screens.service(AddFavService.class));
		assertEquals("102", Server.media(user).getJSONArray("my_favourites").getJSONObject(0).getString("SoundId"));

		tap("Cat Meow", R.id.share_view);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared file is a copy in the copy-sound folder, not the original.
		assertEquals(new File(Consts.SDCARD_DIR_COPY_SOUND, "cat_meow.mp3").getPath(),
				sharedFile((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));

		popup("Sher Ki Dahaad", R.id.menu_report);
		Intent gmail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
		assertTrue(gmail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sound: Sher Ki Dahaad\n"));

		// The detail row is tapped to expand it before create velfie is tapped. It is tapped again
		// at the end, which hides the expand view.
		tap("Dog Bark", R.id.ll_sound_detail);
		tap("Dog Bark", R.id.create_velfie_view);
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateWelnerioActivity.class.getName(), create.getComponent().getClassName());
		assertEquals("101", create.getStringExtra("soundid"));
		assertEquals(new File(Consts.SDCARD_DIR, "dog_bark.mp3").getAbsolutePath(), create.getStringExtra("myaudiofile"));
		// logoURL carries a local file path here, which the test opens to check its size.
		File logo = new File(create.getStringExtra("logoURL"));
		assertEquals("default_logo1.png", logo.getName());
		assertTrue(logo.length() > 0);
		tap("Dog Bark", R.id.ll_sound_detail);
		assertEquals(View.GONE, list.getChildAt(titles().indexOf("Dog Bark") - list.getFirstVisiblePosition())
				.findViewById(R.id.ll_expand_view).getVisibility());
	}
}
