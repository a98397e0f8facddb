/*
 * Opens AllSoundListMainActivity on the Animals folder, as the sound board would, over a catalogue
 * imported for India in english and hindi. Each test drives rows through the ListView's visible
 * children. setUp deletes the three Animals downloads so that every test starts with nothing
 * cached. The static helpers idle, playToTheEnd, installed and sharedFile are also used by other
 * screen tests. Covered are playing with download and cache, favourites synced by AddFavService,
 * sharing under a daily quota, a failed download, report and create, reload after a new import,
 * and a filtered list.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.ChildFolderSoundsModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.receiver.ResponseJSONFileReceiver;
import com.welnerio.service.AddFavService;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.CreateVelfieStatusService;
import com.welnerio.service.Server;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A folder's sounds (job 16), opened as the sound board opens it, on the imported catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AllSoundListMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<AllSoundListMainActivity> controller;
	private AllSoundListMainActivity activity;
	/**
	 * Re-read in open, because a new activity brings a new view.
	 */
	private ListView list;
	private String user;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		user = Server.login(app);
		Server.runImport(app, Server.choose(app, "India", "english", "hindi"));
		// With the files gone, the first play of each sound must download it.
		for (String name : new String[] { "dog_bark.mp3", "cat_meow.mp3", "sher_ki_dahaad.mp3" })
			new File(Consts.SDCARD_DIR, name).delete();
		open();
	}

	private void open() {
		// The extras match what the board passes: folder name, position 0 and a banner path.
		controller = Robolectric.buildActivity(AllSoundListMainActivity.class, new Intent(app, AllSoundListMainActivity.class)
				.putExtra("folder_name", "Animals").putExtra("position", 0).putExtra("banner_url", "/images/animals.png"))
				.setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.myallsoundsListView);
		idle();
	}

	static void idle() {
		// Advances the main looper clock by 100 ms instead of only running due tasks, so work
		// posted with a short delay also runs.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/** Taps the view with the given id in the row shown at position. */
	private void tap(int position, int id) {
		// setSelection scrolls the row into view so it has a child; the child index is then
		// position minus the first visible position.
		list.setSelection(position);
		idle();
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
		idle();
	}

	private ChildFolderSoundsModel item(int position) {
		return (ChildFolderSoundsModel) list.getAdapter().getItem(position);
	}

	/** Plays what the app asked BackgroundMusicPlayService to play to its end; returns the file. */
	static String playToTheEnd() {
		// Fails if no play request was made or if it does not play through; returns the file the
		// request named.
		Intent play = Screens.service(BackgroundMusicPlayService.class);
		assertTrue(Media.playsToItsEnd(play));
		return play.getStringExtra("soundfile");
	}

	static void installed(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with the shadow package manager so the app finds it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static String sharedFile(Intent send) {
		// The path of the Uri in EXTRA_STREAM.
		return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
	}

	private void popup(int position, int itemId) {
		// Opens the row's options popup, then Screens.pick chooses the item with that id.
		tap(position, R.id.img_options);
		Screens.pick(itemId);
		idle();
	}

	@Test
	public void theFolderShowsItsBannerAndVideoAndPlayDownloadsPlaysAndResetsTheRow() throws Exception {
		ImageView banner = (ImageView) activity.findViewById(R.id.SoundCategoryImageView);
		// Waits for the folder banner, recognised by its 64 px intrinsic width.
		Server.until(() -> banner.getDrawable().getIntrinsicWidth() == 64);
		Dialog video = ShadowDialog.getLatestDialog();
		assertEquals("Animals", ((TextView) video.findViewById(R.id.tv_video_title)).getText().toString());
		assertEquals("http://media.example/videos/animals.mp4",
				shadowOf((VideoView) video.findViewById(R.id.youtubeplayerview)).getVideoURIString());
		video.findViewById(R.id.iv_display_close).performClick();

		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Dog Bark", item(0).getSoundTitle());
		tap(0, R.id.myPlaySoundLayout);
		// Just after the first tap the row is not playing yet; it plays once the download has
		// finished.
		assertFalse(item(0).isPlaying());
		assertEquals(new File(Consts.SDCARD_DIR, "dog_bark.mp3").getPath(), playToTheEnd());
		assertTrue(new File(Consts.SDCARD_DIR, "dog_bark.mp3").length() > 0);
		assertTrue(item(0).isPlaying());

		// Now cached, it plays at once, and a second tap stops it.
		tap(0, R.id.myPlaySoundLayout);
		// The second tap plays from the cache without a loading state; the third stops the
		// service.
		assertFalse(item(0).isLoading());
		assertEquals(new File(Consts.SDCARD_DIR, "dog_bark.mp3").getPath(),
				Screens.service(BackgroundMusicPlayService.class).getStringExtra("soundfile"));
		tap(0, R.id.myPlaySoundLayout);
		assertTrue(item(0).isPlaying());
		assertEquals(BackgroundMusicPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// Offline, a sound not yet downloaded is not played.
		Screens.network(false);
		// Offline and not yet downloaded: a toast, no file and no play request.
		tap(1, R.id.myPlaySoundLayout);
		assertEquals(activity.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Consts.SDCARD_DIR, "cat_meow.mp3").exists());
		assertEquals(null, Screens.service(BackgroundMusicPlayService.class));
	}

	@Test
	public void aFavouriteIsStoredSentToTheServerAndMarkedSynced() throws Exception {
		// Row 1 is the sound with id 102, which becomes the only favourite.
		tap(1, R.id.img_sound_favorite_view);
		assertEquals("1", item(1).isIs_favorite_sound());
		// AddFavService is run by hand with the intent the tap started; the server then holds that
		// one favourite.
		Server.run(AddFavService.class, Screens.service(AddFavService.class));
		JSONArray favourites = Server.media(user).getJSONArray("my_favourites");
		assertEquals(1, favourites.length());
		assertEquals("102", favourites.getJSONObject(0).getString("SoundId"));
		MySoundDatabase db = new MySoundDatabase(app);
		assertEquals("102", db.getFavorites("1").get(0).getSoundID());
		// After the service ran, the row is returned with argument 1.
		assertEquals("102", db.getUnSyncMyfavSound(1).get(0).getSoundID());

		// Popup item id 5 is passed as a number; un-favouriting takes the sound out of the server
		// list and the local table.
		popup(1, 5 /* Unfavorite */);
		assertEquals("0", item(1).isIs_favorite_sound());
		Server.run(AddFavService.class, Screens.service(AddFavService.class));
		assertEquals(0, Server.media(user).getJSONArray("my_favourites").length());
		assertEquals(0, db.getFavorites("1").size());
	}

	@Test
	public void sharesGoThroughTheChooserWhatsAppAndMessengerWithinTheDailyQuota() {
		// The quota is 3 and its window started at time 0.
		Preferences.setPreference_int(app, "share_sound_limit", 3);
		Preferences.setPreference_long(app, "current_time", 0);
		File copy = new File(Consts.SDCARD_DIR_COPY_SOUND, "dog_bark.mp3");
		// Deleted so the first share must make the copy, whose length then equals the cached
		// file's.
		copy.delete();

		tap(0, R.id.share_view);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(copy.getPath(), sharedFile((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
		assertEquals(new File(Consts.SDCARD_DIR, "dog_bark.mp3").length(), copy.length());

		tap(0, R.id.whatsup_view);
		// Without com.whatsapp installed, a toast shows; once installed, the share targets that
		// package.
		assertEquals("Please install Whatsapp messenger", ShadowToast.getTextOfLatestToast());
		installed("com.whatsapp");
		tap(0, R.id.whatsup_view);
		Intent whatsapp = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(copy.getPath(), sharedFile(whatsapp));

		installed("com.facebook.orca");
		tap(0, R.id.fb_messgenger_view);
		Intent messenger = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, messenger.getAction());
		assertEquals("com.facebook.orca", messenger.getPackage());
		assertEquals(copy.getPath(), sharedFile(messenger));

		// The share that opened the window and three more: the quota of 3 is used up for 24 hours.
		tap(0, R.id.share_view);
		assertEquals("Today download limit is over.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Moving the window start 25 hours back lets the next share through, and total_sound_limit
		// then reads 0.
		Preferences.setPreference_long(app, "current_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
		tap(0, R.id.share_view);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(0, Preferences.getPreference_int(app, "total_sound_limit"));
	}

	@Test
	public void aSoundWhoseDownloadFailsIsNotShared() {
		// The server no longer has the file of a sound imported earlier.
		ContentValues gone = new ContentValues();
		// Row 103, at position 2, now points at a file the server lacks; open reloads the list
		// with that change.
		gone.put(MySoundDatabase.KEY_SOUND_URL, "http://files.example/sounds/gone.mp3");
		new MySoundDatabase(app).updateColumn("103", "Animals", gone);
		new File(Consts.SDCARD_DIR_COPY_SOUND, "gone.mp3").delete();
		open();
		tap(2, R.id.share_view);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// No share starts, and the dialog shown during the download is closed again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reportGoesToGmailAndCreateOpensTheRecorderOnceTheSoundIsHere() {
		// Reporting row 2 starts a compose intent whose text begins with the sound's title.
		popup(2, R.id.menu_report);
		Intent gmail = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
		assertEquals("Report", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(gmail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sound: Sher Ki Dahaad\nUploader:"));

		// Not yet downloaded: the tap downloads and plays it.
		tap(0, R.id.img_create_velfie);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		playToTheEnd();
		tap(0, R.id.img_create_velfie);
		Intent create = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateWelnerioActivity.class.getName(), create.getComponent().getClassName());
		// Once cached, create passes the absolute local path, the remote URL, title, id 101, tags
		// Animals and the lyrics.
		assertEquals(new File(Consts.SDCARD_DIR, "dog_bark.mp3").getAbsolutePath(), create.getStringExtra("myaudiofile"));
		assertEquals("http://files.example/sounds/dog_bark.mp3", create.getStringExtra("soundfile"));
		assertEquals("Dog Bark", create.getStringExtra("soundTitle"));
		assertEquals("101", create.getStringExtra("soundid"));
		assertEquals("Animals", create.getStringExtra("tags"));
		assertEquals("Woof woof!", create.getStringExtra("lyrics"));
		// The same tap also asks CreateVelfieStatusService for type "preview".
		assertEquals("preview", Screens.service(CreateVelfieStatusService.class).getStringExtra("type"));
	}

	@Test
	public void afterNewDataTheResumedListDownloadsAndPlaysTheRowItShows() {
		// The import ran again while the folder was in the background, and told the app so.
		controller.pause();
		Server.runImport(app, Server.choose(app, "India", "english", "hindi"));
		// The import's broadcast is delivered by hand while the screen is paused.
		new ResponseJSONFileReceiver().onReceive(app, new Intent(ResponseJSONFileReceiver.ACTION_JSON_DB));
		controller.resume();
		idle();
		assertEquals(3, list.getAdapter().getCount());
		// Tapping row 1's detail area plays cat_meow at once, with no loading state left after
		// idle.
		tap(1, R.id.ll_sound_detail_sub);
		assertFalse(item(1).isLoading());
		assertEquals(new File(Consts.SDCARD_DIR, "cat_meow.mp3").getPath(), playToTheEnd());
	}

	@Test
	public void whileFilteredEachRowActsOnItsOwnSound() {
		// "MEOW" matches "Cat Meow" regardless of case, leaving one row.
		activity.imgSearch.performClick();
		activity.editSearch.setText("MEOW");
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Cat Meow", item(0).getSoundTitle());

		// Position 0 of the filtered list must act on id 102, not on Dog Bark, the unfiltered row
		// 0.
		tap(0, R.id.img_sound_favorite_view);
		assertEquals("1", item(0).isIs_favorite_sound());
		assertEquals("102", new MySoundDatabase(app).getFavorites("1").get(0).getSoundID());
		tap(0, R.id.myPlaySoundLayout);
		assertEquals(new File(Consts.SDCARD_DIR, "cat_meow.mp3").getPath(), playToTheEnd());
		tap(0, R.id.share_view);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("cat_meow.mp3", new File(sharedFile((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))).getName());
		tap(0, R.id.ll_sound_detail_sub); // expanded by the play: it collapses
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_expand_view).getVisibility());
		// On a collapsed row the detail tap starts a screen with that sound's title.
		tap(0, R.id.ll_sound_detail_sub);
		assertEquals("Cat Meow", shadowOf(activity).getNextStartedActivity().getStringExtra("soundTitle"));

		// An empty query brings back all three rows.
		activity.editSearch.setText("");
		idle();
		assertEquals(3, list.getAdapter().getCount());
	}
}
