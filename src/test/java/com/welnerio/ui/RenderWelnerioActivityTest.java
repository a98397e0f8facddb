/*
 * Drives the render screen end to end with real ffmpeg. Each run downloads a sound, records a
 * synthetic camera clip, opens the screen with the extras CreateWelnerioActivity would pass, and
 * waits until Next is enabled. The rendered file is then checked with ffprobe for size, frame
 * rate, codecs and length, followed by the saved row, the status service and the next screen.
 * setUp must run first, since it logs in and caches the folder logo. The quality ticked on
 * VideoQuality sets the expected readings of the render that follows it.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.VideoView;

import com.velfie.Consts;
import com.velfie.R;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.WelneRioModel;
import com.welnerio.service.BlackScreeAnalyticsService;
import com.welnerio.service.CreateVelfieStatusService;
import com.welnerio.service.Server;
import com.welnerio.utils.AudioUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderWelnerioActivityTest {
	private static final String LOGO = "http://files.example/images/animals.png";
	private final Application app = RuntimeEnvironment.getApplication();
	private RenderWelnerioActivity activity;

	@Before
	public void setUp() throws Exception {
		Server.newProcess();
		Server.login(app);
		// The content import saved the folder's logo.
		new DownloadImageAsyncTask(new ArrayList<String>(Arrays.asList(LOGO))).doInBackground();
	}

	/** VideoQuality (job 27): tick the label, then Done. */
	private void quality(String label) {
		VideoQuality screen = Robolectric.buildActivity(VideoQuality.class).setup().get();
		for (int id : new int[] { R.id.radio1, R.id.radio2, R.id.radio3 }) {
			RadioButton radio = (RadioButton) screen.findViewById(id);
			// Only the radio whose text equals the label is clicked; an unknown label clicks none.
			if (radio.getText().toString().equals(label))
				radio.performClick();
		}
		screen.findViewById(R.id.btn_done).performClick();
		assertTrue(screen.isFinishing());
	}

	/** The render screen as CreateWelnerioActivity opens it, once ffmpeg has ended. */
	private void render(String sound, File clip, boolean front, boolean mySound) throws Exception {
		File audio = Media.sound(sound);
		// soundfile is the backend URL, while audiofile is the local copy that Media.sound saved.
		// duration is that copy's length in AudioUtils' format.
		Intent intent = new Intent(app, RenderWelnerioActivity.class).putExtra("soundfile", "http://files.example/sounds/" + sound)
				.putExtra("soundTitle", sound).putExtra("uploaded", "Velfie").putExtra("soundid", "101").putExtra("tags", "Animals")
				.putExtra("audiofile", audio.getPath()).putExtra("videofile", clip.getPath()).putExtra("videowidth", "640")
				.putExtra("videoheight", "480").putExtra("isfrontCamera", front).putExtra("ss", "00:00:00.300")
				.putExtra("duration", AudioUtils.getAudioInFormat(AudioUtils.getDuration(audio.getPath())))
				.putExtra("logoURL", LOGO);
		if (mySound)
			intent.putExtra("isFrom", "mysound");
		activity = Robolectric.buildActivity(RenderWelnerioActivity.class, intent).setup().get();
		// An enabled Next is taken as the sign that the render has ended.
		Server.until(() -> activity.findViewById(R.id.nextButton).isEnabled());
	}

	private String played() {
		return shadowOf((VideoView) activity.findViewById(R.id.PlayVideoView)).getVideoURIString();
	}

	private File clip() throws Exception {
		// Every call records over the same 1.6 s file, so each row starts from a fresh clip.
		File clip = new File(Consts.SDCARD_DIR, "MergedVideo_123.mp4");
		Media.camera(clip.getPath(), 1.6);
		return clip;
	}

	@Test
	public void eachQualityRendersASquareVideoWithTheWholeSoundAndNextSavesAndShares() throws Exception {
		// label, sound, camera facing front, from my sounds; then what the command gives: frame rate, codec, channels
		String[][] rows = { { "Low", "dog_bark.mp3", "true", "false", "21/1", "mpeg4", "1" },
				{ "Medium", "cat_meow.mp3", "true", "false", "20/1", "h264", "1" },
				{ "High", "ba_dum_tss.mp3", "false", "true", "18/1", "h264", "2" } };
		for (String[] row : rows) {
			quality(row[0]);
			render(row[1], clip(), Boolean.parseBoolean(row[2]), Boolean.parseBoolean(row[3]));
			activity.findViewById(R.id.nextButton).performClick();

			Intent share = shadowOf(activity).getNextStartedActivity();
			assertEquals(ShareWelnerioActivity.class.getName(), share.getComponent().getClassName());
			assertTrue(share.getBooleanExtra("isRender", false));
			File velfie = new File(share.getStringExtra("videopath"));
			assertEquals(velfie.getPath(), played());
			assertEquals(Consts.SDCARD_DIR_VIDIO, velfie.getParentFile());
			JSONObject probe = Media.probe(velfie);
			JSONArray streams = probe.getJSONArray("streams");
			JSONObject video = streams.getJSONObject(0), audio = streams.getJSONObject(1);
			// A 640x480 clip must come out 480x480. The row passed as the message names the
			// quality that failed.
			assertEquals(Arrays.toString(row), "480x480 " + row[4] + " " + row[5] + " audio " + row[6],
					video.getInt("width") + "x" + video.getInt("height") + " " + video.getString("r_frame_rate") + " "
							+ video.getString("codec_name") + " " + audio.getString("codec_type") + " " + audio.getInt("channels"));
			// The video must last as long as the whole sound, within 0.1 s, not as long as the 1.6
			// s clip.
			assertEquals(Media.seconds(new File(Consts.SDCARD_DIR, row[1])), probe.getJSONObject("format").getDouble("duration"), 0.1);

			// The assertion expects the render just saved at index 0 of the list.
			WelneRioModel saved = new MyWelnerioDatabase(app).getAllWelneRio().get(0);
			assertEquals(velfie.getPath() + " 101 " + row[1], saved.getLocalPath() + " " + saved.getSoundId() + " " + saved.getSoundTitle());
			Intent status = Screens.service(CreateVelfieStatusService.class);
			assertEquals("101 create", status.getStringExtra("SoundID") + " " + status.getStringExtra("type"));
		}
		// One row per render; none was replaced.
		assertEquals(3, new MyWelnerioDatabase(app).getAllWelneRio().size());
		// The logo, rotated and scaled to the frame, for each camera.
		for (String logo : new String[] { "animalsfront_default_logo.png", "animals_180_default_logo.png" }) {
			JSONObject image = Media.probe(new File(Consts.IMAGE_LOGO_SDCARD_DIR, logo)).getJSONArray("streams").getJSONObject(0);
			assertEquals("480x480", image.getInt("width") + "x" + image.getInt("height"));
		}
	}

	@Test
	public void aClipFfmpegCannotReadEndsInTryAgainAFolderWithoutItsLogoRendersAndRedoGoesBackToTheCamera() throws Exception {
		File broken = new File(Consts.SDCARD_DIR, "MergedVideo_123.mp4");
		// A text file under a video's name, which ffmpeg cannot read.
		Files.write(broken.toPath(), "no video".getBytes());
		render("dog_bark.mp3", broken, true, false);
		assertEquals("Please try again !", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		String report = "";
		// The loop reads every started service, so report ends up holding the exception text of
		// the last analytics start.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;)
			if (BlackScreeAnalyticsService.class.getName().equals(started.getComponent().getClassName()))
				report = started.getStringExtra("exception");
		assertTrue(report, report.contains("status Transcoding Status: Failed") && report.contains("Invalid data"));

		// Clears the first render's toast, so the count below covers the second render only.
		ShadowToast.reset();
		// A folder whose logo was never cached: the app's default logo stands in.
		new File(Consts.IMAGE_LOGO_SDCARD_DIR, "animals.png").delete();
		render("cat_meow.mp3", clip(), true, false);
		assertEquals(0, ShadowToast.shownToastCount());
		File velfie = new File(played());
		JSONObject probe = Media.probe(velfie);
		JSONArray streams = probe.getJSONArray("streams");
		assertEquals("480x480 audio", streams.getJSONObject(0).getInt("width") + "x" + streams.getJSONObject(0).getInt("height") + " "
				+ streams.getJSONObject(1).getString("codec_type"));
		assertEquals(Media.seconds(new File(Consts.SDCARD_DIR, "cat_meow.mp3")), probe.getJSONObject("format").getDouble("duration"), 0.1);
		activity.findViewById(R.id.redoButton).performClick();
		Intent again = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateWelnerioActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(new File(Consts.SDCARD_DIR, "cat_meow.mp3").getPath(), again.getStringExtra("audiofile"));
		// Redo deletes the rendered file before going back to the camera screen.
		assertFalse(velfie.exists());
		assertTrue(activity.isFinishing());
	}
}
