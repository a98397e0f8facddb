/*
 * Records camera video in segments while a chosen audio track plays, then opens
 * RenderWelnerioActivity with a single MP4. onCreate prepares the RecordingManager preview and the
 * first segment file. It then sets up the audio in one of two ways: a plain prepared MediaPlayer
 * for the "mysound" source, or a waveform view filled by loadFromFile's background thread. The
 * start and pause/resume buttons drive recording, and after a pause each resume records into a new
 * file added to arrListVideoPath. When the audio finishes, mAudioPlayRunnable calls
 * onMediaPlayComplete, which copies a lone segment to a fixed merged name or hands several
 * segments to MergeVideo for concatenation. Errors accumulate in mReportBlackScreen and go to
 * BlackScreeAnalyticsService, while mBuilder collects a diagnostic log that Helper.writeToSD
 * writes out.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.welnerio.camera.CameraHelper;
import com.welnerio.camera.RecordingManager;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.BlackScreeAnalyticsService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.soundfile.CheapSoundFile;
import com.welnerio.utils.AlarmAlertWakeLock;
import com.welnerio.utils.AudioUtils;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.Helper;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.MarkerView;
import com.velfie.MyApp;
import com.velfie.R;
import com.velfie.WaveformViewVideo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as listener for the waveform view, both marker views and RecordingManager. The marker
 * callbacks are empty, waveformDraw feeds the scroll animation in updateDisplay, and
 * onMediaPlayComplete is reached either from RecordingManager or from mAudioPlayRunnable after the
 * audio player completes.
 */
public class CreateWelnerioActivity extends FragmentActivity implements View.OnClickListener,
		 WaveformViewVideo.WaveformListener, MarkerView.MarkerListener,
		RecordingManager.onMediaPlayerCompletionListener {
	private static final String TAG = CreateWelnerioActivity.class.getSimpleName();

	private FrameLayout videoPreviewOverlay;
	private FrameLayout camera_preview_frame;
	private ImageView backImageView;
	private ImageView switchCameraImageView;
	private Button StartCaptureButton;
	private Button cancelCaptureButton;
	private Button pauseCaptureButton;
	private LinearLayout llCancelPause;
	/**
	 * Starts as front and flips only inside the delayed re-init runnables in onClick. The final
	 * value is passed to the render screen as "isfrontCamera".
	 */
	private boolean isFrontFacingCamera = true;
	private RecordingManager mRecManager;
	private WaveformViewVideo mWaveformView1;
	private MarkerView mStartMarker;
	private MarkerView mEndMarker;
	private TextView lableStartVideoTextView;

	/**
	 * Path taken from the "myaudiofile" extra. The literal value "record" makes onCreate skip
	 * loadFromFile, so no waveform is decoded for it.
	 */
	private String audioFilename;
	/**
	 * mStartPos and mEndPos are waveform positions in pixels. resetPositions sets them, and onPlay
	 * and the marker layout read them.
	 */
	private int mStartPos;
	private int mEndPos;
	private boolean mKeyDown;
	boolean isPlaying = false;

	private boolean mStartVisible;
	private boolean mEndVisible;

	/**
	 * mOffset is the current horizontal scroll of the waveform in pixels. updateDisplay moves it
	 * step by step toward mOffsetGoal, or by mFlingVelocity while a fling is active.
	 */
	private int mOffset;
	private int mOffsetGoal;
	/**
	 * Reduced by 80 toward zero on each updateDisplay pass, and zeroed when the offset hits either
	 * end of the waveform.
	 */
	private int mFlingVelocity;
	private boolean mTouchDragging;
	private float mDensity;
	private int mMarkerLeftInset;
	private int mMarkerRightInset;
	private int mMarkerTopOffset;
	private int mMarkerBottomOffset;

	private LinearLayout llHideShowLyrics;
	private ImageView ivHideShowLyrics;
	private TextView tvLyrics;
	private RelativeLayout rlLyricsview;
	private String strSoundLyrics;
	private boolean isLyricsShow = false;

	private long mLoadingLastUpdateTime;
	/**
	 * Cleared by the loading dialog's cancel listener. The progress listener returns it to stop
	 * CheapSoundFile decoding, and the loader thread checks it afterwards to decide between
	 * showing the waveform and finishing.
	 */
	private boolean mLoadingKeepGoing;
	/**
	 * Written by the loader thread from SeekTest and read by onPlay to choose the accurate-seek
	 * branch.
	 */
	private boolean mCanSeekAccurately;
	private String mTitle;
	private String mArtist;
	private ProgressDialog mProgressDialog;
	private CheapSoundFile mSoundFile;
	private MediaPlayer mPlayer;
	private File mFile;
	File videofile = null;
	/**
	 * Kept as strings because they are forwarded as string extras. Each start or resume overwrites
	 * them with the recorder's current video size.
	 */
	String videoheight = "0";
	String videowidth = "0";
	private boolean mIsPlaying;
	/**
	 * Playback window in milliseconds computed by onPlay. updateDisplay adds mPlayStartOffset to
	 * the player's position to get nowPos and pauses once nowPos reaches mPlayEndMsec.
	 */
	private int mPlayStartMsec;
	private int mPlayEndMsec;
	private int mPlayStartOffset;
	private Handler mHandler;
	private int mWidth;
	private int mMaxPos;
	/**
	 * Last audio position in milliseconds, refreshed by updateDisplay while playing.
	 * onCaptureClick and onPauseResumeVideoClick pass it to onPlay as the resume point.
	 */
	private int nowPos;
	int oldAudioMode;
	/**
	 * Wall-clock times of the last onPlay start and of audio completion. Their difference is the
	 * fallback duration when VideoFileDuration cannot open a segment, for example 31000 - 1000 =
	 * 30000 ms.
	 */
	long StartRecordTime,StopRecordTime;
	String calduration;
	/**
	 * Created while the activity is constructed on the main thread, so mAudioPlayRunnable runs
	 * there. Several methods remove the runnable to drop a completion that is queued but has not
	 * yet run.
	 */
	Handler mAudioPlayHandler = new Handler();
	/**
	 * Set on the first start. From then on onReplaySoundClick no longer starts the preview
	 * service.
	 */
	private boolean isCaptureVelfie = false;
	/**
	 * Segment files in recording order, which is also the order MergeVideo appends them. Back,
	 * cancel paths, the failure alert and onDestroy delete every file listed here.
	 */
	private ArrayList<String> arrListVideoPath = new ArrayList<String>();
	long TotalAudioDuration = 0;
	/**
	 * Set by a pause so that the next resume calls onResumeVideo with the freshly allocated
	 * segment path, then cleared.
	 */
	private boolean isMediaRecoderStop = false;
	private ArrayList<File> fileList = new ArrayList<File>();
	/**
	 * Grows for the whole life of the activity, so every report sent to BlackScreeAnalyticsService
	 * carries all earlier errors as well.
	 */
	public StringBuilder mReportBlackScreen = new StringBuilder();
	/**
	 * Copy of the "soundTitle" extra that MergeVideo.onPostExecute puts into the render intent.
	 */
	private String soundTitleTemp = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both requestWindowFeature calls come before setContentView, as the framework requires
		// for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Paired with releaseCpuLock in onStop.
		AlarmAlertWakeLock.acquireCpuWakeLock(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lights the screen, keeps it on and dismisses the keyguard for as long as this window is
		// shown during recording.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_create_welnerio);
		mPlayer = null;
		mIsPlaying = false;
		isCaptureVelfie = false;
		// Reads the extras without a null check, so the activity must be launched with extras, or
		// this line throws.
		audioFilename = getIntent().getExtras().getString("myaudiofile");
		soundTitleTemp = getIntent().getExtras().getString("soundTitle");
		mSoundFile = null;
		mKeyDown = false;
		arrListVideoPath = new ArrayList<String>();

		lableStartVideoTextView = (TextView) findViewById(R.id.lableStartVideoTextView);
		lableStartVideoTextView.setText(getString(R.string.startvelfee));
		camera_preview_frame = (FrameLayout) findViewById(R.id.camera_preview_frame);
		videoPreviewOverlay = (FrameLayout) findViewById(R.id.video_preview_overlay);
		// Makes the preview overlay a square as wide as the display.
		changePreviewOverlayHeight(videoPreviewOverlay);
		StartCaptureButton = (Button) findViewById(R.id.StartCaptureButton);
		llCancelPause =(LinearLayout) findViewById(R.id.ll_cancel_pause);
		cancelCaptureButton = (Button) findViewById(R.id.cancelButton);
		pauseCaptureButton = (Button) findViewById(R.id.pauseButton);

		StartCaptureButton.setVisibility(View.VISIBLE);
		llCancelPause.setVisibility(View.GONE);
		pauseCaptureButton.setVisibility(View.GONE);
		
		// Get an instance of the RecordingManager and pass the preview frame
		// to hook up a preview
		mRecManager = RecordingManager.getInstance(this, camera_preview_frame);
		// set a listener for handling things when mediaplayer.stop() is called
		mRecManager.setMediaPlayerCompletionListener(this);
		// Call the init method which will set the selected type of camera

		try {
			// If reading the duration fails, TotalAudioDuration stays 0, and the later "ss" value
			// is then the whole video length.
			TotalAudioDuration = AudioUtils.getDuration(audioFilename);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		isFrontFacingCamera = true;
		// The first segment path is registered here, and flag_first keeps the first start from
		// allocating a second file.
		videofile = CameraHelper.getOutputVideoFileInExternalStorage(CameraHelper.MEDIA_TYPE_VIDEO);
		arrListVideoPath.add(videofile.getAbsolutePath());

			mRecManager.init(videofile.getAbsolutePath(),
					RecordingManager.CAMERA_FACING_FRONT);

		if (Consts.IS_DEBUG)
			Log.v(TAG, arrListVideoPath.size() - 1 + " Start TimeStamp: "
					+ new Date().toString());

		
		backImageView = (ImageView) findViewById(R.id.backImageView);
		backImageView.setOnClickListener(this);
		switchCameraImageView = (ImageView) findViewById(R.id.switchCameraImageView);
		switchCameraImageView.setOnClickListener(this);
		tvLyrics = (TextView) findViewById(R.id.tv_lyrics);
		rlLyricsview = (RelativeLayout) findViewById(R.id.rl_lyrics);

		llHideShowLyrics = (LinearLayout) findViewById(R.id.ll_lyrics_hide_show_option);
		ivHideShowLyrics = (ImageView) findViewById(R.id.iv_lyrics_hide_show_option);

		ivHideShowLyrics.setImageResource(R.drawable.listview);

		// The listener runs for every touch event it receives and returns false. isLyricsShow is
		// true while the lyrics text is hidden and the selected icon is shown.
		llHideShowLyrics.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isLyricsShow) {
					tvLyrics.setVisibility(View.VISIBLE);
					ivHideShowLyrics.setImageResource(R.drawable.listview);
					isLyricsShow = false;
				} else {
					tvLyrics.setVisibility(View.INVISIBLE);
					ivHideShowLyrics.setImageResource(R.drawable.listviewselect);
					isLyricsShow = true;
				}

				return false;
			}
		});
		if (getIntent().getExtras() != null) {
			strSoundLyrics = getIntent().getExtras().getString("lyrics");

			// A missing or empty "lyrics" extra hides the whole lyrics panel.
			if (strSoundLyrics == null || strSoundLyrics.equals("")) {
				rlLyricsview.setVisibility(View.GONE);
			} else {
				rlLyricsview.setVisibility(View.VISIBLE);
				tvLyrics.setText(strSoundLyrics);
			}
		}
		// Two setups are possible. "mysound" uses a directly prepared MediaPlayer and hides the
		// waveform area; any other or missing "isFrom" builds the waveform and, unless the audio
		// is "record", loads it in the background.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("isFrom") != null) {
				if (getIntent().getExtras().getString("isFrom")
						.equals("mysound")) {
					mHandler = new Handler();
					// mTimerRunnable re-posts itself, so from here on it runs every 100 ms, until
					// onDestroy removes it.
					mHandler.postDelayed(mTimerRunnable, 100);
					((LinearLayout) findViewById(R.id.mysoundView))
							.setVisibility(View.INVISIBLE);
					// Prepares synchronously on the UI thread. If it fails, mPlayer stays null
					// from the assignment above.
					mediaPlayerPrepare();
				} else {
					mHandler = new Handler();
					loadAudioWaveFormGui();
					mHandler.postDelayed(mTimerRunnable, 100);
					if (audioFilename != null
							&& !audioFilename.equals("record")) {
						loadFromFile();
					}
				}
			} else {
				mHandler = new Handler();
				loadAudioWaveFormGui();
				mHandler.postDelayed(mTimerRunnable, 100);
				if (audioFilename != null
						&& !audioFilename.equals("record")) {
					loadFromFile();
				}
			}
		}

		// send an Analytics Service to the android system for tracking
		// Analytics
		Intent mIntent = new Intent(this, VelfieAnalyticsService.class);
		// Tells the analytics service which screen is being shown.
		mIntent.putExtra("analyticsScreen", "Create Velfie");
		startService(mIntent);
	}
	
	@Override
	public void onBackPressed() {
			super.onBackPressed();
			finish();
	}

	/*
	 * when the activity starts, start off Google Analytics
	 */
	@Override
	protected void onStart() {
		// Sends one screen event and flushes queued hits right away instead of waiting for the
		// scheduled dispatch.
		super.onStart();
		// Get tracker.
		Tracker t = ((MyApp) getApplication())
				.getTracker(MyApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(TAG);

		// Send an event.
		t.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.app_name))
				.setAction(getString(R.string.app_name))
				.setLabel(getString(R.string.app_name)).build());

		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// call the resume method on the mediarecorder object to open up a
		// resource and such
		if (mRecManager != null) {
			// Lets RecordingManager reacquire its resources after onPause released them.
			mRecManager.onResume();
		}
		// Resets the capture controls. The tag set below, not the visibility, is what
		// onCaptureClick compares to decide what a tap means.
		StartCaptureButton.setVisibility(View.VISIBLE);
		llCancelPause.setVisibility(View.GONE);

		pauseCaptureButton.setVisibility(View.GONE);
		StartCaptureButton.setTag(getString(R.string.startvelfeebtn));
	}

	/**
	 * Assumes the frame's parent is a LinearLayout, because the cast fails for other parents. On a
	 * display 1080 px wide the frame becomes 1080 by 1080.
	 */
	private void changePreviewOverlayHeight(FrameLayout frame) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) frame
				.getLayoutParams();

		mLayoutParams.height = width;
		mLayoutParams.width = width;

		frame.setLayoutParams(mLayoutParams);
	}

	/**
	 * Used only on the "mysound" path. The player is assigned to mPlayer only after prepare
	 * succeeds, so a failure leaves the field as it was.
	 */
	public void mediaPlayerPrepare() {
		try {

			mFile = new File(audioFilename);
			MediaPlayer lMediaPlayer = new MediaPlayer();
			lMediaPlayer.setDataSource(mFile.getAbsolutePath());
			lMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			lMediaPlayer.prepare();
			mPlayer = lMediaPlayer;
			// Completion is posted to mAudioPlayHandler rather than handled inline, so
			// onMediaPlayComplete starts from the main-thread handler.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					if (mAudioPlayHandler != null)
						mAudioPlayHandler.postDelayed(mAudioPlayRunnable, 1);
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaving the screen ends the session. Audio and recording stop, RecordingManager is paused
	 * and the activity finishes, and onDestroy then deletes the segment files.
	 */
	@Override
	protected void onPause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			isPlaying = false;
			mRecManager.stopRecording();
			resetPositions();
			StartCaptureButton.setBackgroundResource(R.drawable.play_button);
			StartCaptureButton.setTag(getString(R.string.startvelfeebtn));
			lableStartVideoTextView.setText(getString(R.string.resumevelfee));

		}
		mPlayer = null;

		// release the media recorder object.
		if (mRecManager != null)
			mRecManager.onPause();

		if (mAudioPlayHandler != null)
			mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);
		finish();
		super.onPause();
	}

	/**
	 * Handles the start button, which only acts while its tag equals startvelfeebtn. When not yet
	 * recording it starts audio and video; when already recording it stops the recorder.
	 */
	public void onCaptureClick(View v) {
		// if stop button was clicked, stop the mediarecorder
		try {

			// Stops any preview playback started by onReplaySoundClick so it does not play
			// alongside the track being recorded against.
			if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
				Intent mIntent = new Intent(this,
						BackgroundMusicPlayService.class);
				stopService(mIntent);
			}

			if (StartCaptureButton.getTag().toString()
					.equals(getResources().getString(R.string.startvelfeebtn))) {

				// Every start after the first allocates a new segment file, because the first file
				// was already registered in onCreate.
				if (!isPlaying) {
					if (!flag_first) {
						videofile = CameraHelper
								.getOutputVideoFileInExternalStorage(CameraHelper.MEDIA_TYPE_VIDEO);
						arrListVideoPath.add(videofile.getAbsolutePath());
					} else {
						flag_first = false;
					}

					// onResumeVideo is called only after a pause has set isMediaRecoderStop. On
					// the very first start no RecordingManager call is made here.
					if (isMediaRecoderStop) {
						if (mRecManager != null) {
							mRecManager
									.onResumeVideo(
											videofile.getAbsolutePath(),
											RecordingManager.CAMERA_FACING_FRONT);

							Log.v(TAG, arrListVideoPath.size() - 1
									+ " Start TimeStamp: "
									+ new Date().toString());
							isMediaRecoderStop = false;
						}
					}

					if (getIntent().getExtras() != null) {
						if (getIntent().getExtras().get("isFrom") != null) {
							if (getIntent().getExtras().getString("isFrom")
									.equals("mysound")) {
								// On the "mysound" path the player continues from where it was
								// paused. The waveform path goes through onPlay with the last
								// known position.
								mPlayer.start();
							} else {
								onPlay(nowPos);
							}
						} else {
							onPlay(nowPos);
						}
					}

					isCaptureVelfie = true;
					isPlaying = true;

					// Swaps the start button for the cancel and pause controls. The pause button's
					// tag then drives onPauseResumeVideoClick.
					StartCaptureButton.setVisibility(View.GONE);
					llCancelPause.setVisibility(View.VISIBLE);

					pauseCaptureButton.setVisibility(View.VISIBLE);
					pauseCaptureButton.setTag(getString(R.string.pausevelfeebtn));
					lableStartVideoTextView
							.setText(getString(R.string.stopvelfee));
					videowidth = String.valueOf(mRecManager.getVideoWidth());
					videoheight = String.valueOf(mRecManager.getVideoHeight());
				} else {
					isPlaying = false;
					mRecManager.stopRecording();
				}
			}
		} catch (Exception e) {
			// Any failure is appended to the cumulative report, and the whole report is sent to
			// the analytics service.
			e.printStackTrace();
			mReportBlackScreen.append("\n onCaptureClick : "+ Log.getStackTraceString(e));

			Intent mIntent = new Intent(this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}
	}

	/**
	 * True until the first start or resume has run, which consumes the segment path created in
	 * onCreate.
	 */
	boolean flag_first = true; 

	/**
	 * Toggles between pause and resume according to pauseCaptureButton's tag. A pause stops audio
	 * and recording and marks isMediaRecoderStop; a resume allocates the next segment and restarts
	 * both.
	 */
	public void onPauseResumeVideoClick(View v) {

		if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
			Intent mIntent = new Intent(this,
					BackgroundMusicPlayService.class);
			stopService(mIntent);
		}
		try {
			if (pauseCaptureButton.getTag().toString()
					.equals(getResources().getString(R.string.pausevelfeebtn))) {

				isPlaying = false;
				// Makes the next resume call onResumeVideo with the new segment path.
				isMediaRecoderStop = true;
				if (mRecManager != null) {
					mRecManager.onPauseRecording();
				}

				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().get("isFrom") != null) {
						if (getIntent().getExtras().getString("isFrom")
								.equals("mysound")) {
							handlePause();
						} else {
							if (mPlayer != null && mPlayer.isPlaying()) {
								mPlayer.pause();
							}
							mIsPlaying = false;
						}
					} else {
						if (mPlayer != null && mPlayer.isPlaying()) {
							mPlayer.pause();
						}
						mIsPlaying = false;
					}
				}

				// Drops an audio-completion callback that was posted but has not yet run, so a
				// pause right at the end does not trigger the merge.
				if (mAudioPlayHandler != null)
					mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);

				pauseCaptureButton.setText(R.string.resumeVelfiebtn);
				pauseCaptureButton.setTag(getString(R.string.resumeVelfiebtn));
				lableStartVideoTextView
						.setText(getString(R.string.resumevelfee));

			} else if (pauseCaptureButton.getTag().toString()
					.equals(getResources().getString(R.string.resumeVelfiebtn))) {

				// Mirrors the start steps in onCaptureClick. For example, start, pause, resume,
				// pause, resume leaves three paths in arrListVideoPath, one per recorded stretch.
				if (!isPlaying) {
					if (!flag_first) {
						videofile = CameraHelper
								.getOutputVideoFileInExternalStorage(CameraHelper.MEDIA_TYPE_VIDEO);
						arrListVideoPath.add(videofile.getAbsolutePath());
					} else {
						flag_first = false;
					}
					if (isMediaRecoderStop) {
						if (mRecManager != null) {
							mRecManager.onResumeVideo(
									videofile.getAbsolutePath(), RecordingManager.CAMERA_FACING_FRONT);
									isMediaRecoderStop = false;
						}
					}

					if (getIntent().getExtras() != null) {
						if (getIntent().getExtras().get("isFrom") != null) {
							if (getIntent().getExtras().getString("isFrom")
									.equals("mysound")) {
								mPlayer.start();
							} else {
								onPlay(nowPos);
							}
						} else {
							onPlay(nowPos);
						}
					}
					isCaptureVelfie = true;
					isPlaying = true;
					StartCaptureButton.setVisibility(View.GONE);
					llCancelPause.setVisibility(View.VISIBLE);

					pauseCaptureButton.setVisibility(View.VISIBLE);
					pauseCaptureButton.setText(getString(R.string.pausevelfeebtn));
					pauseCaptureButton.setTag(getString(R.string.pausevelfeebtn));
					lableStartVideoTextView.setText(getString(R.string.stopvelfee));

					videowidth = String.valueOf(mRecManager.getVideoWidth());
					videoheight = String.valueOf(mRecManager.getVideoHeight());
				} else {
					isPlaying = false;
					mRecManager.stopRecording();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mReportBlackScreen.append("\n onCaptureClick : "+ Log.getStackTraceString(e));

			Intent mIntent = new Intent(this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}
	}

	/**
	 * finish only schedules the teardown, so the recorder and player are still stopped within this
	 * call. The segment files are later deleted by onDestroy.
	 */
	public void onCancelVideoClick(View v) {

		try {
			finish();
			if (mRecManager != null) {
				mRecManager.stopRecording();
			}

			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Preview is possible only before the first capture. If the service is already running it is
	 * stopped and started again with the same file, so playback restarts.
	 */
	public void onReplaySoundClick(View v) {

		try {
			if (!isCaptureVelfie) {
				File file = new File(audioFilename);
				if ((file != null) && (file.exists())) {
					if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
						Intent mIntent = new Intent(this,
								BackgroundMusicPlayService.class);
						stopService(mIntent);

						mIntent.putExtra("soundfile",
								file.getAbsolutePath());
						startService(mIntent);
					} else {
						Intent mIntent = new Intent(this,
								BackgroundMusicPlayService.class);
						mIntent.putExtra("soundfile",
								file.getAbsolutePath());
						startService(mIntent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by fully qualified class name against the running services the system reports.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
		// Releases the CPU wake lock taken in onCreate.
		AlarmAlertWakeLock.releaseCpuLock();
	}

	@Override
	public void onDestroy() {
		if ((mPlayer != null) && mPlayer.isPlaying())
			mPlayer.stop();
		mPlayer = null;

		if (mAudioPlayHandler != null)
			mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);
		// The timer started in onCreate re-posts itself until removed.
		if (mHandler != null)
			mHandler.removeCallbacks(mTimerRunnable);

		// The merged output under Consts.SDCARD_DIR is not in this list, so it is kept for the
		// render screen while the raw segments are removed.
		for (int i = 0; i < arrListVideoPath.size(); i++) {
			File myVideoFile = new File(arrListVideoPath.get(i));
			if ((myVideoFile != null) && (myVideoFile.exists())) {
				myVideoFile.delete();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(final View v) {

		// Disables the tapped view for 3 seconds to block repeated taps, for example a second
		// camera switch while the first re-init is still pending.
		v.setEnabled(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(true);
			}
		}, 3000);

		// Back arrow: releases the camera, cancels a pending completion, deletes all segments and
		// closes without rendering.
		if (v == backImageView) {
			if (mRecManager != null)
				mRecManager.onPause();

			if (mAudioPlayHandler != null)
				mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);

			for (int i = 0; i < arrListVideoPath.size(); i++) {

				File myVideoFile = new File(arrListVideoPath.get(i));
				if ((myVideoFile != null) && (myVideoFile.exists())) {
					myVideoFile.delete();
				}
			}
			finish();

		} else if (v == switchCameraImageView) {
			// Switching is refused while recording. Otherwise the camera is released and
			// re-initialised 100 ms later on the other side, reusing the current segment path.
			if (!isPlaying) {
				if (mRecManager != null)
					mRecManager.onPause();

				if (isFrontFacingCamera) {
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mRecManager.init(videofile.getAbsolutePath(),
									RecordingManager.CAMERA_FACING_BACK);
							isFrontFacingCamera = false;
						}
					}, 100);

				} else {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mRecManager.init(videofile.getAbsolutePath(),
									RecordingManager.CAMERA_FACING_FRONT);
							isFrontFacingCamera = true;
						}
					}, 100);
				}
			} else {
				ToastUtils lToastUtils = new ToastUtils(this);
				lToastUtils.showToast("Can't switch camera while recording");
			}
		}
	}

	@Override
	public void onMediaPlayComplete() {
		// Posts the work to the looper of the calling thread instead of running it inline.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				
					try {
						mBuilder.append("\n Error "+Build.MODEL + " "+Build.BRAND+" \n");
						
						// Clears the listener first, so a later completion from RecordingManager
						// cannot run this merge a second time.
						mRecManager.setMediaPlayerCompletionListener(null);
						
						handlePause();
						// While recording, isPlaying is true and StartCaptureButton still carries
						// the start tag, so this call takes the branch that stops the recorder
						// before the segments are measured.
						onCaptureClick(null);

						long timeInmillisecVideo = 0;
						// Sums the playable length of all segments. VideoFileDuration falls back
						// to the recorded wall-clock span for any file it cannot open.
						for (int i = 0; i < arrListVideoPath.size(); i++) {
							timeInmillisecVideo += VideoFileDuration(arrListVideoPath.get(i));
							mBuilder.append("file : "+arrListVideoPath.get(i)+ " isExist : "+new File(arrListVideoPath.get(i)).exists());
						}

						String VideoDuration = AudioUtils
								.getAudioInFormat(timeInmillisecVideo);
						String AudioDuration = AudioUtils
								.getAudioInFormat(TotalAudioDuration);
						// "ss" is video length minus audio length. For example, 31500 ms of video
						// against 30000 ms of audio gives getAudioInFormat(1500).
						String ss = AudioUtils.getAudioInFormat(timeInmillisecVideo
								- TotalAudioDuration);

						if (Consts.IS_DEBUG)
							Log.i(TAG, "video duration : " + VideoDuration
									+ " Audio duration : " + AudioDuration
									+ " ss : " + ss + "  ");

						// Several segments are concatenated off the UI thread. A single segment is
						// just copied to the same merged file name, so RenderWelnerioActivity always
						// receives MergedVideo_123.mp4 under Consts.SDCARD_DIR.
						if (arrListVideoPath != null
								&& arrListVideoPath.size() > 1) {
							// The watermark path is the file name from the "logoURL" extra placed
							// under Consts.IMAGE_LOGO_SDCARD_DIR. It is only logged here, and the
							// URL itself is what is passed on.
							mBuilder.append("\n audiofile "+ audioFilename+" isExist : "+new File(audioFilename).exists());
							String filename = CommonUtils.getFileNameFromFilePath(getIntent()
									.getExtras().getString("logoURL"));
							 
							String inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR
									+ "/" + filename;
							mBuilder.append("\n watermark " + inputwatermarkimagename+" isExist : "+new File(inputwatermarkimagename).exists());

							// Gets the live segment list and the formatted durations. Once execute
							// is called, navigation happens in MergeVideo.onPostExecute.
							MergeVideo mergeVideo = new MergeVideo(
									arrListVideoPath, audioFilename,
									videowidth, videoheight, getIntent()
											.getExtras().getString("soundTitle"),
									isFrontFacingCamera, AudioDuration, ss,
									getIntent().getExtras().getString("logoURL"));
							mergeVideo.execute();
							mBuilder.append("\n Error "+Build.MODEL + " "+Build.BRAND+" \n");	

						} else {
							
							String FileName = "MergedVideo_123.mp4"; 
							// copyFile takes the destination first and the source second.
							copyFile(new File(Consts.SDCARD_DIR.getAbsolutePath() + File.separator + FileName),
									new File(arrListVideoPath.get(0)));
							
							mBuilder.append("\n file "+FileName + " isExist : "+new File(Consts.SDCARD_DIR.getAbsolutePath() + File.separator + FileName).exists());
							
							Intent mIntent = new Intent(
									CreateWelnerioActivity.this,
									RenderWelnerioActivity.class);
							if (getIntent().getExtras() != null) {
								// All incoming extras are copied first, and the keys set below
								// then overwrite any that share a name.
								mIntent.putExtras(getIntent().getExtras());
							}
							Log.e(TAG, "Audio File Name: " + audioFilename);
							Log.e(TAG, "Video File Name: " + Consts.SDCARD_DIR.getAbsolutePath() + File.separator + FileName);
							
							mBuilder.append("\n audiofile "+ audioFilename+" isExist : "+new File(audioFilename).exists());
							String filename = CommonUtils.getFileNameFromFilePath(getIntent()
									.getExtras().getString("logoURL"));
							 
							String inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR
									+ "/" + filename;
							mBuilder.append("\n watermark " + inputwatermarkimagename+" isExist : "+new File(inputwatermarkimagename).exists());
							
							mIntent.putExtra("audiofile", audioFilename);
							mIntent.putExtra("videofile", Consts.SDCARD_DIR.getAbsolutePath()+ File.separator + FileName);
							mIntent.putExtra("videowidth", videowidth);
							mIntent.putExtra("videoheight", videoheight);
							mIntent.putExtra("soundTitle", getIntent().getExtras().getString("soundTitle"));
							mIntent.putExtra("isfrontCamera",isFrontFacingCamera);
							mIntent.putExtra("duration", AudioDuration);
							mIntent.putExtra("ss", ss);
							mIntent.putExtra("logoURL", getIntent().getExtras().getString("logoURL"));
							startActivity(mIntent);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mReportBlackScreen.append("\n onMediaPlayComplete : "+ Log.getStackTraceString(e));
						Intent mIntent = new Intent(CreateWelnerioActivity.this,
								BlackScreeAnalyticsService.class);
						mIntent.putExtra("exception",mReportBlackScreen.toString());
						startService(mIntent);
					}finally {
						// Write Error Logs on SD CARD
						Helper.writeToSD(CreateWelnerioActivity.this,Helper.getCodeFileName(),mBuilder.toString());
					}
					
				
			}
		});
	}

	/**
	 * Opens the file only to read its duration and releases the player afterwards. If anything
	 * throws, it reports the error and returns StopRecordTime - StartRecordTime instead.
	 */
	public long VideoFileDuration(String Filename) {
		MediaPlayer metMediaplayer = new MediaPlayer();
		long duation;
		try {
			FileInputStream mFileInputStream = new FileInputStream(new File(
					Filename));
			metMediaplayer.setDataSource(mFileInputStream.getFD());
			// The descriptor may be closed once setDataSource has returned, because the player
			// does not depend on the stream afterwards.
			mFileInputStream.close();
			metMediaplayer.prepare();
			duation = metMediaplayer.getDuration();
			metMediaplayer.release();
		} catch (Exception e) {
			e.printStackTrace();
			mReportBlackScreen.append("\n VideoFileDuration : "+ Log.getStackTraceString(e));

			Intent mIntent = new Intent(this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
			
			duation = StopRecordTime - StartRecordTime;
			if (metMediaplayer != null) {
				metMediaplayer.release();
			}
		}

		return duation;
	}

	/**
	 * Copies in 1024-byte chunks. A missing file or an I/O error is only logged, so callers
	 * continue as if the copy had happened.
	 */
	private void copyFile(File dst, File src) throws IOException {
		if (Consts.IS_DEBUG)
			Log.i("", "Coping file: " + src.toString() + " to: "
					+ dst.toString());

		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException fe) {
			if (Consts.IS_DEBUG)
				Log.e("", fe.getMessage());
		} catch (IOException e) {
			if (Consts.IS_DEBUG)
				Log.e("", e.getMessage());
		}
	}

	/**
	 * Scans Consts.SDCARD_DIR, appends any file whose name equals fileName to arrListVideoPath,
	 * and returns the path of the last listed entry, which may be a directory. If the listing
	 * fails, it returns "".
	 */
	private String GetMargeVideoFiles(String fileName) {

		File mDir = new File(Consts.SDCARD_DIR.getAbsolutePath());

		String filepath = "";
		try {
			for (File f : mDir.listFiles()) {
				if (f.isFile()) {
					String name = f.getName();
					if (name.equals(fileName)) {
						arrListVideoPath.add(f.getAbsolutePath());
					}
				}
				filepath = f.getAbsolutePath();
				Log.e("Path", "" + f.getAbsolutePath());
				Date lastModDate = new Date(f.lastModified());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"MMM dd, yyyy  hh:mm");

				sdf.format(lastModDate);
			}
		} catch (Exception e) {

		}
		return filepath;
	}

	// Appended to by the UI thread and by MergeVideo's background thread, so a StringBuffer.
	StringBuffer mBuilder = new StringBuffer();
	/**
	 * Concatenates the recorded segments into one MP4 in the background while a non-cancelable
	 * dialog shows. Afterwards it opens RenderWelnerioActivity and finishes this activity.
	 */
	public class MergeVideo extends AsyncTask<Void, Void, Void> {

		private String TAG = "MergeVideo";
		Dialog dialog;
		/**
		 * This is the same list object as the activity's arrListVideoPath, not a copy.
		 */
		ArrayList<String> getMp4FileList;
		ArrayList<Movie> movieList = new ArrayList<Movie>();
		Movie[] inMovies;
		/**
		 * Set in doInBackground to the fixed merged path under Consts.SDCARD_DIR. It is read by
		 * the finally block and by onPostExecute.
		 */
		String videofile;
		String audioFilename, videowidth, videoHeight, SoundTitle;
		boolean isFrontFacingCamera;
		String AudioDuration, ss, logoUrl;

		public MergeVideo(ArrayList<String> getMp4FileList, String audioFilename,
				String videowidth, String videoHeight, String SoundTitle,
				boolean isFrontFacingCamera, String AudioDuration, String ss,
				String logoUrl) {
			this.audioFilename = audioFilename;
			this.videowidth = videowidth;
			this.videoHeight = videoHeight;
			this.SoundTitle = SoundTitle;
			this.isFrontFacingCamera = isFrontFacingCamera;
			this.AudioDuration = AudioDuration;
			this.ss = ss;
			this.logoUrl = logoUrl;
			this.getMp4FileList = getMp4FileList;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is transparent, adds no dimming, and cannot be cancelled, so it stays up
			// until onPostExecute dismisses it.
			dialog = new Dialog(CreateWelnerioActivity.this, R.style.TransparentDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// no dimming behind the dialog
			WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
			wlmp.dimAmount = 0.0f;
			dialog.getWindow().setAttributes(wlmp);

			dialog.setContentView(R.layout.dialog_merge_video);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mBuilder.append(" start:  "+System.currentTimeMillis());
				
				// Paths that no longer exist are skipped, and a segment that fails to parse is
				// dropped with only a stack trace, so the merge goes on with the rest.
				if (getMp4FileList != null && getMp4FileList.size() > 0) {
					for (int i = 0; i < getMp4FileList.size(); i++) {
						try {
							if (new File(getMp4FileList.get(i)).exists()) {
								movieList.add(MovieCreator.build(getMp4FileList
										.get(i)));
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				inMovies = movieList.toArray(new Movie[movieList.size()]);

				String FileName = "MergedVideo_123.mp4";
				videofile = Consts.SDCARD_DIR.getAbsolutePath()+ File.separator + FileName;

				List<Track> videoTracks = new LinkedList<Track>();
				List<Track> audioTracks = new LinkedList<Track>();

				// Sorts every track by its MP4 handler type, so audio and video are concatenated
				// separately.
				for (Movie m : inMovies) {
					for (Track t : m.getTracks()) {
						if (t.getHandler().equals("soun")) {
							audioTracks.add(t);
						}
						if (t.getHandler().equals("vide")) {
							videoTracks.add(t);
						}
					}
				}

				Movie result = new Movie();

				// AppendTrack joins the tracks in segment order. A track kind is added only if at
				// least one segment contained it.
				if (audioTracks.size() > 0) {
					result.addTrack(new AppendTrack(audioTracks
							.toArray(new Track[audioTracks.size()])));
				}

				if (videoTracks.size() > 0) {
					result.addTrack(new AppendTrack(videoTracks
							.toArray(new Track[videoTracks.size()])));
				}

				Container out = new DefaultMp4Builder().build(result);

				// Writes the built container through a read-write channel on the merged path.
				FileChannel fc = new RandomAccessFile(videofile, "rw")
						.getChannel();
				out.writeContainer(fc);
				fc.close();

				mBuilder.append(" endtime :  "+System.currentTimeMillis());
				
			} catch (Exception exception) {
				exception.printStackTrace();
				mBuilder.append(" "+Log.getStackTraceString(exception));
				mReportBlackScreen.append("\n MergeVideo : "+ Log.getStackTraceString(exception));
				Intent mIntent = new Intent(CreateWelnerioActivity.this,
						BlackScreeAnalyticsService.class);
				mIntent.putExtra("exception", mReportBlackScreen.toString());
				startService(mIntent);

			}finally {
				// Logs whether the merged file exists even after a failure, so the log written
				// below shows the outcome.
				mBuilder.append(" Result File : "+ videofile +" "+new File(videofile).exists());
				// Write Error Logs on SD CARD
				Helper.writeToSD(CreateWelnerioActivity.this,Helper.getCodeFileName(),mBuilder.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after doInBackground whether or not the merge threw.
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Intent mIntent = new Intent(CreateWelnerioActivity.this,
					RenderWelnerioActivity.class);
			if (getIntent().getExtras() != null) {
				mIntent.putExtras(getIntent().getExtras());
			}
			Log.e(TAG, "Audio File Name: " + audioFilename);
			Log.e(TAG, "Video File Name: " + videofile);
			// The render screen receives the merged path in "videofile", together with the sizes,
			// durations and flags captured when the task was created.
			mIntent.putExtra("audiofile", audioFilename);
			mIntent.putExtra("videofile", videofile);
			mIntent.putExtra("videowidth", videowidth);
			mIntent.putExtra("videoheight", videoheight);
			mIntent.putExtra("soundTitle", soundTitleTemp);
			mIntent.putExtra("isfrontCamera", isFrontFacingCamera);
			mIntent.putExtra("duration", AudioDuration);
			mIntent.putExtra("ss", ss);
			mIntent.putExtra("logoURL", logoUrl);
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * Walks dir recursively and adds each subdirectory and each ".mp4" file to the shared
	 * fileList. Entries from earlier calls stay in the list, and the returned list is the field
	 * itself.
	 */
	public ArrayList<File> getfile(File dir) {
		File listFile[] = dir.listFiles();
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					fileList.add(listFile[i]);
					getfile(listFile[i]);
				} else {
					if (listFile[i].getName().endsWith(".mp4")) {
						fileList.add(listFile[i]);
					}
				}
			}
		}
		return fileList;
	}

	/**
	 * Moves the markers back to the full range and scrolls the waveform back to the start.
	 */
	public void resetaudioWaveForm() {
		resetPositions();
		mOffsetGoal = 0;
		updateDisplay();
	}

	/**
	 * The marker callbacks are all empty, so touching or focusing a marker changes nothing.
	 * Markers move only when updateDisplay repositions them.
	 */
	@Override
	public void markerDraw() {
	}

	@Override
	public void markerTouchStart(MarkerView marker, float pos) {
	}

	@Override
	public void markerTouchMove(MarkerView marker, float pos) {
	}

	@Override
	public void markerTouchEnd(MarkerView marker) {
	}

	@Override
	public void markerFocus(MarkerView marker) {
	}

	@Override
	public void markerLeft(MarkerView marker, int velocity) {
	}

	@Override
	public void markerRight(MarkerView marker, int velocity) {
	}

	@Override
	public void markerEnter(MarkerView marker) {
	}

	@Override
	public void markerKeyUp() {
	}

	/**
	 * Refreshes mWidth from the view, then requests another updateDisplay only while there is
	 * motion left: the offset has not reached its goal without a key held, audio is playing, or a
	 * fling is still decaying.
	 */
	@Override
	public void waveformDraw() {
		mWidth = mWaveformView1.getMeasuredWidth();
		if (mOffsetGoal != mOffset && !mKeyDown)
			updateDisplay();
		else if (mIsPlaying) {
			updateDisplay();
		} else if (mFlingVelocity != 0) {
			updateDisplay();
		}
	}

	/**
	 * Static helper that shows a non-cancelable about dialog with a single OK button.
	 */
	public static void onAbout(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.about_title)
				.setMessage(R.string.about_text)
				.setPositiveButton(R.string.alert_ok_button, null)
				.setCancelable(false).show();
	}

	Runnable mAudioPlayRunnable = new Runnable() {
		@Override
		public void run() {
			// Marks the end of the recorded span used by the VideoFileDuration fallback.
			StopRecordTime = System.currentTimeMillis();
			onMediaPlayComplete();
			// Removes any duplicate posts of this runnable that are still queued, for example from
			// a second completion callback.
			if (mAudioPlayHandler != null)
				mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);
		}
	};

	/**
	 * Sets the window title from the song metadata, then shows a cancelable progress dialog while
	 * a worker thread runs the seek test, prepares mPlayer and decodes the waveform. Results and
	 * errors go back to the UI thread through mHandler.
	 */
	private void loadFromFile() {
		mFile = new File(audioFilename);

		SongMetadataReader metadataReader = new SongMetadataReader(this,
				audioFilename);
		mTitle = metadataReader.mTitle;
		mArtist = metadataReader.mArtist;
		String titleLabel = mTitle;
		if (mArtist != null && mArtist.length() > 0) {
			titleLabel += " - " + mArtist;
		}
		setTitle(titleLabel);

		mLoadingLastUpdateTime = System.currentTimeMillis();
		mLoadingKeepGoing = true;
		mProgressDialog = new ProgressDialog(CreateWelnerioActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.progress_dialog_loading);
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						mLoadingKeepGoing = false;
					}
				});
		mProgressDialog.show();

		final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
			public boolean reportProgress(double fractionComplete) {
				long now = System.currentTimeMillis();
				// Throttles dialog updates to at most one every 100 ms. Returning false tells
				// CheapSoundFile to stop decoding.
				if (now - mLoadingLastUpdateTime > 100) {
					mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
					mLoadingLastUpdateTime = now;
				}
				return mLoadingKeepGoing;
			}
		};

		mCanSeekAccurately = false;
		new Thread() {
			public void run() {
				// The seek test result is stored through the activity's private preferences.
				mCanSeekAccurately = SeekTest.CanSeekAccurately(getPreferences(Context.MODE_PRIVATE));

				if (Consts.IS_DEBUG)
					System.out.println("Seek test done, creating media player.");
				try {
					MediaPlayer player = new MediaPlayer();
					player.setDataSource(mFile.getAbsolutePath());
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player.prepare();
					// mPlayer is assigned from this worker thread, before decoding begins.
					mPlayer = player;
				} catch (final java.io.IOException e) {
					Runnable runnable = new Runnable() {
						public void run() {
							showFinalAlert(e, getResources().getText(R.string.read_error));
						}
					};
					mHandler.post(runnable);
				}

				try {
					mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(), listener);
					// A null result comes with an extension-based message. "song.xyz" splits into
					// two parts and reports " xyz"; "song" has one part and gets
					// no_extension_error.
					if (mSoundFile == null) {
						mProgressDialog.dismiss();
						String[] components = mFile.getName().toLowerCase().split("\\.");
						String err;
						if (components.length < 2) {
							err = getResources().getString(R.string.no_extension_error);
						} else {
							err = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
						}
						final String finalErr = err;
						Runnable runnable = new Runnable() {
							public void run() {
								showFinalAlert(new Exception(), finalErr);
							}
						};
						mHandler.post(runnable);
						return;
					}
				} catch (final Exception e) {
					mProgressDialog.dismiss();
					e.printStackTrace();
					Runnable runnable = new Runnable() {
						public void run() {
							showFinalAlert(e,getResources().getText(R.string.read_error));
						}
					};
					mHandler.post(runnable);
					return;
				}
				mProgressDialog.dismiss();
				// A cancelled load finishes the activity after deleting the segments; a completed
				// one shows the waveform on the UI thread.
				if (mLoadingKeepGoing) {
					Runnable runnable = new Runnable() {
						public void run() {
							finishOpeningSoundFile();
						}
					};
					mHandler.post(runnable);
				} else {
					if (mAudioPlayHandler != null)
						mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);
					for (int i = 0; i < arrListVideoPath.size(); i++) {

						File myVideoFile = new File(arrListVideoPath.get(i));
						if ((myVideoFile != null) && (myVideoFile.exists())) {
							myVideoFile.delete();
						}
					}
					finish();
				}
			}
		}.start();
	}

	/**
	 * Hands the decoded file to the view and resets scrolling and markers. mEndPos is then clamped
	 * so the end marker never passes the last pixel.
	 */
	private void finishOpeningSoundFile() {
		mWaveformView1.setSoundFile(mSoundFile);
		mWaveformView1.recomputeHeights(mDensity);
		mMaxPos = mWaveformView1.maxPos();
		mTouchDragging = false;
		mOffset = 0;
		mOffsetGoal = 0;
		mFlingVelocity = 0;
		resetPositions();
		if (mEndPos > mMaxPos)
			mEndPos = mMaxPos;
		updateDisplay();
	}

	private void loadAudioWaveFormGui() {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;

		// Converts density-independent insets to pixels. At density 2.0 the left inset is 92 px,
		// the right 96 px, and the top and bottom offsets 20 px each.
		mMarkerLeftInset = (int) (46 * mDensity);
		mMarkerRightInset = (int) (48 * mDensity);
		mMarkerTopOffset = (int) (10 * mDensity);
		mMarkerBottomOffset = (int) (10 * mDensity);

		mWaveformView1 = (WaveformViewVideo) findViewById(R.id.waveformsmall);
		mWaveformView1.setListener(this);
		mMaxPos = 0;
		// In onCreate mSoundFile is still null at this point, so the waveform is filled later by
		// finishOpeningSoundFile.
		if (mSoundFile != null && !mWaveformView1.hasSoundFile()) {
			mWaveformView1.setSoundFile(mSoundFile);
			mWaveformView1.recomputeHeights(mDensity);
			mMaxPos = mWaveformView1.maxPos();
		}

		mStartMarker = (MarkerView) findViewById(R.id.startmarker);
		mStartMarker.setListener(this);
		mStartMarker.setAlpha(255);
		mStartMarker.setFocusable(true);
		mStartMarker.setFocusableInTouchMode(true);
		mStartVisible = true;

		mEndMarker = (MarkerView) findViewById(R.id.endmarker);
		mEndMarker.setListener(this);
		mEndMarker.setAlpha(255);
		mEndMarker.setFocusable(true);
		mEndMarker.setFocusableInTouchMode(true);
		mEndVisible = true;
		updateDisplay();
	}

	private Runnable mTimerRunnable = new Runnable() {
		public void run() {
			// Re-posts itself before doing the work, so an exception in formatTime would not stop
			// the 100 ms cycle.
			mHandler.postDelayed(mTimerRunnable, 100);
			calduration = formatTime(mEndPos - mStartPos);
		}
	};

	/**
	 * Posts all view work to the UI thread. Being synchronized only serialises the posting, not
	 * the posted runnable.
	 */
	private synchronized void updateDisplay() {

		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (mIsPlaying) {
							// While playing, the view follows the play head by centring it: the
							// offset goal is the play head's pixel minus half the view width.
							// Playback pauses once mPlayEndMsec is reached.
							nowPos = mPlayer.getCurrentPosition()
									+ mPlayStartOffset;
							int frames = mWaveformView1
									.millisecsToPixels(nowPos);
							mWaveformView1.setPlayback(frames);
							setOffsetGoalNoUpdate(frames - mWidth / 2);
							if (nowPos >= mPlayEndMsec) {
								handlePause();
							}
						}

						if (!mTouchDragging) {
							int offsetDelta;

							if (mFlingVelocity != 0) {
								// One fling step moves by velocity/30. For example, 900 moves 30
								// px and leaves 820; values within plus or minus 80 stop the fling
								// on the next step.
								offsetDelta = mFlingVelocity / 30;
								if (mFlingVelocity > 80) {
									mFlingVelocity -= 80;
								} else if (mFlingVelocity < -80) {
									mFlingVelocity += 80;
								} else {
									mFlingVelocity = 0;
								}

								mOffset += offsetDelta;

								// Keeps the view centre within 0..mMaxPos and the offset
								// non-negative, ending the fling at either bound.
								if (mOffset + mWidth / 2 > mMaxPos) {
									mOffset = mMaxPos - mWidth / 2;
									mFlingVelocity = 0;
								}
								if (mOffset < 0) {
									mOffset = 0;
									mFlingVelocity = 0;
								}
								mOffsetGoal = mOffset;
							} else {
								// Eases toward the goal. A gap of 55 px moves 5, a gap of 7 moves
								// 1, and a negative gap moves back by the same rule.
								offsetDelta = mOffsetGoal - mOffset;

								if (offsetDelta > 10)
									offsetDelta = offsetDelta / 10;
								else if (offsetDelta > 0)
									offsetDelta = 1;
								else if (offsetDelta < -10)
									offsetDelta = offsetDelta / 10;
								else if (offsetDelta < 0)
									offsetDelta = -1;
								else
									offsetDelta = 0;

								mOffset += offsetDelta;
							}
						}

						mWaveformView1.setParameters(mStartPos, mEndPos,
								mOffset);
						mWaveformView1.invalidate();

						mStartMarker.setContentDescription(getResources()
								.getText(R.string.start_marker)
								+ " "
								+ formatTime(mStartPos));
						mEndMarker.setContentDescription(getResources()
								.getText(R.string.end_marker)
								+ " "
								+ formatTime(mEndPos));

						// The start marker is faded out only when it is completely off the left
						// edge. Fading back in is deferred through mHandler rather than done
						// during this pass.
						int startX = mStartPos - mOffset - mMarkerLeftInset;
						if (startX + mStartMarker.getWidth() >= 0) {
							if (!mStartVisible) {
								mHandler.postDelayed(new Runnable() {
									public void run() {
										mStartVisible = true;
										mStartMarker.setAlpha(255);
									}
								}, 0);
							}
						} else {
							if (mStartVisible) {
								mStartMarker.setAlpha(0);
								mStartVisible = false;
							}
							startX = 0;
						}

						// The end marker is offset by its own width and the right inset, and it
						// uses the same hide and show rule as the start marker.
						int endX = mEndPos - mOffset - mEndMarker.getWidth()
								+ mMarkerRightInset;
						if (endX + mEndMarker.getWidth() >= 0) {
							if (!mEndVisible) {
								mHandler.postDelayed(new Runnable() {
									public void run() {
										mEndVisible = true;
										mEndMarker.setAlpha(255);
									}
								}, 0);
							}
						} else {
							if (mEndVisible) {
								mEndMarker.setAlpha(0);
								mEndVisible = false;
							}
							endX = 0;
						}

						// Pins the start marker near the top of the waveform and the end marker
						// near the bottom, using the pixel offsets computed above.
						mStartMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, startX,
								mMarkerTopOffset));

						mEndMarker.setLayoutParams(new AbsoluteLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT,
								endX,
								mWaveformView1.getMeasuredHeight()
										- mEndMarker.getHeight()
										- mMarkerBottomOffset));
					} catch (Exception e) {
						mReportBlackScreen.append("\n updateDisplay : "+ Log.getStackTraceString(e));

						Intent mIntent = new Intent(CreateWelnerioActivity.this,
								BlackScreeAnalyticsService.class);
						mIntent.putExtra("exception",mReportBlackScreen.toString());
						startService(mIntent);
					}
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing before the waveform view exists. Otherwise the start marker goes to 0 seconds
	 * and the end marker to secondsToPixels of the view's maxPos.
	 */
	private void resetPositions() {
		if (mWaveformView1 == null)
			return;
		mStartPos = mWaveformView1.secondsToPixels(0.0);
		mEndPos = mWaveformView1.secondsToPixels(mWaveformView1.maxPos());
	}

	/**
	 * Ignored while dragging. For example, with a width of 400 and mMaxPos of 1000, a requested
	 * 900 is clamped to 800, and a negative value becomes 0.
	 */
	private void setOffsetGoalNoUpdate(int offset) {
		if (mTouchDragging) {
			return;
		}

		mOffsetGoal = offset;
		if (mOffsetGoal + mWidth / 2 > mMaxPos)
			mOffsetGoal = mMaxPos - mWidth / 2;
		if (mOffsetGoal < 0)
			mOffsetGoal = 0;
	}

	/**
	 * Returns "" until the waveform view exists and reports itself initialized.
	 */
	private String formatTime(int pixels) {
		if (mWaveformView1 != null && mWaveformView1.isInitialized()) {
			return formatDecimal(mWaveformView1.pixelsToSeconds(pixels));
		} else {
			return "";
		}
	}

	/**
	 * Rounds to two decimals. For example, 3.456 gives "3.46", 1.05 gives "1.05", and 2.999 rounds
	 * its fraction up to 100 and carries to give "3.00".
	 */
	private String formatDecimal(double x) {
		int xWhole = (int) x;
		int xFrac = (int) (100 * (x - xWhole) + 0.5);

		if (xFrac >= 100) {
			xWhole++;
			xFrac -= 100;
			if (xFrac < 10) {
				xFrac *= 10;
			}
		}

		if (xFrac < 10)
			return xWhole + ".0" + xFrac;
		else
			return xWhole + "." + xFrac;
	}

	/**
	 * If the player throws IllegalStateException, mIsPlaying is left unchanged.
	 */
	private void handlePause() {
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			mIsPlaying = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts as a toggle: if audio is already playing it pauses instead. The end point depends on
	 * where playback starts: before the start marker it plays up to that marker, past the end
	 * marker to mMaxPos, and otherwise to the end marker.
	 */
	private synchronized void onPlay(int startPosition) {
		if (mIsPlaying) {
			handlePause();
			return;
		}

		if (mPlayer == null) 
			return;

		try {
			if (mWaveformView1 != null) {
				mPlayStartMsec = mWaveformView1.pixelsToMillisecs(startPosition);
				if (startPosition < mStartPos) {
					mPlayEndMsec = mWaveformView1.pixelsToMillisecs(mStartPos);
				} else if (startPosition > mEndPos) {
					mPlayEndMsec = mWaveformView1.pixelsToMillisecs(mMaxPos);
				} else {
					mPlayEndMsec = mWaveformView1.pixelsToMillisecs(mEndPos);
				}

				mPlayStartOffset = 0;

				// Milliseconds are turned into seconds before converting to frames, so 2500 ms
				// becomes 2.5 s.
				int startFrame = mWaveformView1.secondsToFrames(mPlayStartMsec * 0.001);
				int endFrame = mWaveformView1.secondsToFrames(mPlayEndMsec * 0.001);

				int startByte = mSoundFile.getSeekableFrameOffset(startFrame);
				int endByte = mSoundFile.getSeekableFrameOffset(endFrame);

				// This branch runs only when the seek test passed and both frame offsets are
				// non-negative. It re-prepares the player, and on any exception it resets the
				// player, sets the source again and uses a start offset of 0.
				if (mCanSeekAccurately && startByte >= 0 && endByte >= 0) {
					FileInputStream subsetInputStream = null;

					try {
						if (mPlayer != null) {
							mPlayer.prepare();
							mPlayStartOffset = nowPos;
						} else {
							mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

							subsetInputStream = new FileInputStream(mFile.getAbsolutePath());

							mPlayer.setDataSource(mFile.getAbsolutePath());
							mPlayer.prepare();
							mPlayStartOffset = mPlayStartMsec;
						}
					} catch (Exception e) {
						if (Consts.IS_DEBUG)
							System.out.println("Exception trying to play file subset");
						mPlayer.reset();
						mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mPlayer.setDataSource(mFile.getAbsolutePath());
						mPlayer.prepare();
						mPlayStartOffset = 0;
					} finally {
						if (subsetInputStream != null)
							subsetInputStream.close();
					}
				}
			}

			// Replaces the completion listener so that the end of the audio leads to
			// onMediaPlayComplete.
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					if (mAudioPlayHandler != null)
						mAudioPlayHandler.postDelayed(mAudioPlayRunnable, 1);
				}
			});

			mIsPlaying = true;
			// With no start offset, the player is moved to nowPos before it starts, which resumes
			// audio where the last segment stopped.
			if (mPlayStartOffset == 0) {
				mPlayer.seekTo(nowPos);
			}
			mPlayer.start();
			StartRecordTime = System.currentTimeMillis();
			updateDisplay();

		} catch (Exception e) {
			// A playback failure ends in the final alert, whose OK button deletes the segments and
			// finishes the activity.
			showFinalAlert(e, R.string.play_error);
			return;
		}
	}

	/**
	 * A non-null exception selects the failure title and sets RESULT_CANCELED; every caller in
	 * this class passes one. The non-cancelable dialog's only button releases the camera, deletes
	 * the segments and finishes.
	 */
	private void showFinalAlert(Exception e, CharSequence message) {
		CharSequence title;
		if (e != null) {
			if (Consts.IS_DEBUG) {
				Log.e("Ringdroid", "Error: " + message);
				Log.e("Ringdroid", getStackTrace(e));
			}
			title = getResources().getText(R.string.alert_title_failure);
			setResult(RESULT_CANCELED, new Intent());
		} else {
			if (Consts.IS_DEBUG)
				Log.i("Ringdroid", "Success: " + message);
			title = getResources().getText(R.string.alert_title_success);
		}

		new AlertDialog.Builder(CreateWelnerioActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								if (mRecManager != null)
									mRecManager.onPause();

								if (mAudioPlayHandler != null)
									mAudioPlayHandler.removeCallbacks(mAudioPlayRunnable);
								for (int i = 0; i < arrListVideoPath.size(); i++) {

									File myVideoFile = new File(arrListVideoPath.get(i));
									if ((myVideoFile != null) && (myVideoFile.exists())) {
										myVideoFile.delete();
									}
								}
								finish();
							}
						}).setCancelable(false).show();
	}

	private void showFinalAlert(Exception e, int messageResourceId) {
		showFinalAlert(e, getResources().getText(messageResourceId));
	}

	/**
	 * Prints the stack trace into memory and returns it as text for the debug log.
	 */
	private String getStackTrace(Exception e) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(stream, true);
		e.printStackTrace(writer);
		return stream.toString();
	}
}
