/*
 * Renders a loaded CheapSoundFile as a waveform of vertical lines, where pixel column x shows
 * frame offset + x. Each column is coloured by whether its frame lies in the selection and before
 * the playback position. Callers set the sound file, call recomputeHeights before anything can be
 * drawn, then drive the picture through setParameters and setPlayback. Each draw ends by calling
 * waveformDraw. The unit conversions treat one frame as one pixel, using sample rate divided by
 * samples per frame as frames per second.
 */
package com.velfie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnerio.soundfile.CheapSoundFile;

/**
 * Draws a sound's frame gains as a waveform, one pixel column a frame, scrolled by an offset.
 * The selection between the start and end positions is drawn brighter, the part already played
 * darker, and the playback position as a line. Positions are in pixels.
 */
public class WaveformViewVideo extends View {

	/** Told after every draw, so the owner can go on scrolling. */
	public interface WaveformListener {
		void waveformDraw();
	}

	private final Paint mSelectedPaint = new Paint();
	private final Paint mUnselectedPaint = new Paint();
	private final Paint mPlayedPaint = new Paint();
	private final Paint mPlaybackPaint = new Paint();

	private WaveformListener mListener;
	private CheapSoundFile mSoundFile;
	/**
	 * Null until recomputeHeights runs; setSoundFile resets it, so heights from an earlier file
	 * are never drawn.
	 */
	private float[] mHeights;
	private int mSelectionStart;
	private int mSelectionEnd;
	private int mOffset;
	/**
	 * -1 means no playback position: no frame counts as played, and with a non-negative offset no
	 * line is drawn.
	 */
	private int mPlaybackPos = -1;

	public WaveformViewVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectedPaint.setColor(Color.rgb(0x29, 0xb6, 0xf6));
		mUnselectedPaint.setColor(Color.rgb(0x90, 0x90, 0x90));
		mPlayedPaint.setColor(Color.rgb(0x0d, 0x47, 0xa1));
		mPlaybackPaint.setColor(Color.WHITE);
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	public boolean hasSoundFile() {
		return mSoundFile != null;
	}

	public void setSoundFile(CheapSoundFile soundFile) {
		mSoundFile = soundFile;
		mHeights = null;
	}

	public boolean isInitialized() {
		return mHeights != null;
	}

	/**
	 * Scales the gains to heights between 0 and 1: each is averaged with its neighbours and
	 * divided by the loudest. density sets the width of the playback line.
	 */
	public void recomputeHeights(float density) {
		// Needs a sound file set first, since mSoundFile is read here without a null check.
		int count = mSoundFile.getNumFrames();
		int[] gains = mSoundFile.getFrameGains();
		float[] heights = new float[count];
		float max = 0;
		for (int i = 0; i < count; i++) {
			// A three-frame window clipped at the ends. For gains 3, 6, 9 the averages are 4.5, 6
			// and 7.5, and dividing by the maximum 7.5 gives 0.6, 0.8 and 1.0.
			int from = Math.max(0, i - 1), to = Math.min(count - 1, i + 1);
			float sum = 0;
			for (int j = from; j <= to; j++) {
				sum += gains[j];
			}
			heights[i] = sum / (to - from + 1);
			max = Math.max(max, heights[i]);
		}
		for (int i = 0; i < count; i++) {
			// An all-silent or empty sound (max 0) gives zero heights instead of dividing by zero.
			heights[i] = max > 0 ? heights[i] / max : 0;
		}
		// The playback line is 2 * density pixels wide, e.g. 6 at density 3.
		mPlaybackPaint.setStrokeWidth(2 * density);
		mHeights = heights;
	}

	/** The waveform's width in pixels. */
	public int maxPos() {
		return mSoundFile == null ? 0 : mSoundFile.getNumFrames();
	}

	private double framesPerSecond() {
		// Falls back to 1 so the conversions never divide by zero before a file is loaded.
		if (mSoundFile == null || mSoundFile.getSamplesPerFrame() == 0) {
			return 1;
		}
		// E.g. 44100 Hz with 1024 samples per frame gives about 43.07 frames, and so pixels, per
		// second.
		return (double) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
	}

	public int secondsToFrames(double seconds) {
		// Adding 0.5 before truncating rounds non-negative values: 2 s at 43.07 fps is 86.13,
		// giving 86.
		return (int) (seconds * framesPerSecond() + 0.5);
	}

	public int secondsToPixels(double seconds) {
		return secondsToFrames(seconds);
	}

	public double pixelsToSeconds(int pixels) {
		return pixels / framesPerSecond();
	}

	public int millisecsToPixels(int msecs) {
		// Same rounding on milliseconds: 500 ms at 43.07 fps is 21.53, giving 22.
		return (int) (msecs * framesPerSecond() / 1000.0 + 0.5);
	}

	public int pixelsToMillisecs(int pixels) {
		return (int) (pixels * 1000.0 / framesPerSecond() + 0.5);
	}

	public void setParameters(int start, int end, int offset) {
		mSelectionStart = start;
		mSelectionEnd = end;
		mOffset = offset;
	}

	public void setPlayback(int pos) {
		mPlaybackPos = pos;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHeights != null) {
			int width = getMeasuredWidth();
			float centre = getMeasuredHeight() / 2f;
			// Stops at the view's width or the last frame, whichever comes first, so a short sound
			// leaves the right side blank.
			for (int x = 0; x < width && mOffset + x < mHeights.length; x++) {
				int frame = mOffset + x;
				// Being outside the selection is tested first, so the played colour only ever
				// appears inside [start, end).
				Paint paint = frame < mSelectionStart || frame >= mSelectionEnd ? mUnselectedPaint
						: frame < mPlaybackPos ? mPlayedPaint : mSelectedPaint;
				// Heights scale to half the view height minus one pixel, with at least 1 pixel
				// each side, so silent frames still show as a 2-pixel line.
				float half = Math.max(1, mHeights[frame] * (centre - 1));
				canvas.drawLine(x, centre - half, x, centre + half, paint);
			}
			// The line is drawn only when the playback frame falls inside the visible window.
			if (mPlaybackPos >= mOffset && mPlaybackPos - mOffset < width) {
				canvas.drawLine(mPlaybackPos - mOffset, 0, mPlaybackPos - mOffset,
						getMeasuredHeight(), mPlaybackPaint);
			}
		}
		if (mListener != null) {
			// Called on every draw, including before any heights exist.
			mListener.waveformDraw();
		}
	}
}
