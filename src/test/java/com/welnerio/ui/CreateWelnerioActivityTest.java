/*
 * Drives the screen that films a take over a chosen sound and then hands it on for rendering.
 * open() registers a back camera (id 0) and a front camera (id 1), starts the activity with the
 * extras the sound board sends, and fires the preview surface's callbacks itself. recording()
 * reaches through reflection to the activity's MediaRecorder to find the file each take goes to,
 * and writes fake camera media there. render() waits for RenderWelnerioActivity to start and
 * checks the extras it receives. One test joins paused takes filmed on the back camera. The other
 * hands a single take over "mysound" on unchanged.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velfie.Consts;
import com.velfie.R;
import com.velfie.WaveformViewVideo;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.Server;
import com.welnerio.utils.AudioUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CreateWelnerioActivityTest {
	/**
	 * Kept so that the second test can drive the activity through pause, stop and destroy after it
	 * has finished.
	 */
	private ActivityController<CreateWelnerioActivity> screen;
	private CreateWelnerioActivity activity;
	private File sound;

	/**
	 * Advances the main looper's clock, so that delayed work posted by the activity runs.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Opens the screen as the sound board does, with the device's two cameras and its preview surface. */
	private void open(String name, String isFrom) throws Exception {
		sound = Media.sound(name);
		// A new CameraInfo faces the back by default, so only the front one needs setting.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateWelnerioActivity.class)
				.putExtra("myaudiofile", sound.getPath()).putExtra("soundfile", "http://files.example/sounds/" + name)
				.putExtra("soundTitle", name).putExtra("uploaded", "Velfie").putExtra("soundid", "101").putExtra("tags", "Animals")
				.putExtra("lyrics", "Woof woof!").putExtra("logoURL", "http://files.example/images/animals.png");
		// Leaving isFrom out follows the sound board's path; "mysound" follows the my-sounds path.
		if (isFrom != null)
			intent.putExtra("isFrom", isFrom);
		screen = Robolectric.buildActivity(CreateWelnerioActivity.class, intent).setup();
		activity = screen.get();
		SurfaceView preview = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.camera_preview_frame)).getChildAt(0);
		// Robolectric never creates a real surface, so the activity's registered callbacks are
		// fired by hand to let the preview start.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
	}

	/** The camera writes what it records into the file the app gave the recorder. */
	private String recording(double seconds) throws Exception {
		// Each take gets a new output path on the recorder, so call this right after starting or
		// resuming a take.
		Object manager = ReflectionHelpers.getField(activity, "mRecManager");
		MediaRecorder recorder = ReflectionHelpers.getField(manager, "mRecorder");
		String path = shadowOf(recorder).getOutputPath();
		// Zero seconds leaves the file unwritten, standing for a take stopped before any frame.
		if (seconds > 0)
			Media.camera(path, seconds);
		return path;
	}

	private Intent render() throws Exception {
		// Rendering starts asynchronously, so the test polls until an activity has been started.
		Server.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent render = shadowOf(activity).getNextStartedActivity();
		assertEquals(RenderWelnerioActivity.class.getName(), render.getComponent().getClassName());
		// 00:00:01.254 is the sound's length, 1254 ms, written as HH:MM:SS.mmm.
		assertEquals(sound.getPath() + " 00:00:01.254 101", render.getStringExtra("audiofile") + " "
				+ render.getStringExtra("duration") + " " + render.getStringExtra("soundid"));
		assertTrue(render.getStringExtra("ss").matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d"));
		assertEquals(new File(Consts.SDCARD_DIR, "MergedVideo_123.mp4").getPath(), render.getStringExtra("videofile"));
		return render;
	}

	@Test
	public void pausedTakesOnTheBackCameraAreJoinedAtTheSoundsEndAndRendered() throws Exception {
		open("dog_bark.mp3", null);
		final WaveformViewVideo waveform = (WaveformViewVideo) activity.findViewById(R.id.waveformsmall);
		// The small waveform loads the sound in the background; maxPos() is only meaningful after
		// that.
		Server.until(() -> waveform.isInitialized());
		assertTrue(waveform.maxPos() > 0);
		// The screen opens on the front camera, id 1.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		TextView lyrics = (TextView) activity.findViewById(R.id.tv_lyrics);
		assertEquals("Woof woof!", lyrics.getText().toString());
		View toggle = activity.findViewById(R.id.ll_lyrics_hide_show_option);
		// Each ACTION_DOWN on the option toggles the lyrics, so two touches bring them back.
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.INVISIBLE, lyrics.getVisibility());
		toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, lyrics.getVisibility());

		// Play sound, before the take.
		View capture = activity.findViewById(R.id.StartCaptureButton);
		((ViewGroup) capture.getParent()).getChildAt(0).performClick();
		Intent played = Screens.service(BackgroundMusicPlayService.class);
		assertEquals(sound.getPath(), played.getStringExtra("soundfile"));

		activity.findViewById(R.id.switchCameraImageView).performClick();
		// Three seconds are enough for the camera switch to reopen camera 0.
		idle(3000);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		View pause = activity.findViewById(R.id.pauseButton);
		capture.performClick();
		String first = recording(0.8);
		idle(300);
		// While a take is running, switching is refused with a toast and the camera stays the
		// same.
		activity.findViewById(R.id.switchCameraImageView).performClick();
		assertEquals("Can't switch camera while recording", ShadowToast.getTextOfLatestToast());
		pause.performClick();
		idle(1000);
		pause.performClick();
		// A take stopped before the camera wrote a frame leaves nothing to join.
		String second = recording(0);
		idle(200);
		pause.performClick();
		pause.performClick();
		String third = recording(1.0);
		// Every pause and resume opens a new file, so the three takes have three distinct paths.
		assertEquals(3, new java.util.HashSet<String>(java.util.Arrays.asList(first, second, third)).size());

		Intent render = render();
		assertEquals(false, render.getBooleanExtra("isfrontCamera", true));
		JSONArray streams = Media.probe(new File(render.getStringExtra("videofile"))).getJSONArray("streams");
		// The merged file has two streams, each about 0.8 + 1.0 = 1.8 s long. The empty second
		// take adds nothing, and the 0.1 tolerance allows for encoding.
		assertEquals(2, streams.length());
		for (int i = 0; i < 2; i++)
			assertEquals(1.8, streams.getJSONObject(i).getDouble("duration"), 0.1);
	}

	@Test
	public void oneTakeOverMySoundIsHandedOnAsItIs() throws Exception {
		open("cat_meow.mp3", "mysound");
		// On the "mysound" path the mysound view is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mysoundView).getVisibility());
		activity.findViewById(R.id.StartCaptureButton).performClick();
		File take = new File(recording(1.4));

		Intent render = render();
		// No switch was made, so the take came from the front camera.
		assertEquals(true, render.getBooleanExtra("isfrontCamera", false));
		// ss, where the render starts in the take, is the take's length less the sound's.
		assertEquals(AudioUtils.getAudioInFormat(Media.playable(take) - 1254), render.getStringExtra("ss"));
		// The video handed on is as long as the take, to within a millisecond, so it was not cut
		// or joined.
		assertEquals(Media.seconds(take), Media.seconds(new File(render.getStringExtra("videofile"))), 0.001);

		// The screen has finished; once destroyed, its selection timer no longer runs.
		screen.pause().stop().destroy();
		// mHandler and mTimerRunnable are read through reflection. After destroy, no run of the
		// timer may be left queued.
		Handler timer = ReflectionHelpers.getField(activity, "mHandler");
		assertFalse(timer.hasCallbacks((Runnable) ReflectionHelpers.getField(activity, "mTimerRunnable")));
	}
}
