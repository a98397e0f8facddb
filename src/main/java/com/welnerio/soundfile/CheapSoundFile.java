/*
 * Base for the sound readers. create reads the whole file into memory, picks a subclass by
 * extension and runs its parse, which hands each frame to addFrame and asks keepGoing whether to
 * go on. Frame gains and byte offsets grow together in two parallel arrays, while the subclass
 * sets the sample rate and samples per frame during parsing. The getters return what parse left
 * behind.
 */
package com.welnerio.soundfile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A sound file read as a row of frames, each with a gain (its loudness), for drawing a waveform
 * without decoding it. create picks the reader by the file's extension: MP3 or WAV.
 */
public abstract class CheapSoundFile {

	/** Told how far reading has got; returning false stops the reading. */
	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	private ProgressListener mProgressListener;
	private int mNumFrames;
	private int[] mFrameGains = new int[0];
	private int[] mFrameOffsets = new int[0];
	protected int mSampleRate;
	protected int mSamplesPerFrame;

	/** Returns the file read, or null when its extension names no format read here. */
	public static CheapSoundFile create(String fileName, ProgressListener progressListener)
			throws IOException {
		File file = new File(fileName);
		// The extension check ignores case, so "A.MP3" is read as MP3.
		String name = file.getName().toLowerCase();
		CheapSoundFile soundFile;
		if (name.endsWith(".mp3")) {
			soundFile = new CheapMP3();
		} else if (name.endsWith(".wav")) {
			soundFile = new CheapWAV();
		} else {
			return null;
		}
		// The listener has to be set before parse, which calls keepGoing while it runs.
		soundFile.mProgressListener = progressListener;
		soundFile.parse(readAll(file));
		return soundFile;
	}

	private static byte[] readAll(File file) throws IOException {
		// The whole file is held in one array sized from its length cast to int.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	/** Fills the frames from the file's bytes. */
	protected abstract void parse(byte[] data) throws IOException;

	/** Reports progress; false when the listener wants the reading stopped. */
	protected boolean keepGoing(int position, int length) {
		// Math.max keeps an empty file from dividing by zero; with no listener, reading always
		// goes on.
		return mProgressListener == null
				|| mProgressListener.reportProgress((double) position / Math.max(1, length));
	}

	/** Adds a frame, growing the arrays as needed. */
	protected void addFrame(int offset, int gain) {
		if (mNumFrames == mFrameGains.length) {
			// Capacity goes 0, 64, 128, 256 and so on, so the arrays are often longer than the
			// frame count.
			int size = Math.max(64, mNumFrames * 2);
			mFrameGains = java.util.Arrays.copyOf(mFrameGains, size);
			mFrameOffsets = java.util.Arrays.copyOf(mFrameOffsets, size);
		}
		mFrameGains[mNumFrames] = gain;
		mFrameOffsets[mNumFrames] = offset;
		mNumFrames++;
	}

	public int getNumFrames() {
		return mNumFrames;
	}

	/** One gain a frame, 0 for silence; getNumFrames() entries are used. */
	public int[] getFrameGains() {
		return mFrameGains;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	/** The byte offset in the file where the frame starts, or -1 past the frames. */
	public int getSeekableFrameOffset(int frame) {
		if (frame < 0 || frame >= mNumFrames) {
			return -1;
		}
		return mFrameOffsets[frame];
	}
}
