/*
 * Drives WelnerioMainActivity's first section through Robolectric. Each test first runs an import
 * for chosen countries and languages, then builds the activity and inspects the fragment held in
 * R.id.MyContainer. setUp must come before open: it switches AsyncTasks to run inline and logs in
 * before any screen exists. folders reads names straight from the grid adapter, so it only works
 * while the grid fragment, not the list one, is shown. The tests cover grid and list switching,
 * pull-to-refresh with receiver registration across lifecycle steps, the once-only welcome video
 * and the referral credit that waits for a network.
 */
package com.welnerio.ui;

import static com.welnerio.ui.AllSoundListMainActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.velfie.R;
import com.welnerio.preferences.Preferences;
import com.welnerio.receiver.MyAppInstallBroadCast;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.Server;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The sound board (job 15): the main screen's first section, on the imported catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AANewListGridFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can pause, resume and stop the screen after open has built it.
	 */
	private ActivityController<WelnerioMainActivity> controller;
	private WelnerioMainActivity activity;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		// Every AsyncTask then runs on the calling thread, so screen loading finishes before the
		// next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Server.login(app);
	}

	private void open() {
		// setup() takes the activity through create, start and resume; idle then advances the main
		// looper by 100 ms to run posted work.
		controller = Robolectric.buildActivity(WelnerioMainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.MyContainer);
	}

	private ArrayList<String> folders() {
		ArrayList<String> names = new ArrayList<String>();
		// Throws ClassCastException if the list fragment is the one shown, so call it only in grid
		// mode.
		CategoryGridFragment grid = (CategoryGridFragment) shown();
		for (int i = 0; i < grid.mAdapter.getCount(); i++)
			names.add(grid.mAdapter.getItem(i).getFeatured());
		return names;
	}

	private static void touch(View view) {
		// Only an ACTION_DOWN is dispatched, with zero times and coordinates and no UP after it;
		// the test relies on that alone to switch between grid and list.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void theBoardShowsTheBannerAndTheFoldersAsGridOrListAndOpensAFolderOrTheSearch() throws Exception {
		// India with english and hindi yields the three folders asserted below; the banner
		// preference is set by this import.
		Server.runImport(app, Server.choose(app, "India", "english", "hindi"));
		open();
		assertEquals("http://fsc.soundboard.example/images/home_banner.png", Preferences.getPreference(app, "banner_image"));
		assertEquals("[Animals, Comedy, Movies]", folders().toString());
		ImageView banner = (ImageView) activity.findViewById(R.id.iv_banner);
		// Waits until the banner drawable has loaded, recognised by its 320 px intrinsic width.
		Server.until(() -> banner.getDrawable().getIntrinsicWidth() == 320);
		CategoryGridFragment grid = (CategoryGridFragment) shown();
		// Child 3 opens Comedy, the second of three folders, so the grid's children do not map
		// one-to-one onto adapter positions.
		grid.gridView.getChildAt(2 + 1).findViewById(R.id.SoundCategoryImageView).performClick();
		Intent folder = shadowOf(activity).getNextStartedActivity();
		assertEquals(AllSoundListMainActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals("Comedy", folder.getStringExtra("folder_name"));
		// The banner tap starts its own view intent, read separately from the folder intent
		// already taken from the queue.
		banner.performClick();
		assertEquals("http://apphome.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		touch(activity.findViewById(R.id.iv_list));
		// Lets the fragment swap commit before shown() is read as the list fragment.
		idle();
		CategoryListFragment list = (CategoryListFragment) shown();
		assertEquals(3, list.mAdapter.getCount());
		ListView rows = (ListView) list.getView().findViewById(R.id.listView);
		// Position 3 opens Movies although the adapter holds only 3 items, so the list carries one
		// row ahead of them.
		rows.performItemClick(rows.getChildAt(3), 3, 0);
		assertEquals("Movies", shadowOf(activity).getNextStartedActivity().getStringExtra("folder_name"));
		// Back to grid mode; the same three folders must come back.
		touch(list.getView().findViewById(R.id.iv_grid));
		idle();
		assertEquals("[Animals, Comedy, Movies]", folders().toString());

		shadowOf(activity).clickMenuItem(R.id.add_sound_search);
		assertEquals(SearchAllSoundActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullToRefreshRunsTheImportAndTheBoardReloadsWhenItIsDone() {
		// With france and french only, two folders are imported.
		Server.runImport(app, Server.choose(app, "France", "french"));
		open();
		assertEquals("[Comedy, Movies]", folders().toString());
		// The user adds English (as the settings do), then pulls the board down.
		Server.choose(app, "France", "english");
		// The pull ends in the listener the board gave its SwipeRefreshLayout.
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.findViewById(R.id.swipe_container), "mListener"))
				.onRefresh();
		// relationID carries the languages in the order they were chosen.
		Intent refresh = Screens.service(AddDatabaseIntoBgService.class);
		assertEquals("[french, english]", refresh.getStringArrayListExtra("relationID").toString());
		// The service is run by hand with the intent the refresh started; after idle the board
		// shows Animals as well, which english brings.
		Server.run(AddDatabaseIntoBgService.class, refresh);
		idle();
		assertEquals("[Animals, Comedy, Movies]", folders().toString());

		// Paused and resumed (a dialog over it), the board listens for the import's end once; stopped, no more.
		Intent done = new Intent("com.welnerio.ui.intent.action.DB_JSON_COMPLETE");
		controller.pause().resume();
		// Exactly one receiver after pause and resume; a second registration without an unregister
		// would make this 2.
		assertEquals(1, shadowOf(app).getReceiversForIntent(done).size());
		controller.pause().stop();
		// After stop no receiver is left for the import's completion action.
		assertEquals(0, shadowOf(app).getReceiversForIntent(done).size());
	}

	@Test
	public void theWelcomeVideoShowsOnce() {
		Server.runImport(app, Server.choose(app, "India", "english"));
		open();
		// The latest dialog right after the first open is the welcome video.
		Dialog video = ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		assertEquals("http://media.example/videos/promo.mp4",
				shadowOf((VideoView) video.findViewById(R.id.youtubeplayerview)).getVideoURIString());
		video.findViewById(R.id.iv_display_close).performClick();
		assertTrue(!video.isShowing());

		activity.finish();
		open();
		// After a second open no newer dialog exists; the latest is still the one closed on the
		// first launch.
		assertEquals(video, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theReferralIsCreditedOnceOnline() throws Exception {
		Server.runImport(app, Server.choose(app, "India", "english"));
		// nanoTime makes the address unique, so a user left on the server by an earlier run is not
		// reused.
		String email = "parent" + System.nanoTime() + "@test.example";
		String parent = Server.user(email).getString("Id");
		// The receiver gets "ref" followed by the parent's Id as its referrer extra, as the
		// install broadcast would deliver it.
		new MyAppInstallBroadCast().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "ref" + parent));

		// Offline first launch: the internet toast shows and is_first_time_reffer stays false.
		Screens.network(false);
		open();
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(false, Preferences.getPreference_boolean(app, "is_first_time_reffer"));
		activity.finish();

		Screens.network(true);
		open();
		// Online, the next launch sets the flag and the parent's share_sound_limit reads "25".
		assertTrue(Preferences.getPreference_boolean(app, "is_first_time_reffer"));
		assertEquals("25", Server.user(email).getString("share_sound_limit"));
	}
}
