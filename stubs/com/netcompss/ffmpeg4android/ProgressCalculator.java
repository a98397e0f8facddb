// Stand-in for ffmpeg4android's ProgressCalculator (com.netcompss.ffmpeg4android), which can't be
// had here. It reads the progress of the ffmpeg run that LoadJNI logs in vk.log: the last
// "time=" against the first input's "Duration:", and 100 once the run's return code is logged.
package com.netcompss.ffmpeg4android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgressCalculator {

	private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.?\\d*)");
	private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.?\\d*)");

	private final String mVkLogPath;
	private double mDurationSec;

	public ProgressCalculator(String vkLogPath) {
		mVkLogPath = vkLogPath;
	}

	/** Percent done, 0 to 100; below 100 until ffmpeg has ended. */
	public int calcProgress() {
		String log = read();
		if (log.contains("ffmpeg4android:return code ")) {
			return 100;
		}
		if (mDurationSec <= 0) {
			Matcher m = DURATION.matcher(log);
			if (m.find()) {
				mDurationSec = seconds(m);
			}
		}
		double time = 0;
		Matcher m = TIME.matcher(log);
		while (m.find()) {
			time = seconds(m);
		}
		if (mDurationSec <= 0) {
			return 0;
		}
		return (int) Math.min(99, 100 * time / mDurationSec);
	}

	/** Forgets the duration, for the next run. */
	public void initCalcParamsForNextInter() {
		mDurationSec = 0;
	}

	private static double seconds(Matcher m) {
		return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
				+ Double.parseDouble(m.group(3));
	}

	private String read() {
		File file = new File(mVkLogPath);
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			return new String(data, 0, n, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
