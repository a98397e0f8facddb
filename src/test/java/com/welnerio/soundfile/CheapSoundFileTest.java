/*
 * Decodes audio made by the ffmpeg command with CheapSoundFile and checks the frame rate, frame
 * count and per-frame gains against a known shape. The extension picks both ffmpeg's output format
 * and the reader that CheapSoundFile.create uses, and an unknown extension gives null. A progress
 * listener that returns false cuts the read short.
 */
package com.welnerio.soundfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnerio.ui.Media;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reads sounds made by ffmpeg: two seconds of a tone, then two seconds of silence. */
public class CheapSoundFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File toneThenSilence(String name, String... encoding) throws Exception {
		File file = new File(tmp.getRoot(), name);
		String[] head = { "ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"sine=frequency=440:duration=2,apad=whole_dur=4" };
		// The encoding options go between the input and the output path, for example "-ar 44100
		// -ac 1 .../a.mp3".
		String[] command = new String[head.length + encoding.length + 1];
		System.arraycopy(head, 0, command, 0, head.length);
		System.arraycopy(encoding, 0, command, head.length, encoding.length);
		command[command.length - 1] = file.getPath();
		Media.run(command);
		return file;
	}

	/** Frames cover the duration; the tone's frames have gain, the silent ones none. */
	private void assertToneThenSilence(CheapSoundFile sound) {
		// For example, 44100 / 1152 is about 38.3 frames a second, so four seconds is about 153
		// frames, and the 3% tolerance is about 4.6 frames.
		double framesPerSecond = (double) sound.getSampleRate() / sound.getSamplesPerFrame();
		int frames = sound.getNumFrames();
		assertEquals(4 * framesPerSecond, frames, 0.03 * frames);
		int[] gains = sound.getFrameGains();
		// Skips the first two frames and a 0.2 s band on each side of the two-second edge, where a
		// frame may hold both tone and silence.
		for (int i = 2; i < 1.8 * framesPerSecond; i++) {
			assertTrue("tone frame " + i, gains[i] > 0);
		}
		for (int i = (int) (2.2 * framesPerSecond); i < frames; i++) {
			assertEquals("silent frame " + i, 0, gains[i]);
		}
		// A frame index one past the last has no offset, so it gives -1.
		assertEquals(-1, sound.getSeekableFrameOffset(frames));
	}

	@Test
	public void readsMp3FramesOfMpeg1AndMpeg2() throws Exception {
		CheapSoundFile mono = CheapSoundFile.create(
				toneThenSilence("a.mp3", "-ar", "44100", "-ac", "1").getPath(), null);
		assertEquals(44100, mono.getSampleRate());
		// 1152 samples per frame at 44.1 kHz matches MPEG-1 Layer III. The 22050 Hz file below
		// uses MPEG-2, with 576 samples per frame.
		assertEquals(1152, mono.getSamplesPerFrame());
		assertToneThenSilence(mono);

		CheapSoundFile lsf = CheapSoundFile.create(
				toneThenSilence("b.mp3", "-ar", "22050", "-ac", "2").getPath(), null);
		assertEquals(22050, lsf.getSampleRate());
		assertEquals(576, lsf.getSamplesPerFrame());
		assertToneThenSilence(lsf);
	}

	@Test
	public void readsWavSamples() throws Exception {
		File wav = toneThenSilence("c.wav", "-ar", "44100", "-ac", "2");
		CheapSoundFile sound = CheapSoundFile.create(wav.getPath(), null);
		assertEquals(1024, sound.getSamplesPerFrame());
		assertToneThenSilence(sound);
		// Frames start after the 44-byte header, 1024 stereo 16-bit samples apart.
		assertEquals(wav.length() - 4 * 44100 * 4, sound.getSeekableFrameOffset(0));
		assertEquals(4096, sound.getSeekableFrameOffset(1) - sound.getSeekableFrameOffset(0));
	}

	@Test
	public void unknownExtensionGivesNullAndCancelStopsReading() throws Exception {
		// With no encoding options, ffmpeg uses its own defaults for wav.
		File wav = toneThenSilence("d.wav");
		File renamed = new File(tmp.getRoot(), "d.xyz");
		assertTrue(wav.renameTo(renamed));
		assertNull(CheapSoundFile.create(renamed.getPath(), null));

		CheapSoundFile cancelled = CheapSoundFile.create(toneThenSilence("e.mp3").getPath(),
				new CheapSoundFile.ProgressListener() {
					public boolean reportProgress(double fractionComplete) {
						// Returning false on the first progress report asks the reader to stop.
						return false;
					}
				});
		// At most one frame was read before the cancel took effect.
		assertTrue(cancelled.getNumFrames() <= 1);
	}
}
