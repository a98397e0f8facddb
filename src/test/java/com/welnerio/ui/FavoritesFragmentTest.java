/*
 * Tests the favourites list on the main screen. setUp logs a user in on the fake backend and posts
 * two favourites there. It runs DownloadVelfieVideoSoundService to restore them to this device,
 * then deletes their cached files so that neither sound starts out cached. It then opens section 4
 * of WelnerioMainActivity and keeps its ListView. row() and menu() lay the list out before
 * reaching into a row, so they must be used instead of getChildAt directly. The tests cover
 * playing, creating and reporting, shares counted against share_sound_limit, unfavouriting down to
 * the empty view, and sharing while offline.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddFavService;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.DownloadVelfieVideoSoundService;
import com.welnerio.service.Server;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String user;
	private WelnerioMainActivity main;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		// Runs AsyncTasks inline on the calling thread, so the database and file work they do has
		// finished by the time a click returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		user = Server.login(app);
		// A limit of 1 lets the second test run out of shares after two.
		Preferences.setPreference_int(app, "share_sound_limit", 1);
		// Favourited on the sound board of another device; the tour restores them here.
		Server.post("Favourites", "UserId", user, "SoundId", "101", "isFav", "1", "Featured", "Animals");
		Server.post("Favourites", "UserId", user, "SoundId", "102", "isFav", "1", "Featured", "Animals");
		// Runs the service once, synchronously, with the intent the app would send.
		Server.run(DownloadVelfieVideoSoundService.class, new Intent(app, DownloadVelfieVideoSoundService.class));
		new File(Consts.SDCARD_DIR, "dog_bark.mp3").delete();
		new File(Consts.SDCARD_DIR, "cat_meow.mp3").delete();

		main = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
		WelnerioMainActivityTest.openSection(main, 4);
		list = (ListView) main.findViewById(R.id.lv_getallsounds);
	}

	private View row(int i, int id) {
		return row(list, i, id);
	}

	/** A view of the list's row i once the list is laid out, as the screen shows it. */
	static View row(ListView list, int i, int id) {
		// Fifty milliseconds of idle lets the list lay out its rows and run posted work. i is a
		// child index among the visible rows, which here is the same as the position.
		shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		return list.getChildAt(i).findViewById(id);
	}

	@Test
	public void listPlayStopReportAndCreateAVelfie() {
		assertEquals(2, list.getCount());
		assertEquals("Dog Bark", ((TextView) row(0, R.id.tv_soundtitle)).getText().toString());

		// Play: the sound is fetched into the cache, and the music service plays it to its end.
		row(0, R.id.myPlaySoundLayout).performClick();
		Intent play = Screens.service(BackgroundMusicPlayService.class);
		File cached = new File(Consts.SDCARD_DIR, "dog_bark.mp3");
		assertEquals(cached.getAbsolutePath(), play.getStringExtra("soundfile"));
		assertTrue(cached.length() > 0);
		assertEquals(cached.getAbsolutePath(), new MySoundDatabase(app).LocalPathExists("101").getLocalPath());
		assertTrue(Media.playsToItsEnd(play));
		// SONG_COMPLETE set the row idle again: a tap plays it from the cache, the next one stops it.
		row(0, R.id.myPlaySoundLayout).performClick();
		assertEquals(cached.getAbsolutePath(), Screens.service(BackgroundMusicPlayService.class).getStringExtra("soundfile"));
		// The third tap stops the service rather than starting it again.
		row(0, R.id.myPlaySoundLayout).performClick();
		assertEquals(BackgroundMusicPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		row(0, R.id.create_velfie_view).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(CreateWelnerioActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(cached.getAbsolutePath(), create.getStringExtra("myaudiofile"));
		// This screen sends the sound title, "Dog Bark", in the soundfile extra.
		assertEquals("101 Animals Dog Bark", create.getStringExtra("soundid") + " " + create.getStringExtra("tags") + " " + create.getStringExtra("soundfile"));

		menu(1, R.id.menu_report);
		Intent report = shadowOf(main).getNextStartedActivity();
		// Reporting Cat Meow in row 1 opens Gmail with a prefilled body whose reason is left
		// empty.
		assertEquals("com.google.android.gm", report.getComponent().getPackageName());
		assertEquals("Sound: Cat Meow\nUploader:Velfie\nReason: ", report.getStringExtra(Intent.EXTRA_TEXT));
	}

	private void menu(int row, int item) {
		menu(list, row, item);
	}

	/** Picks item of the row's options menu. */
	static void menu(ListView list, int row, int item) {
		row(list, row, R.id.img_options_my_sounds).performClick();
		// Screens.pick selects the item from the popup; idling afterwards runs what the pick
		// posted.
		Screens.pick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareWithinTheDailyQuotaThenUnfavouriteUntilTheSoundBoardOpens() throws Exception {
		// Not played yet, so not cached: the share fetches it, then hands a copy to the chooser.
		menu(1, R.id.menu_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent whose stream is a copy made in SDCARD_DIR_COPY_SOUND,
		// not the cached file itself.
		Uri copy = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(Consts.SDCARD_DIR_COPY_SOUND, "cat_meow.mp3"), new File(copy.getPath()));
		assertTrue(new File(copy.getPath()).length() > 0);

		// WhatsApp must look installed for the row's WhatsApp button to send anything.
		shadowOf(app.getPackageManager()).addPackage("com.whatsapp");
		// The first tap expands the row's details and the second one, below, collapses them to
		// GONE.
		row(1, R.id.ll_sound_detail).performClick();
		row(1, R.id.whatsup_view).performClick();
		Intent whatsapp = shadowOf(main).getNextStartedActivity();
		// WhatsApp receives the same copy as the chooser did.
		assertEquals("com.whatsapp " + copy, whatsapp.getPackage() + " " + whatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
		row(1, R.id.ll_sound_detail).performClick();
		assertEquals(View.GONE, row(1, R.id.ll_expand_view).getVisibility());
		// share_sound_limit 1: the share that opens the day's window and one more
		menu(0, R.id.menu_share_fb);
		// The first share opened the day's window and the WhatsApp share was the one more, so this
		// third share is refused and nothing starts.
		assertEquals("Today download limit is over.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		row(0, R.id.img_favourite_sound).performClick();
		// Unfavouriting Dog Bark queues AddFavService, which is run here. The backend then keeps
		// only 102, the local favourites keep only Cat Meow, and the list shrinks to one row.
		Server.run(AddFavService.class, Screens.service(AddFavService.class));
		JSONArray kept = Server.media(user).getJSONArray("my_favourites");
		assertEquals("1 102", kept.length() + " " + kept.getJSONObject(0).getString("SoundId"));
		List<SoundModel> left = new MySoundDatabase(app).getFavorites("1");
		assertEquals("1 Cat Meow", left.size() + " " + left.get(0).getSoundName());
		assertEquals(1, list.getCount());

		row(0, R.id.img_favourite_sound).performClick();
		// Removing the last favourite shows the empty view, and tapping it opens the sound board
		// fragment.
		View empty = main.findViewById(R.id.addsound_lv);
		assertEquals(View.VISIBLE, empty.getVisibility());
		empty.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AANewListGridFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
	}

	@Test
	public void offlineAFavouriteNotYetCachedIsNotShared() {
		Screens.network(false);
		// Row 0 is not cached, so a share needs the network. Offline it only shows the internet
		// alert.
		menu(0, R.id.menu_share);
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
