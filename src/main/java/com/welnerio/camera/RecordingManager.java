/*
 * Owns one camera, at most one MediaRecorder at a time, and the preview SurfaceView it adds to the
 * given frame. Recording starts only when three conditions hold at once: recording is wanted
 * (mWantRecording), the camera is open, and the preview surface exists. Whichever of openCamera,
 * surfaceCreated or onResumeVideo completes the set starts it. mPaused outlives init, so
 * reinitialising does not restart a paused session. stopRecording clears mWantRecording, so
 * reopening the camera in onResume shows only the preview. The camera is unlocked while a recorder
 * uses it and locked again once the recorder is released.
 */
package com.welnerio.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Records the camera with sound in segments, one file each, with the preview in the given frame.
 * init opens a camera and records into the given file as soon as the preview surface exists,
 * unless recording is paused. onPauseRecording finishes the segment and keeps the preview;
 * onResumeVideo records the next segment into a new file. stopRecording finishes the file
 * before it returns. onPause releases the camera.
 */
public class RecordingManager implements SurfaceHolder.Callback {

	private static final String TAG = RecordingManager.class.getSimpleName();

	public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
	public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

	/**
	 * getVideoWidth and getVideoHeight return these constants.
	 */
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;

	/** Told when the recorder stops by itself (an error), so the clip can be finished. */
	public interface onMediaPlayerCompletionListener {
		void onMediaPlayComplete();
	}

	private final SurfaceView mPreview;
	private boolean mSurfaceReady;
	private Camera mCamera;
	/**
	 * Front-facing by default; onResume reopens with the last facing passed to openCamera.
	 */
	private int mFacing = CAMERA_FACING_FRONT;
	private MediaRecorder mRecorder;
	private String mOutputPath;
	private boolean mWantRecording;
	private boolean mPaused;
	private onMediaPlayerCompletionListener mListener;

	/**
	 * Private: getInstance builds a new manager on each call, and each one adds its own
	 * SurfaceView to the frame.
	 */
	private RecordingManager(Context context, FrameLayout previewFrame) {
		mPreview = new SurfaceView(context);
		mPreview.getHolder().addCallback(this);
		previewFrame.addView(mPreview, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static RecordingManager getInstance(Context context, FrameLayout previewFrame) {
		return new RecordingManager(context, previewFrame);
	}

	public void setMediaPlayerCompletionListener(onMediaPlayerCompletionListener listener) {
		mListener = listener;
	}

	/** Opens the camera facing the given way and records into path, unless paused. */
	public void init(String path, int facing) {
		mOutputPath = path;
		// A pause set before init keeps init from recording, though the preview still starts.
		mWantRecording = !mPaused;
		openCamera(facing);
	}

	/** Reopens the camera released by onPause, showing the preview. */
	public void onResume() {
		// Reopens only after init has set a path and only if onPause released the camera;
		// recording does not restart, because onPause cleared mWantRecording.
		if (mCamera == null && mOutputPath != null) {
			openCamera(mFacing);
		}
	}

	/** Finishes the recording and releases the camera. */
	public void onPause() {
		// The recorder is stopped before the camera it records from is released.
		stopRecording();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** Finishes the current segment; the preview goes on. */
	public void onPauseRecording() {
		mPaused = true;
		stopRecording();
	}

	/** Records the next segment into path, opening the camera first if it was released. */
	public void onResumeVideo(String path, int facing) {
		mPaused = false;
		mOutputPath = path;
		mWantRecording = true;
		// With the camera already open, startRecording still waits for the surface; otherwise
		// openCamera or surfaceCreated starts it.
		if (mCamera == null) {
			openCamera(facing);
		} else {
			startRecording();
		}
	}

	/** Stops the recorder; the file is complete when this returns. */
	public void stopRecording() {
		// Cleared first so a surface or camera that comes back later does not start a new
		// recording.
		mWantRecording = false;
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop fails when no frame was recorded yet; the file then holds nothing usable.
			Log.e(TAG, "stop: " + e);
		}
		// Released even when stop failed, so the next startRecording can build a new recorder.
		mRecorder.release();
		mRecorder = null;
		if (mCamera != null) {
			// Relocks the camera that startRecording unlocked, so this process can use it again
			// for the preview or a later recorder.
			mCamera.lock();
		}
	}

	public int getVideoWidth() {
		return VIDEO_WIDTH;
	}

	public int getVideoHeight() {
		return VIDEO_HEIGHT;
	}

	private void openCamera(int facing) {
		mFacing = facing;
		// Falls back to camera 0 when no camera faces the requested way.
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				id = i;
				break;
			}
		}
		try {
			mCamera = Camera.open(id);
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera " + id + " can't be opened: " + e);
			return;
		}
		// Without a surface yet, surfaceCreated starts the preview later.
		if (mSurfaceReady) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "preview: " + e);
			return;
		}
		// Recording never starts unless the preview started.
		startRecording();
	}

	/** Starts recording when it is wanted, the camera is open and the preview runs. */
	private void startRecording() {
		// Each guard is one of the start conditions; the mRecorder check keeps a second call from
		// starting a recorder over a running one.
		if (!mWantRecording || mRecorder != null || mCamera == null || !mSurfaceReady) {
			return;
		}
		MediaRecorder recorder = new MediaRecorder();
		try {
			// The camera must be unlocked before setCamera so the recorder can use it; the catch
			// relocks it on failure.
			mCamera.unlock();
			recorder.setCamera(mCamera);
			// These setters follow MediaRecorder's required order: sources before the output
			// format, the format before size, rate, encoders and file, and all of them before
			// prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
			recorder.setVideoFrameRate(30);
			recorder.setVideoEncodingBitRate(2000000);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(mOutputPath);
			recorder.setPreviewDisplay(mPreview.getHolder().getSurface());
			// Runs stopRecording, which releases this recorder and clears mWantRecording, then
			// tells the listener so the clip can be finished.
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					Log.e(TAG, "recorder error " + what + "/" + extra);
					stopRecording();
					if (mListener != null) {
						mListener.onMediaPlayComplete();
					}
				}
			});
			recorder.prepare();
			recorder.start();
			// Stored only after start succeeds, so a non-null mRecorder is one that started.
			mRecorder = recorder;
		} catch (Exception e) {
			Log.e(TAG, "Recording into " + mOutputPath + " failed: " + e);
			// On failure mWantRecording stays set, so the next surfaceCreated tries to record
			// again.
			recorder.release();
			mCamera.lock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before startPreview, since startRecording checks it.
		mSurfaceReady = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so nothing starts recording on a surface that is gone; a new surface brings
		// another surfaceCreated.
		mSurfaceReady = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
