/*
 * Checks the share screen that follows a rendered velfie: the share targets listed in its grid,
 * the upload it starts on opening, the rating dialog and the rate-the-app prompt that comes every
 * sixth open. setUp logs in, creates a video file with Media.camera and stores its row for sound
 * 101 the way the render step leaves it. open() starts the screen with that file's path and the
 * matching sound id and timestamp. setup() runs the full lifecycle, so everything the screen does
 * on opening has happened by the time open returns.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.velfie.R;
import com.welnerio.camera.CameraHelper;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.ShareScreenModel;
import com.welnerio.model.WelneRioModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.CreateVelfieStatusService;
import com.welnerio.service.Server;
import com.welnerio.service.UploadVelfieVideoService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareWelnerioActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String user;
	private File velfie;
	private ShareWelnerioActivity activity;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		// The returned user id is kept so the server's media record for this account can be read
		// later.
		user = Server.login(app);
		// What RenderWelnerioActivity's Next leaves: the velfie and its row.
		velfie = CameraHelper.getOutputMediaFileInExternalStorage(CameraHelper.MEDIA_TYPE_VIDEO);
		Media.camera(velfie.getPath(), 0.5);
		WelneRioModel row = new WelneRioModel();
		row.setLocalPath(velfie.getPath());
		row.setSoundId(101);
		row.setSoundTitle("Dog Bark");
		row.setTimeStamp("1700000000000");
		new MyWelnerioDatabase(app).createValfee(row);
	}

	private void open() {
		Intent intent = new Intent(app, ShareWelnerioActivity.class).putExtra("isRender", true).putExtra("soundID", 101L)
				.putExtra("title", "Share Welnerio").putExtra("feature", "Animals").putExtra("videopath", velfie.getPath())
				.putExtra("timestamp", 1700000000000L);
		activity = Robolectric.buildActivity(ShareWelnerioActivity.class, intent).setup().get();
	}

	private List<Intent> started(Class<?> service) {
		List<Intent> found = new ArrayList<Intent>();
		// This drains every started service and keeps only those of the requested class; the
		// others are lost.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
			if (service.getName().equals(intent.getComponent().getClassName()))
				found.add(intent);
		return found;
	}

	@Test
	public void eachInstalledAppGetsTheVelfieWhichIsUploadedAndRated() throws Exception {
		// Installing these three packages makes the grid offer them ahead of Other and Gallery,
		// five entries in all.
		for (String pkg : new String[] { "com.twitter.android", "com.whatsapp", "com.facebook.orca" })
			AllSoundListMainActivityTest.installed(pkg);
		open();
		Intent upload = started(UploadVelfieVideoService.class).get(0);
		// The screen was opened with soundID as a long, but the upload intent carries it as a
		// string.
		assertEquals("101 " + velfie.getPath(), upload.getStringExtra("soundID") + " " + upload.getStringExtra("videoPath"));
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		String[] names = { "Twitter", "WhatsApp", "Messenger", "Other", "Gallery" };
		assertEquals(names.length, grid.getAdapter().getCount());
		Uri uri = Uri.fromFile(velfie);
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((ShareScreenModel) grid.getAdapter().getItem(i)).getSharename());
			grid.performItemClick(null, i, i);
			// The share is started after asynchronous work, so the test waits until an activity
			// intent is pending before reading it.
			Server.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent sent = shadowOf(activity).getNextStartedActivity();
			// Entry 0 sends text with a link, entries 1 and 2 send the file's uri to their own
			// package, entry 3 wraps a send in a chooser, and the last entry only views.
			if (i == 0) {
				assertEquals(Intent.ACTION_SEND + " com.twitter.android", sent.getAction() + " " + sent.getPackage());
				assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://c.demo-app.example/t/"));
			} else if (i < 3) {
				assertEquals(Intent.ACTION_SEND + " " + (i == 1 ? "com.whatsapp" : "com.facebook.orca") + " " + uri,
						sent.getAction() + " " + sent.getPackage() + " " + sent.getParcelableExtra(Intent.EXTRA_STREAM));
			} else if (i == 3) {
				Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_CHOOSER + " " + uri, sent.getAction() + " " + inner.getParcelableExtra(Intent.EXTRA_STREAM));
			} else {
				assertEquals(Intent.ACTION_VIEW, sent.getAction());
			}
		}
		List<Intent> shares = started(CreateVelfieStatusService.class);
		// Five entries are clicked but only three status records are expected. The first names
		// sound 101, type share and the first entry's app type.
		assertEquals(3, shares.size());
		assertEquals("101 share twitter", shares.get(0).getStringExtra("SoundID") + " " + shares.get(0).getStringExtra("type") + " "
				+ shares.get(0).getStringExtra("appType"));

		// The upload the screen started when it opened; the row ends synced and the server keeps the video.
		Server.run(UploadVelfieVideoService.class, upload);
		// After the upload the row is returned for sync flag 1, the value the offline test writes
		// into KEY_SYNC_TO_SERVER.
		assertEquals(101, new MyWelnerioDatabase(app).getUnSyncVelfieData(1).get(0).getSoundId());
		JSONArray kept = Server.media(user).getJSONArray("my_video");
		assertEquals("101 Dog Bark", kept.getJSONObject(0).getLong("SoundId") + " " + kept.getJSONObject(0).getString("SoundTitle"));

		// The rating asked when the screen opened; a low one offers another video quality (as Twitter's share did).
		Dialog rating = ShadowDialog.getShownDialogs().get(0);
		((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(2);
		rating.findViewById(R.id.ll_submit).performClick();
		// After a low rating is submitted, the test waits for a third dialog to appear, which is
		// the video quality choice.
		Server.until(() -> ShadowDialog.getShownDialogs().size() == 3);
		Dialog quality = ShadowDialog.getLatestDialog();
		((RadioButton) quality.findViewById(R.id.radio3)).setChecked(true);
		quality.findViewById(R.id.tv_choose).performClick();
		// Choosing radio3 stores 1 under video_quality_high and closes the dialog.
		assertEquals(1, Preferences.getPreference_int(app, "video_quality_high"));
		assertFalse(quality.isShowing());
	}

	@Test
	public void offlineTheVelfieIsLeftUnsyncedForTheReconnectAndNoRatingIsAsked() {
		ContentValues synced = new ContentValues();
		// The row is first marked synced, so finding it later among rows with flag 0 shows that
		// opening offline reset the flag.
		synced.put(MyWelnerioDatabase.KEY_SYNC_TO_SERVER, 1);
		new MyWelnerioDatabase(app).updateColumnVelfie("101", synced);
		Screens.network(false);
		open();
		assertTrue(started(UploadVelfieVideoService.class).isEmpty());
		assertEquals(1, new MyWelnerioDatabase(app).getUnSyncVelfieData(0).size());
		assertEquals(app.getString(R.string.internet_alert), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void openedWithoutAVideoPathTheScreenShowsItsApps() {
		// Without isRender set and without a videopath, the screen still stays open and fills its
		// grid.
		Intent intent = new Intent(app, ShareWelnerioActivity.class).putExtra("isRender", false).putExtra("soundID", 101L)
				.putExtra("title", "Share Welnerio").putExtra("timestamp", 1700000000000L);
		activity = Robolectric.buildActivity(ShareWelnerioActivity.class, intent).setup().get();
		assertFalse(activity.isFinishing());
		assertTrue(((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount() > 0);
	}

	@Test
	public void everySixthOpenAsksToRateTheApp() {
		// The open count carries across activity instances. The first five opens show no alert
		// dialog, and the sixth shows the rate prompt.
		for (int i = 1; i <= 6; i++) {
			open();
			assertEquals(i == 6, ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the app's store page and records a Rate status with type
		// app_rating_ok.
		assertEquals("https://play.google.com/store/apps/details?id=com.velfie", shadowOf(activity).getNextStartedActivity().getDataString());
		Intent rated = started(CreateVelfieStatusService.class).get(0);
		assertEquals("Rate app_rating_ok", rated.getStringExtra("appType") + " " + rated.getStringExtra("type"));
		assertEquals(0, Preferences.getPreference_int(app, "0"));
	}
}
