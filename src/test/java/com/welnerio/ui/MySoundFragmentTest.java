/*
 * Checks the main screen's My Sounds tab against three sounds the test user owns: switching tabs,
 * the search filter, and what the row controls and popup menu do on a filtered row. setUp must
 * store the sounds before the activity is built. Every test then calls openMySounds, which sets
 * list, before shown or search can be used. The list shows the titles sorted, while the database
 * returns them in the order they were added.
 */
package com.welnerio.ui;

import static com.welnerio.ui.FavoritesFragmentTest.menu;
import static com.welnerio.ui.FavoritesFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.SoundModel;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySoundFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WelnerioMainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		// Recorded and uploaded here
		Consts.SDCARD_DIR_MY_SOUND.mkdirs();
		for (String title : new String[] { "Office Joke", "Birthday Wishes", "Birthday Song" })
			Server.ownSound(app, Files.write(Paths.get(path(title)), new byte[] { 1, 2, 3, 4 }).toFile(), title, 1);
		main = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
	}

	private static String path(String title) {
		// Spaces become underscores: "Birthday Wishes" gives Birthday_Wishes.wav in the My Sounds
		// folder.
		return new File(Consts.SDCARD_DIR_MY_SOUND, title.replace(' ', '_') + ".wav").getAbsolutePath();
	}

	private List<String> shown() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((SoundModel) list.getItemAtPosition(i)).getSoundName());
		return titles;
	}

	/** Types in the main screen's search field; the list filters on its own thread. */
	private void search(String text) throws Exception {
		final String before = shown().toString();
		main.editSearch.setText(text);
		// The wait ends only when the shown titles change, so each call must change what the list
		// shows.
		Server.until(() -> !shown().toString().equals(before));
	}

	private void openMySounds() {
		// Section 3's view holds the My Sounds tab. Idling the main looper lets the fragment
		// transaction finish before the list is looked up.
		TextView tab = (TextView) WelnerioMainActivityTest.openSection(main, 3).getView().findViewById(R.id.tv_my_sound);
		tab.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) main.findViewById(R.id.lv_getallsounds);
	}

	@Test
	public void theTabsOpenMySoundsAndFavourites() {
		openMySounds();
		assertEquals(MySoundFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
		// Back leaves My Sounds before the Favourites tab is tapped.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_favorites).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FavoritesFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void listFilterPlayShareDeleteAndCreateAVelfieOnTheFilteredRows() throws Exception {
		openMySounds();
		assertEquals("[Birthday Song, Birthday Wishes, Office Joke]", shown().toString());

		search("wish");
		assertEquals("[Birthday Wishes]", shown().toString());
		menu(list, 0, R.id.menu_create_velfie);
		assertEquals(View.VISIBLE, row(list, 0, R.id.ll_expand_view).getVisibility());
		row(list, 0, R.id.myPlaySoundLayout_mysounds).performClick();
		Intent play = Screens.service(BackgroundMusicPlayService.class);
		assertEquals(path("Birthday Wishes"), play.getStringExtra("soundfile"));
		// Plays the started intent through the real service with the shadow player; it must both
		// start and complete.
		assertTrue(Media.playsToItsEnd(play));
		// Ended, a tap plays it again; playing, the next tap stops it.
		row(list, 0, R.id.myPlaySoundLayout_mysounds).performClick();
		assertEquals(path("Birthday Wishes"), Screens.service(BackgroundMusicPlayService.class).getStringExtra("soundfile"));
		// Drains every started and stopped service record so far, so the stop read next comes from
		// the next tap only.
		while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null)
			;
		row(list, 0, R.id.myPlaySoundLayout_mysounds).performClick();
		assertEquals(BackgroundMusicPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// The stopping tap starts no new playback.
		assertNull(Screens.service(BackgroundMusicPlayService.class));

		menu(list, 0, R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The chooser wraps the send intent, whose stream extra is the shared file's Uri.
		Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(path("Birthday Wishes"), shared.getPath());

		row(list, 0, R.id.create_velfie_view).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateWelnerioActivity.class.getName(), create.getComponent().getClassName());
		// Both extras are checked in one string, so a failure shows both.
		assertEquals(path("Birthday Wishes") + " mysound", create.getStringExtra("myaudiofile") + " " + create.getStringExtra("isFrom"));

		// Delete asks first; "No" keeps the sound.
		menu(list, 0, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "No" left all three rows in place.
		assertEquals(3, new MySoundDatabase(app).getMySounds("1").size());
		menu(list, 0, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The filter "wish" still applies and its one match is gone, so the list is empty.
		// Clearing the search brings back the other two, sorted again.
		assertEquals("[]", shown().toString());
		List<String> kept = new ArrayList<String>();
		for (SoundModel row : new MySoundDatabase(app).getMySounds("1"))
			kept.add(row.getSoundName());
		assertEquals("[Office Joke, Birthday Song]", kept.toString());
		search("");
		assertEquals("[Birthday Song, Office Joke]", shown().toString());
	}
}
