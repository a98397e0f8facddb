// Stand-in for ffmpeg4android's LoadJNI (com.netcompss.loader), the native ffmpeg loader, which
// can't be had here. run hands the command to Debian's /usr/bin/ffmpeg and writes
// <workFolder>/vk.log: ffmpeg's output, then the line "ffmpeg4android:return code <exit code>".
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LoadJNI {

	private static final String FFMPEG = "/usr/bin/ffmpeg";
	private static final String RETURN_CODE_LINE = "ffmpeg4android:return code ";

	private volatile Process mProcess;

	/** Runs the command (its first word is "ffmpeg") and returns when ffmpeg has ended. */
	public void run(String[] command, String workFolder, Context ctx) {
		String[] args = command.clone();
		args[0] = FFMPEG;
		File log = new File(workFolder, "vk.log");
		log.getParentFile().mkdirs();
		int code;
		try {
			mProcess = new ProcessBuilder(args).redirectErrorStream(true)
					.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
					.redirectOutput(log).start();
			code = mProcess.waitFor();
		} catch (IOException | InterruptedException e) {
			append(log, e + "\n");
			code = 127;
		} finally {
			mProcess = null;
		}
		append(log, RETURN_CODE_LINE + code + "\n");
	}

	/** Stops the running ffmpeg; run then writes its exit code. */
	public void fexit(String workFolder) {
		Process process = mProcess;
		if (process != null) {
			process.destroy();
		}
	}

	public void fExit(Context ctx) {
		fexit(null);
	}

	private static void append(File log, String text) {
		try (Writer out = new FileWriter(log, true)) {
			out.write(text);
		} catch (IOException e) {
			System.err.println("vk.log: " + e);
		}
	}
}
