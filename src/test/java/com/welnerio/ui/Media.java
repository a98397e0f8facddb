/*
 * Puts media files where the app looks for them and makes Robolectric's shadow player and metadata
 * retriever report their real length, which ffprobe measures. sound and camera each end in
 * playable, which reads that length through seconds and probe. Every external program goes through
 * run, which fails the test on a non-zero exit. playsToItsEnd drives the music service against the
 * shadow player and moves the main looper's fake clock past the end of playback.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.velfie.Consts;
import com.welnerio.service.BackgroundMusicPlayService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Test helper: the device's media part (playback, camera, media info), ffmpeg and ffprobe. */
public final class Media {
	private Media() {
	}

	/** A backend sound saved where the sound board saves it; the device's media framework knows its length. */
	static File sound(String name) throws Exception {
		Consts.SDCARD_DIR.mkdirs();
		File file = new File(Consts.SDCARD_DIR, name);
		InputStream in = new URL("http://files.example/sounds/" + name).openStream();
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		// The duration is registered under the file's path as whole milliseconds, e.g. "1600" for
		// a 1.6 s file.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(playable(file)));
		return file;
	}

	/** What a camera records: a 640x480 clip with sound, which the device can then play. */
	static void camera(String path, double seconds) throws Exception {
		// lavfi's testsrc and sine generate a picture and a tone of the given length; -shortest
		// ends the file with the shorter stream, and -y overwrites an earlier clip at the same
		// path.
		run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=30:duration=" + seconds, "-f", "lavfi",
				"-i", "sine=duration=" + seconds, "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", "-shortest", path);
		playable(new File(path));
	}

	/** The device's MediaPlayer knows the file's length, also when it is opened by descriptor; returns it in ms. */
	static int playable(File file) throws Exception {
		// ffprobe's seconds are rounded to whole milliseconds: 1.6 gives 1600.
		int millis = (int) Math.round(seconds(file) * 1000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		// Maps a descriptor back to the path it was opened from, through FileDescriptor's private
		// int field and the /proc/self/fd link. A player opened by descriptor then finds the info
		// registered under the path. This needs Linux's /proc.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				Field field = FileDescriptor.class.getDeclaredField("fd");
				field.setAccessible(true);
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return millis;
	}

	/** Runs the music service as Android does, the device playing the file: true if it played to its end. */
	public static boolean playsToItsEnd(Intent play) {
		// A one-element array, because the lambda cannot assign a local.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
		// The sound is given 3000 ms, so the 4 s idle below carries playback past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("soundfile")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ServiceController<BackgroundMusicPlayService> service = Robolectric.buildService(BackgroundMusicPlayService.class, play).create().startCommand(0, 1);
		boolean started = player[0].isReallyPlaying();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		boolean ended = player[0].getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
		service.destroy();
		return started && ended;
	}

	static JSONObject probe(File file) throws Exception {
		return new JSONObject(run("ffprobe", "-v", "error", "-show_streams", "-show_format", "-of", "json", file.getPath()));
	}

	static double seconds(File file) throws Exception {
		return probe(file).getJSONObject("format").getDouble("duration");
	}

	/** Runs a program (ffmpeg, ffprobe) to its end, which must succeed; returns its output. */
	public static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read in full before waiting, so a long output cannot stall the program on a
		// full pipe; stderr is merged in so a failure's message shows it.
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(Arrays.toString(command) + out, 0, process.waitFor());
		return out;
	}
}
