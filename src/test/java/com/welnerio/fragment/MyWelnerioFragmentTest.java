/*
 * Tests the My velfies section of WelnerioMainActivity end to end, on a new Server process with a
 * logged-in user. Rows come from MyWelnerioDatabase, including velfies restored from the server.
 * The helpers read a row's title, tap a row until PlayMyWelnerioVideoActivity is started, and pick
 * an item from a row's option menu. The tests cover search, playing a local clip and a remote one
 * that is downloaded first, sharing, deleting, reopening the section, a failed download, and
 * leaving while a download is still running.
 */
package com.welnerio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.camera.CameraHelper;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.WelneRioModel;
import com.welnerio.service.DownloadVelfieVideoSoundService;
import com.welnerio.service.Server;
import com.welnerio.service.UploadVelfieVideoService;
import com.welnerio.ui.PlayMyWelnerioVideoActivity;
import com.welnerio.ui.Screens;
import com.welnerio.ui.ShareWelnerioActivity;
import com.welnerio.ui.WelnerioMainActivity;
import com.welnerio.ui.WelnerioMainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyWelnerioFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WelnerioMainActivity main;
	private ListView list;

	private static void idle() {
		// Moves the main looper clock on by one second, running the work posted or due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * Writes size zero bytes, creating parent folders first, so length checks later have a known
	 * value.
	 */
	private static File file(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	private String title(int row) {
		// Reads a row view the list has already laid out, so the row must be on screen.
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_my_welnerio_desc)).getText().toString();
	}

	private Intent play(int row) throws Exception {
		list.getChildAt(row).findViewById(R.id.ll_my_welnerio_desc).performClick();
		// The start may come only after async work, so it waits with peek and then takes the
		// intent with getNext.
		Server.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(PlayMyWelnerioVideoActivity.class.getName(), play.getComponent().getClassName());
		return play;
	}

	private void menu(int row, int item) {
		list.getChildAt(row).findViewById(R.id.iv_my_welnerio_option).performClick();
		Screens.pick(item);
	}

	@Test
	public void myVelfiesListFilterPlayDownloadShareAndDelete() throws Exception {
		Server.newProcess();
		String user = Server.login(app);
		// A velfie made on another device is on the server.
		Intent upload = new Intent(app, UploadVelfieVideoService.class).putExtra("soundID", "107")
				.putExtra("videoPath", file(new File(app.getCacheDir(), "other.mp4"), 2048).getPath());
		Server.run(UploadVelfieVideoService.class, upload);
		// The tour restores it; then one is rendered here (RenderWelnerioActivity's Next).
		Server.run(DownloadVelfieVideoSoundService.class, new Intent(app, DownloadVelfieVideoSoundService.class));
		// 1024 bytes, so the local clip is told apart from the server's one by size.
		File mine = file(CameraHelper.getOutputMediaFileInExternalStorage(CameraHelper.MEDIA_TYPE_VIDEO), 1024);
		WelneRioModel row = new WelneRioModel();
		row.setLocalPath(mine.getPath());
		row.setSoundId(101);
		row.setSoundTitle("Dog Bark");
		row.setTags("Animals");
		row.setTimeStamp("1700000000000");
		new MyWelnerioDatabase(app).createValfee(row);

		main = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
		WelnerioMainActivityTest.openSection(main, 1);
		list = (ListView) main.findViewById(R.id.listview_my_welnerio);
		// Two rows: the local Dog Bark and the restored sound 107, shown as Dramatic Chord.
		assertEquals(2, list.getChildCount());
		assertEquals("Dog Bark Dramatic Chord", title(0) + " " + title(1));

		// The search matches titles regardless of case: "chord" finds Dramatic Chord.
		main.editSearch.setText("chord");
		Server.until(() -> list.getChildCount() == 1);
		assertEquals("Dramatic Chord", title(0));
		main.editSearch.setText("xyz");
		Server.until(() -> list.getChildCount() == 0);
		main.editSearch.setText("");
		Server.until(() -> list.getChildCount() == 2);

		// Playing the one made here.
		Intent play = play(0);
		// The player is given the clip's file name under Consts.SDCARD_DIR_VIDIO.
		assertEquals(new File(Consts.SDCARD_DIR_VIDIO, mine.getName()).getPath(), play.getStringExtra("videoPath"));
		// The sound id is sent as a long extra.
		assertEquals(101, play.getLongExtra("soundID", 0));
		PlayMyWelnerioVideoActivity player = Robolectric.buildActivity(PlayMyWelnerioVideoActivity.class, play).setup().get();
		player.findViewById(R.id.nextButton).performClick();
		Intent share = shadowOf(player).getNextStartedActivity();
		assertEquals(ShareWelnerioActivity.class.getName() + " " + mine.getPath(),
				share.getComponent().getClassName() + " " + share.getStringExtra("videopath"));
		// A RESULT_OK from the share screen finishes the player.
		shadowOf(player).receiveResult(share, Activity.RESULT_OK, null);
		assertTrue(player.isFinishing());

		// Playing the server's one downloads it first.
		play = play(1);
		File downloaded = new File(play.getStringExtra("videoPath"));
		// The download is saved in SDCARD_DIR_VIDIO with the 2048 uploaded bytes, and its path is
		// written onto the row for sound 107.
		assertEquals(Consts.SDCARD_DIR_VIDIO + " 2048", downloaded.getParent() + " " + downloaded.length());
		assertEquals(downloaded.getPath(), new MyWelnerioDatabase(app).getvelfeesOfSoundId(107).get(0).getLocalPath());

		menu(0, R.id.menu_share);
		share = shadowOf(main).getNextStartedActivity();
		// The default passed is true, so this only passes if the menu share sets isRender to
		// false.
		assertEquals(false, share.getBooleanExtra("isRender", true));
		assertEquals(mine.getPath(), share.getStringExtra("videopath"));

		menu(0, R.id.menu_delete);
		// Confirming the dialog deletes the row; idling lets the list refresh.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getChildCount());
		assertEquals("Dramatic Chord", new MyWelnerioDatabase(app).getAllWelneRio().get(0).getSoundTitle());
		// Only the row restored from the server is left.
		assertEquals(1, new MyWelnerioDatabase(app).getAllWelneRio().size());
	}

	private static void saved(String title, String localPath, String videoUrl) {
		WelneRioModel row = new WelneRioModel();
		row.setLocalPath(localPath);
		row.setVideoURL(videoUrl);
		row.setSoundId(101);
		row.setSoundTitle(title);
		row.setTimeStamp("1700000000000");
		new MyWelnerioDatabase(RuntimeEnvironment.getApplication()).createValfee(row);
	}

	@Test
	public void reopenFilteredDeleteFailedDownloadAndLeavingWhileADownloadEnds() throws Exception {
		Server.newProcess();
		Server.login(app);
		// AsyncTasks now run inline on the thread that starts them, so their background work ends
		// within the click that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		saved("Dog Bark", file(new File(Consts.SDCARD_DIR_VIDIO, "dog.mp4"), 1024).getPath(), "");
		saved("Dramatic Chord", file(new File(Consts.SDCARD_DIR_VIDIO, "chord.mp4"), 1024).getPath(), "");
		// The last two rows have no local path, only a video URL, so playing them needs a
		// download.
		saved("Lost Clip", "", "http://media.example/videos/lost.mp4");
		saved("Animals Clip", "", "http://media.example/videos/animals.mp4");
		ActivityController<WelnerioMainActivity> screen = Robolectric.buildActivity(WelnerioMainActivity.class).setup();
		main = screen.get();
		WelnerioMainActivityTest.openSection(main, 1);
		// Counts the text watchers on the shared search field after the section is first opened.
		int watchers = ((List<?>) ReflectionHelpers.getField(main.editSearch, "mListeners")).size();
		// Back to My velfies from another section: its search listener is the new view's alone.
		WelnerioMainActivityTest.openSection(main, 2);
		WelnerioMainActivityTest.openSection(main, 1);
		// The same count after leaving and coming back shows that the earlier watcher was removed.
		assertEquals(watchers, ((List<?>) ReflectionHelpers.getField(main.editSearch, "mListeners")).size());
		list = (ListView) main.findViewById(R.id.listview_my_welnerio);

		// Deleting the one row a search shows.
		main.editSearch.setText("chord");
		Server.until(() -> list.getChildCount() == 1);
		// Deletes the only row the search shows.
		menu(0, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getChildCount());
		main.editSearch.setText("");
		// After clearing the search three rows remain; the wait also covers the list laying them
		// out.
		Server.until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() > 1);
		String shown = "";
		for (int i = 0; i < 3; i++)
			shown += ((WelneRioModel) list.getAdapter().getItem(i)).getSoundTitle() + ";";
		// Dog Bark, Lost Clip and Animals Clip were stored in that order, and the list shows them
		// in reverse.
		assertEquals("Animals Clip;Lost Clip;Dog Bark;", shown);

		// A clip the server no longer has: its row stops loading.
		list.getChildAt(1).findViewById(R.id.ll_my_welnerio_desc).performClick();
		idle();
		// After the failed download the row's progress bar is hidden, and no player is started.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.progress_video_velfie).getVisibility());
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// The user leaves before a download has ended; the clip is kept.
		list.getChildAt(0).findViewById(R.id.ll_my_welnerio_desc).performClick();
		// The activity is paused, stopped and destroyed right after the tap on Animals Clip.
		screen.pause().stop().destroy();
		idle();
		// The clip is saved under the last segment of its URL, and it is still there after the
		// activity is gone.
		assertTrue(new File(Consts.SDCARD_DIR_VIDIO, "animals.mp4").exists());
	}
}
