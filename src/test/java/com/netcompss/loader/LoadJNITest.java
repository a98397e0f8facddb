package com.netcompss.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netcompss.ffmpeg4android.ProgressCalculator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The render job's ffmpeg run: the output file and the status line at the end of vk.log. */
public class LoadJNITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String lastLogLine() throws Exception {
		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "vk.log").toPath());
		return lines.get(lines.size() - 1);
	}

	@Test
	public void runWritesOutputAndReturnCodeZero() throws Exception {
		File out = new File(tmp.getRoot(), "out.mp4");
		new LoadJNI().run(new String[] { "ffmpeg", "-y", "-f", "lavfi", "-i",
				"testsrc=size=480x480:duration=1", "-f", "lavfi", "-i", "sine=duration=1",
				"-shortest", out.getPath() }, tmp.getRoot().getPath() + "/", null);
		assertTrue(out.length() > 0);
		assertEquals("ffmpeg4android:return code 0", lastLogLine());
		// The render screen's progress watcher stops only at 100.
		assertEquals(100, new ProgressCalculator(tmp.getRoot() + "/vk.log").calcProgress());
	}

	@Test
	public void failingRunLogsItsNonZeroReturnCode() throws Exception {
		new LoadJNI().run(new String[] { "ffmpeg", "-y", "-i", tmp.getRoot() + "/missing.mp4",
				tmp.getRoot() + "/out.mp4" }, tmp.getRoot().getPath(), null);
		assertEquals("ffmpeg4android:return code 1", lastLogLine());
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "vk.log").toPath()))
				.contains("missing.mp4"));
	}
}
