/*
 * Renders a recorded clip, a chosen sound and a logo watermark into one square video by running an
 * ffmpeg command through the native loader, then loops the result on screen and lets the user redo
 * it or go on to sharing. onCreate reads the intent extras, writes a rotated copy of the logo,
 * installs and checks the license file, and 500 ms later calls runTranscoding. That method starts
 * a render thread and a thread that polls the native log. The render thread builds the command
 * from camera side, source and the quality preference, runs it, and then either plays the output
 * or reports the failure and closes. Next saves a database row and opens the share screen; Redo,
 * Back and onDestroy stop the native run and delete the back-camera logo copy. Each failure is
 * appended to mReportBlackScreen, and the whole text is sent to BlackScreeAnalyticsService.
 */
package com.welnerio.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.netcompss.ffmpeg4android.ProgressCalculator;
import com.netcompss.loader.LoadJNI;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.camera.CameraHelper;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.WelneRioModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.BlackScreeAnalyticsService;
import com.welnerio.service.CreateVelfieStatusService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.AlarmAlertWakeLock;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.Helper;
import com.welnerio.utils.ProgressWheel;
import com.velfie.Consts;
import com.velfie.MyApp;
import com.velfie.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Receives CommonAsyncTask results through onTaskCompleted, which handles request id 19, the id
 * that velfiecreated passes when it starts its task.
 */
public class RenderWelnerioActivity extends FragmentActivity implements CommonAsyncTask.onAsynctaskCompletedListener<String> {

	/**
	 * Serves as the log tag and also as the analytics screen name set in onStart.
	 */
	private final static String TAG = RenderWelnerioActivity.class.getSimpleName();

	/**
	 * Stays null until runTranscodingUsingLoader creates a new loader for each render, which is
	 * why every exit path checks it before calling fexit and fExit.
	 */
	LoadJNI vk;
	VideoView PlayVideoView;
	/**
	 * Filled by one of twelve branches chosen by camera side, "isFrom" and video_quality_high. If
	 * the preference holds a value other than 0, 1 or 2, no branch assigns it and it keeps its
	 * previous value, which is null on the first run.
	 */
	String[] complexCommand1;
	Button finishButton;
	TextView tvshare;

	String inputaudioFilename = "";
	/**
	 * Starts as the recorded input clip from the "videofile" extra. After vk.run it is replaced by
	 * the output path, so Redo, share and playback all act on the rendered file.
	 */
	String inputvideofilename = "";
	String inputwatermarkimagename = "";
	/**
	 * Folder that the native log is copied into after each run.
	 */
	String demoVideoFolder = "";
	String demoVideoPath = "";

	/**
	 * Native ffmpeg log. It is deleted before each run, polled by ProgressCalculator while the
	 * render runs, and then read for the status line and for failure reports.
	 */
	String vkLogPath = "";
	/**
	 * Message codes for the handler. The render thread sends FINISHED_TRANSCODING_MSG;
	 * STOP_TRANSCODING_MSG also makes the handler call fExit before it reports.
	 */
	private final int STOP_TRANSCODING_MSG = -1;
	private final int FINISHED_TRANSCODING_MSG = 0;
	// Set when runTranscodingUsingLoader has returned; the progress watcher polls until then.
	volatile boolean transcodingEnded = false;
	/**
	 * License and log folder, passed to vk.run and to fexit.
	 */
	String workFolder = "";
	/**
	 * Set to true on entry to gotoshare and reset only after the share screen has been started, so
	 * the check inside gotoshare is always true.
	 */
	boolean sharebtnclicked = false;
	private Button redoButton;
	private Button nextButton;
	ProgressWheel progressBar1;
	private RelativeLayout rlProgressBar;

	/**
	 * Taken from the "logoURL" extra. An empty value skips all watermark preparation in onCreate
	 * and all logo deletion on exit.
	 */
	String ImageLogoPath = "";

	private Dialog dialog;
	private CommonAsyncTask velfieCreatedTask;

	/**
	 * Sent as the analytics value for the Redo and Next clicks.
	 */
	private String soundTitle = "";

	String watermark_dimension = "";

	/**
	 * Grows for the life of the activity and is never cleared. Each report sends the whole text,
	 * so later reports repeat every earlier entry.
	 */
	StringBuilder mReportBlackScreen = new StringBuilder();
	private String screenName = "RenderWelnerioScreen", email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Helper mHelper = new Helper(this);
		// Starts the crash report tracker before any other setup runs.
		mHelper.startCrashReportTracker();
		// Keeps the CPU awake while ffmpeg renders. The lock is released in onDestroy, and the
		// window flags keep the screen on and above the keyguard for the same span.
		AlarmAlertWakeLock.acquireCpuWakeLock(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_render_welnerio);

		email = Preferences.getPreference(RenderWelnerioActivity.this, "user_email");

		// Without extras, the four fields keep their empty-string defaults.
		if (getIntent().getExtras() != null) {
			inputaudioFilename = getIntent().getStringExtra("audiofile");
			inputvideofilename = getIntent().getStringExtra("videofile");
			ImageLogoPath = getIntent().getStringExtra("logoURL");
			soundTitle = getIntent().getStringExtra("soundTitle");

		}

		rlProgressBar = (RelativeLayout) findViewById(R.id.create_velfie_progress);
		progressBar1 = (ProgressWheel) findViewById(R.id.progressBar1);
		rlProgressBar.setVisibility(View.VISIBLE);

		// String concatenation on Consts.SDCARD_DIR gives its path plus a trailing slash.
		demoVideoFolder = Consts.SDCARD_DIR + "/";
		try {
			// If the "logoURL" extra is absent, ImageLogoPath is null and equals throws here. The
			// catch below then reports the file paths.
			if (!ImageLogoPath.equals("")) {
				String filename = CommonUtils.getFileNameFromFilePath(ImageLogoPath);
				// Expected location of the cached logo: the logo folder plus the file name taken
				// from the logo path.
				inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR + "/" + filename;

				File mFile = new File(inputwatermarkimagename);
				// If the cached logo is missing, welnerio.png in the same folder is rotated instead.
				if (!mFile.exists()) {
					CommonUtils.copyAssetToFolderIfNeeded(this, "welnerio.png", Consts.IMAGE_LOGO_SDCARD_DIR.getPath());
					inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR.getAbsolutePath() + "/welnerio.png";
				}

				// A missing "isfrontCamera" extra counts as front camera.
				if (!getIntent().getBooleanExtra("isfrontCamera", true)) {
					// if back camera clicked
					watermark_dimension = "main_w-overlay_w:0";
					// On the two listed device models only the output name changes, to a
					// "nex6_180.png" suffix. The rotate call and its arguments match the default
					// branch.
					if (Build.MODEL.contains("Nexus 6") || Build.MODEL.contains("XT1022")) {
						String filepath = CommonUtils.getFileNameFromFilePathWithoutExtension(ImageLogoPath);
						CommonUtils.RotateImageCopyFile(270, inputwatermarkimagename, 480, 480, filepath + "nex6_180.png");
						// From here on the watermark input is the rotated copy in the logo folder,
						// not the cached logo.
						inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR + "/" + filepath + "nex6_180.png";
					} else {
						// rotate bitmap and copy file;
						String BackCamFile = CommonUtils.getFileNameFromFilePathWithoutExtension(ImageLogoPath);
						CommonUtils.RotateImageCopyFile(270, inputwatermarkimagename, 480, 480, BackCamFile + "_180_default_logo.png");
						inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR + "/" + BackCamFile + "_180_default_logo.png";
					}
				} else {
					// Front camera: the same rotation by 270 and the same size arguments as the
					// back branch, written under front-specific file names.
					watermark_dimension = "0:0";
					if (Build.MODEL.contains("Nexus 6") || Build.MODEL.contains("XT1022")) {
						String filepath = CommonUtils.getFileNameFromFilePathWithoutExtension(ImageLogoPath);
						CommonUtils.RotateImageCopyFile(270, inputwatermarkimagename, 480, 480, filepath + "nex6.png");
						inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR + "/" + filepath + "nex6.png";
					} else {
						// rotate bitmap and copy file;
						String BackCamFile = CommonUtils.getFileNameFromFilePathWithoutExtension(ImageLogoPath);
						CommonUtils.RotateImageCopyFile(270, inputwatermarkimagename, 480, 480, BackCamFile + "front_default_logo.png");
						inputwatermarkimagename = Consts.IMAGE_LOGO_SDCARD_DIR + "/" + BackCamFile + "front_default_logo.png";
					}

				}

			}

		} catch (Exception e) {
			// Any failure in the logo setup is reported with all three input paths. The render
			// still runs afterwards with whatever watermark path was set before the failure.
			e.printStackTrace();

			mReportBlackScreen.append("FilesPath --> Video File : " + inputvideofilename + " Audio File : " + inputaudioFilename + " Watermark file : " + inputwatermarkimagename);
			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);

		}

		nextButton = (Button) findViewById(R.id.nextButton);
		redoButton = (Button) findViewById(R.id.redoButton);

		// Redo is enabled after vk.run returns and Next by the handler, so neither can be used
		// during a render.
		nextButton.setEnabled(false);
		redoButton.setEnabled(false);
		PlayVideoView = (VideoView) findViewById(R.id.PlayVideoView);
		PlayVideoView.setVisibility(View.GONE);

		// FFMPEG COMMAND STARTS HERE

		workFolder = Consts.SDCARD_DIR.getAbsolutePath() + "/";
		if (Consts.IS_DEBUG)
			Log.i(TAG, "workFolder (license and logs location) path: " + workFolder);

		vkLogPath = workFolder + "vk.log";
		if (Consts.IS_DEBUG)
			Log.i(TAG, "vk log (native log) path: " + vkLogPath);

		// The license must be copied into workFolder before isLicenseValid checks that folder.
		CommonUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);

		// The return code is only logged; the render goes ahead whatever it is.
		int rc = CommonUtils.isLicenseValid(getApplicationContext(), workFolder);
		if (Consts.IS_DEBUG)
			Log.i(TAG, "License check RC: " + rc);

		// Posts runTranscoding on the main looper 500 ms after onCreate. runTranscoding then moves
		// the render onto background threads.
		new Handler().postDelayed(new Runnable() {

			// Using handler with postDelayed called runnable run method

			@Override
			public void run() {

				runTranscoding();

			}// run()
		},

				500);

		redoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Records the sound title under the ClickRedo event before the activity is torn
				// down.
				ArrayList<AnalyticsApp42Model> list = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model model = new AnalyticsApp42Model();
				model.setKey("ClickRedoSoundTitle");
				model.setValue(soundTitle);
				list.add(model);
				CommonUtils.analyticsApp42(list, "ClickRedo", screenName, email, RenderWelnerioActivity.this);

				RenderWelnerioActivity.this.createvelfeeagain();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// gotoshare runs first and calls finish, but the rest of this click handler still
				// runs. It needs the "soundid" extra: a missing one throws at trim after the share
				// screen has already been started.
				RenderWelnerioActivity.this.gotoshare();
				ArrayList<AnalyticsApp42Model> list = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model model = new AnalyticsApp42Model();
				model.setKey("ClickNextSoundTitle");
				model.setValue(soundTitle);
				list.add(model);
				CommonUtils.analyticsApp42(list, "ClickNext", screenName, email, RenderWelnerioActivity.this);

				// Sends a "create" status for this sound id to CreateVelfieStatusService.
				Intent velfieCreatedLog = new Intent(RenderWelnerioActivity.this, CreateVelfieStatusService.class);
				velfieCreatedLog.putExtra("SoundID", RenderWelnerioActivity.this.getIntent().getExtras().getString("soundid").trim());
				velfieCreatedLog.putExtra("type", "create");
				velfieCreatedLog.putExtra("appType", "");

				RenderWelnerioActivity.this.startService(velfieCreatedLog);

			}
		});
		// Records the "Velfie Created" screen as soon as the activity is created, before any
		// render result is known.
		Intent intentAnalytics = new Intent(RenderWelnerioActivity.this, VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Velfie Created");
		startService(intentAnalytics);

	}

	/**
	 * With a network connection, shows a blocking dialog and posts the new video's details as
	 * request 19; onTaskCompleted dismisses the dialog. Without a connection it only shows a
	 * toast.
	 */
	private void velfiecreated() {
		if (CommonUtils.isNetworkAvailable(RenderWelnerioActivity.this)) {

			dialog = new Dialog(RenderWelnerioActivity.this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();

			// Non-cancelable so the user cannot leave before the response arrives and the dialog
			// is dismissed.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			velfieCreatedTask = new CommonAsyncTask(this, RenderWelnerioActivity.this, "key", 19);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("user_id", Preferences.getPreference(getApplicationContext(), "user_id"));
			mParams.put("soundRelationId", getIntent().getExtras().getString("soundid").trim());
			mParams.put("Type", "create");
			mParams.put("App_type", "");
			// Location is sent as "latitude;longitude" from the stored preferences.
			mParams.put("Location", Preferences.getPreference(this, "current_latitude") + ";" + Preferences.getPreference(this, "current_longitude"));

			// Runs as a POST; the response comes back through onTaskCompleted with id 19.
			velfieCreatedTask.execute("https://api.sample.example/rest/v9/api/addVideo/", mParams, "POST");
		} else {
			Toast.makeText(RenderWelnerioActivity.this, RenderWelnerioActivity.this.getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * For request 19, the result is parsed only to check that it is JSON. A non-JSON or null
	 * result skips gotoshare, but the finally block still dismisses the dialog.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {
		switch (Request_id) {
		case 19:
			try {

				new JSONObject(result);
				if (Consts.IS_DEBUG)
					Log.e("create result", result);
				gotoshare();
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			break;
		}

	}

	/**
	 * Makes the frame square by setting its height to the screen width: on a 1080-pixel-wide
	 * display the height becomes 1080. The frame must sit in a LinearLayout, or the cast of its
	 * layout params throws.
	 */
	private void changePreviewOverlayHeight(FrameLayout frameLayout) {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
		layoutParams.height = width;
		frameLayout.setLayoutParams(layoutParams);
	}

	/**
	 * Stops any native run, deletes the current clip, and reopens CreateWelnerioActivity with the
	 * same extras. After a render, inputvideofilename holds the output path, so the output is the
	 * file deleted.
	 */
	public void createvelfeeagain() {
		try {

			if (vk != null) {
				vk.fexit(workFolder);
				vk.fExit(RenderWelnerioActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mReportBlackScreen.append("Createvelfeeagain : render exit" + "\n" + Log.getStackTraceString(e));

			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}

		if (new File(inputvideofilename).exists()) {
			new File(inputvideofilename).delete();
		}

		// Only the back-camera logo copy is deleted. The front-camera copy stays in the logo
		// folder.
		if (!ImageLogoPath.equals("")) {
			if (!getIntent().getBooleanExtra("isfrontCamera", true)) {
				if (new File(inputwatermarkimagename).exists()) {
					new File(inputwatermarkimagename).delete();
				}
			}
		}

		// finish only marks this activity to close; the new one is still started below.
		finish();
		Intent mIntent = new Intent(RenderWelnerioActivity.this, CreateWelnerioActivity.class);

		if (getIntent().getExtras() != null) {
			mIntent.putExtras(getIntent().getExtras());
		}
		// CLEAR_TOP with SINGLE_TOP brings an existing CreateWelnerioActivity to the front with the
		// same extras, instead of stacking a new one.
		mIntent.addFlags(

		Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mIntent);
	}

	/**
	 * Sends an event labelled with the app name for this screen and flushes queued hits right
	 * away.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Get tracker.

		Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);

		// Set screen name.

		t.setScreenName(TAG);

		// Send an event.

		t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.app_name)).setAction(getString(R.string.app_name)).setLabel(getString(R.string.app_name)).build());

		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Flushes any hits queued while the screen was visible.
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}

	/**
	 * Saves the clip as an unsynced database row, then opens ShareWelnerioActivity with the
	 * original extras plus the share fields, and closes this screen. Any failure, such as missing
	 * extras or a non-numeric sound id, is only reported, and the activity stays open.
	 */
	public void gotoshare() {

		sharebtnclicked = true;

		try {
			if (sharebtnclicked) {

				MyWelnerioDatabase myWelnerioDatabase = new MyWelnerioDatabase(this);
				WelneRioModel mWelneRioModel = new WelneRioModel();
				mWelneRioModel.setLocalPath(inputvideofilename);
				// An empty or missing "soundid" is stored as 0. "42" becomes 42L, and a
				// non-numeric value throws NumberFormatException, which the catch below reports.
				if (getIntent().getExtras().getString("soundid") != null && !getIntent().getExtras().getString("soundid").equals("")) {
					mWelneRioModel.setSoundId(Long.valueOf(getIntent().getExtras().getString("soundid")));
				} else {
					mWelneRioModel.setSoundId(0L);
				}
				mWelneRioModel.setSoundName(getIntent().getExtras().getString("soundfile"));
				mWelneRioModel.setSoundTitle(getIntent().getExtras().getString("soundTitle"));
				mWelneRioModel.setSoundUploadedBy(getIntent().getExtras().getString("uploaded"));
				mWelneRioModel.setTags(getIntent().getExtras().getString("tags"));
				// The timestamp is stored as a string and parsed back into a long for the
				// "timestamp" extra below.
				mWelneRioModel.setTimeStamp(System.currentTimeMillis() + "");
				// 0 marks the row as not yet sent to the server.
				mWelneRioModel.setSyncToServer(0);
				myWelnerioDatabase.createValfee(mWelneRioModel);

				// Copies every original extra so the share screen also receives the sound fields;
				// this needs getExtras to be non-null.
				Bundle bundle = new Bundle(getIntent().getExtras());
				bundle.putLong("soundID", mWelneRioModel.getSoundId());
				bundle.putString("title", "Share Welnerio");
				bundle.putString("feature", mWelneRioModel.getTags());
				bundle.putString("videopath", inputvideofilename);
				bundle.putLong("timestamp", Long.parseLong(mWelneRioModel.getTimeStamp()));

				Intent mIntent = new Intent(RenderWelnerioActivity.this, ShareWelnerioActivity.class);
				// Tells the share screen that it was opened from the render screen.
				mIntent.putExtra("isRender", true);
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				this.finish();

				sharebtnclicked = false;

			}
		} catch (Exception e) {
			mReportBlackScreen.append("gotoshare : " + "\n" + Log.getStackTraceString(e));
			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}
	}

	/**
	 * super.onBackPressed finishes the activity first, then the native run is stopped and the
	 * back-camera logo copy is deleted. The clip itself is not deleted here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		try {
			if (vk != null) {
				vk.fexit(workFolder);
				vk.fExit(RenderWelnerioActivity.this);
			}

			if (!ImageLogoPath.equals("")) {
				if (!getIntent().getBooleanExtra("isfrontCamera", true)) {
					if (new File(inputwatermarkimagename).exists()) {
						new File(inputwatermarkimagename).delete();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			mReportBlackScreen.append("onBackPressed : render exit" + "\n" + Log.getStackTraceString(e));

			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}

	}

	/**
	 * Releases the wake lock taken in onCreate and repeats the back-press cleanup. After a back
	 * press the cleanup runs twice; the exists check makes the second delete a no-op.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		AlarmAlertWakeLock.releaseCpuLock();

		try {
			if (vk != null) {
				vk.fexit(workFolder);
				vk.fExit(RenderWelnerioActivity.this);
			}

			if (!ImageLogoPath.equals("")) {
				if (!getIntent().getBooleanExtra("isfrontCamera", true)) {
					if (new File(inputwatermarkimagename).exists()) {
						new File(inputwatermarkimagename).delete();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			mReportBlackScreen.append("onDestroy : render exit" + "\n" + Log.getStackTraceString(e));
			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}

	}

	/**
	 * Shows the spinner, disables Next, and starts two threads: one that renders and one that
	 * polls the native log. Only the render thread signals the UI, through the handler.
	 */
	public void runTranscoding() {

		rlProgressBar.setVisibility(View.VISIBLE);
		nextButton.setEnabled(false);

		new Thread() {
			public void run() {
				try {
					runTranscodingUsingLoader();
					// Set before the message is sent, so the progress watcher sees that the render
					// has ended.
					transcodingEnded = true;
					// The handler was created on the main thread with the activity, so
					// handleMessage runs on the UI thread.
					handler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		new Thread() {
			// Reads progress from the same native log that the render thread writes.
			ProgressCalculator pc = new ProgressCalculator(vkLogPath);

			public void run() {
				try {
					int progress = 0;
					while (!transcodingEnded) {
						sleep(300);
						progress = pc.calcProgress();
						// The watcher exits when calcProgress returns exactly 100, or once the
						// render has ended: a failed or stopped one may never reach 100. Any
						// value below 100, including 0, keeps it polling every 300 ms until
						// then. The value is never shown on screen; progressBar1 only spins until
						// the handler hides rlProgressBar.
						if (progress == 0 || progress < 100) {
							continue;
						} else if (progress == 100) {
							break;
						}

					} // while (!transcodingEnded)
					// Resets the calculator once 100 has been reached or the render has ended.
					pc.initCalcParamsForNextInter();
				} // try
				catch (Exception e) {
					e.getStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Wall-clock bounds of the render, used only for the debug timing log.
	 */
	long endTime = 0;
	long startTime = 0;

	/**
	 * Runs on the render thread and blocks until ffmpeg finishes, then posts the UI result with
	 * runOnUiThread.
	 */
	private void runTranscodingUsingLoader() {
		// Removes the previous run's log, so the status check and the progress watcher read only
		// this run.
		CommonUtils.deleteFileUtil(vkLogPath);
		vk = new LoadJNI();
		try {
			startTime = System.currentTimeMillis();
			String outputvideofile = CameraHelper.getOutputMediaFileInExternalStorage(CameraHelper.MEDIA_TYPE_VIDEO).toString();

			// Front-camera command: scale to a height of 480, center-crop to a square, rotate,
			// mirror with hflip, then overlay the watermark scaled to 480x480. For 1280x720 input,
			// scale gives about 853x480, and the crop takes 480x480 from x=(853-480)/2≈186.
			if (getIntent().getBooleanExtra("isfrontCamera", true)) {

				String Rotate = "";
				// Rotation angle in radians as an ffmpeg expression: +90° on the two listed
				// models, -90° on all others.
				if (Build.MODEL.contains("Nexus 6") || Build.MODEL.contains("XT1022")) {
					Rotate = "90*PI/180";
				} else {
					Rotate = "-90*PI/180";
				}

				// Clips from "mysound" get explicit audio settings (48000 bitrate, 2 channels,
				// 22050 Hz) and -shortest in every quality.
				if (getIntent().getExtras().get("isFrom") != null && getIntent().getExtras().getString("isFrom").equals("mysound")) {
					// Quality 1 gives 22 fps at crf 25. -ss before the first -i seeks only the
					// recorded clip. Video comes from the filter's [out] and audio only from the
					// sound file (2:a), and -t limits the output to the "duration" extra.
					if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 1) {
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate="
										+ Rotate
										+ "[dub];[dub]hflip[fliped];[1:v]scale=480:480[watermerk];[fliped][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "22",
								"-crf", "25", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 0) {
						// Quality 0 gives 20 fps at crf 26.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate="
										+ Rotate
										+ "[dub];[dub]hflip[fliped];[1:v]scale=480:480[watermerk];[fliped][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "20",
								"-crf", "26", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 2) {

						// Quality 2 gives 21 fps at crf 28 and switches the video encoder to
						// mpeg4.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate="
										+ Rotate
										+ "[dub];[dub]hflip[fliped];[1:v]scale=480:480[watermerk];[fliped][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-ab", "48000",
								"-ac", "2", "-ar", "22050", "-r", "21", "-crf", "28", "-c:v", "mpeg4", "-shortest", outputvideofile };
					}

				} else {
					// Other front-camera sources use no explicit audio settings; quality 1 gives
					// 22 fps at crf 25 without -shortest.
					if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 1) {
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate="
										+ Rotate
										+ "[dub];[dub]hflip[fliped];[1:v]scale=480:480[watermerk];[fliped][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "22",
								"-crf", "25", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 0) {
						// Quality 0 gives 20 fps at crf 26 without -shortest.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate="
										+ Rotate
										+ "[dub];[dub]hflip[fliped];[1:v]scale=480:480[watermerk];[fliped][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "20",
								"-crf", "26", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 2) {

						// Quality 2 gives 21 fps at crf 28 with mpeg4, and is the only branch here
						// with -shortest.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate="
										+ Rotate
										+ "[dub];[dub]hflip[fliped];[1:v]scale=480:480[watermerk];[fliped][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "21",
								"-crf", "28", "-c:v", "mpeg4", "-shortest", outputvideofile };
					}

				}

			} else {
				// Back-camera commands rotate a fixed +90° on every model and skip hflip.
				// Otherwise the scale, crop and overlay chain is the same.
				if (getIntent().getExtras().get("isFrom") != null && getIntent().getExtras().getString("isFrom").equals("mysound")) {
					if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 1) {
						// Back "mysound", quality 1: 18 fps at crf 28 with audio settings and
						// -shortest.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate=90*PI/180[dub];[1:v]scale=480:480[watermerk];[dub][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "18",
								"-crf", "28", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 0) {
						// Quality 0: 18 fps at crf 30.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate=90*PI/180[dub];[1:v]scale=480:480[watermerk];[dub][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "18",
								"-crf", "30", "-ab", "48000", "-ac", "2", "-ar", "22050", "-shortest", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 2) {

						// Quality 2: 17 fps at crf 29 with the mpeg4 encoder.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate=90*PI/180[dub];[1:v]scale=480:480[watermerk];[dub][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "17",
								"-crf", "29", "-ab", "48000", "-ac", "2", "-ar", "22050", "-c:v", "mpeg4", "-shortest", outputvideofile };
					}

				} else {
					// Other back-camera sources, quality 1: 18 fps at crf 28 with -shortest and no
					// audio settings.
					if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 1) {
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate=90*PI/180[dub];[1:v]scale=480:480[watermerk];[dub][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "18",
								"-crf", "28", "-shortest", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 0) {
						// Quality 0: 18 fps at crf 30 without -shortest.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate=90*PI/180[dub];[1:v]scale=480:480[watermerk];[dub][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "18",
								"-crf", "30", outputvideofile };
					} else if ((Preferences.getPreference_int(RenderWelnerioActivity.this,
							"video_quality_high")) == 2) {

						// Quality 2: 17 fps at crf 29 with mpeg4 and -shortest.
						complexCommand1 = new String[] {
								"ffmpeg",
								"-y",
								"-ss",
								getIntent().getStringExtra("ss").trim(),
								"-i",
								inputvideofilename,
								"-i",
								inputwatermarkimagename,
								"-i",
								inputaudioFilename,
								"-filter_complex",
								"[0:v]scale=-1:480[scaled];[scaled]crop=ih:ih:(iw-ih)/2:0[cropped];[cropped]rotate=90*PI/180[dub];[1:v]scale=480:480[watermerk];[dub][watermerk]overlay[out]",
								"-map", "[out]", "-map", "2:a", "-strict", "-2", "-threads", "5", "-preset", "ultrafast", "-t", getIntent().getStringExtra("duration").trim(), "-r", "17",
								"-crf", "29", "-c:v", "mpeg4", "-shortest", outputvideofile };
					}

				}

			}
			// Any Throwable from the native run is only logged here, so the log copy, the path
			// swap and the status check below still run.
			try {

				vk.run(complexCommand1, workFolder, getApplicationContext());
			} catch (Throwable e) {
				CommonUtils.showLog("inner error: " + e.getStackTrace());
			}

			if (Consts.IS_DEBUG)
				Log.e(TAG, "vk.run finished. " + Arrays.asList(complexCommand1).toString());

			// Keeps a copy of this run's native log in the demo folder.
			CommonUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

			// Swapped even if the run failed. The status check below decides what happens next.
			inputvideofilename = outputvideofile;
			endTime = System.currentTimeMillis();

			// Views may only be changed on the UI thread, so Redo is enabled through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				public void run() {
					NumberFormat formatter = new DecimalFormat("#0.00000");
					if (Consts.IS_DEBUG)
						Log.e(TAG, "Execution time is " + formatter.format((endTime - startTime) / 1000d) + " seconds");
					redoButton.setEnabled(true);
				}
			});

		} catch (Exception e1) {

			// An Exception here, for example from a missing "ss" or "duration" extra, gives only a
			// log line and a toast. Other Throwables are reported in the branch below.
			CommonUtils.showLog("error: " + e1.getStackTrace());
			CommonUtils.showToast(getApplicationContext(), "some error");
		} catch (Throwable e1) {
			e1.getStackTrace();
			mReportBlackScreen.append("runTranscodingUsingLoader : " + Log.getStackTraceString(e1));
			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}

		// Play the result, or report the failure with the native log
		String status = CommonUtils.getReturnCodeFromLog(vkLogPath);

		// Posted before the render thread sends its finished message, so on the main looper this
		// runs before handleMessage.
		runOnUiThread(new Runnable() {
			public void run() {

				// On failure, the native log is attached to the report and the activity closes.
				// The handler still runs afterwards on the closing activity.
				if (status.equals("Transcoding Status: Failed")) {
					Toast.makeText(RenderWelnerioActivity.this, "Please try again !", Toast.LENGTH_SHORT).show();

					File mvkLogPath = new File(vkLogPath);
					StringBuilder textBuilder = new StringBuilder();
					try {
						if (mvkLogPath.exists()) {
							BufferedReader br = new BufferedReader(new FileReader(mvkLogPath));
							String line;
							while ((line = br.readLine()) != null) {
								textBuilder.append(line);
								textBuilder.append('\n');
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!textBuilder.toString().trim().equals("")) {
						mReportBlackScreen.append("\n" + " status " + status + " : " + "\n " + textBuilder.toString().trim());
					}

					Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
					mIntent.putExtra("exception", mReportBlackScreen.toString());
					startService(mIntent);

					finish();

				} else {
					// On success, the report records the output path and whether the file exists,
					// and then playback starts.
					File mVideofile = new File(inputvideofilename);

					mReportBlackScreen.append("\n" + " output video file created " + inputvideofilename + ": Isexist : " + mVideofile.exists() + "  \n ");

					Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
					mIntent.putExtra("exception", mReportBlackScreen.toString());
					startService(mIntent);

					playbackVideo(inputvideofilename);

				}

			}
		});

	}

	/**
	 * Runs once the render thread has finished: it hides the spinner and enables Next even after a
	 * failed run, then reports the full native log.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (Consts.IS_DEBUG)
				Log.e(TAG, "Handler got message");
			rlProgressBar.setVisibility(View.GONE);
			nextButton.setEnabled(true);
			nextButton.setBackgroundColor(getResources().getColor(R.color.greennextbtn));
			// A stop request also ends the native run through fExit before the log is reported.
			if (msg.what == STOP_TRANSCODING_MSG) {
				mReportBlackScreen.append("handleMessage : Got cancel message, calling fexit");

				Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
				mIntent.putExtra("exception", mReportBlackScreen.toString());
				startService(mIntent);

				if (Consts.IS_DEBUG)
					Log.e(TAG, "Got cancel message, calling fexit");
				try {

					vk.fExit(getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Reads the whole log on every finish. After a failure, its text is appended to the
			// report a second time.
			File mvkLogPath = new File(vkLogPath);
			StringBuilder textBuilder = new StringBuilder();
			try {
				if (mvkLogPath.exists()) {
					BufferedReader br = new BufferedReader(new FileReader(mvkLogPath));
					String line;
					while ((line = br.readLine()) != null) {
						textBuilder.append(line);
						textBuilder.append('\n');
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!textBuilder.toString().trim().equals("")) {
				mReportBlackScreen.append("\n" + " Handler got message : " + "\n " + textBuilder.toString().trim());
			}

			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);

		}
	};

	// DEMO PALYBACK

	public int playbackVideo(final String videoFilepath) {
		// Shows the view, enables Redo, and loops the file with playback controls. It always
		// returns 0; setup failures are only reported.
		try {
			PlayVideoView.setVisibility(View.VISIBLE);
			redoButton.setEnabled(true);
			PlayVideoView.setMediaController(new MediaController(RenderWelnerioActivity.this));
			PlayVideoView.setVideoURI(Uri.parse(videoFilepath));
			// Asks for playback before the player is prepared; onPrepared calls start again once
			// it is ready.
			PlayVideoView.start();
			// On a playback error, writes a note to storage, reports the what and extra codes,
			// stops playback and shows a non-cancelable dialog. Returning true marks the error as
			// handled, so VideoView does not show its own error dialog.
			PlayVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					if (Consts.IS_DEBUG)
						Log.d(TAG, "ERROR HERE");
					Helper.writeToSD(RenderWelnerioActivity.this, Helper.getCodeFileName(), "\n\n Final Video File : " + videoFilepath + " isExist : " + (new File(videoFilepath).exists()));

					mReportBlackScreen.append(" onError : Play output video file issue :what " + arg1 + " extra " + arg2);
					Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
					mIntent.putExtra("exception", mReportBlackScreen.toString());
					startService(mIntent);
					PlayVideoView.stopPlayback();

					// The dialog's only button just dismisses the dialog and finishes the
					// activity.
					new AlertDialog.Builder(RenderWelnerioActivity.this).setCancelable(false).setTitle("Error!").setMessage("Whoa! Something's not right here!")
							.setPositiveButton("Tap to Report a Bug", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).show();

					return true;
				}
			});

			PlayVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer arg0) {
					PlayVideoView.start();
					if (Consts.IS_DEBUG)
						Log.d(TAG, "vide prepared here");
					PlayVideoView.setVisibility(View.VISIBLE);

					// measure(0, 0) asks for an unconstrained size, used only for the debug size
					// log.
					PlayVideoView.measure(0, 0);
					if (Consts.IS_DEBUG)
						Log.d(TAG,
								"video size" + PlayVideoView.getMeasuredHeight() + ":"
										+ PlayVideoView.getMeasuredWidth());

				}
			});

			// Restarts playback whenever the video ends, so the preview loops until the user
			// leaves.
			PlayVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					if (Consts.IS_DEBUG)
						Log.d(TAG, "vide play again");
					if (PlayVideoView != null) {
						PlayVideoView.start();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			mReportBlackScreen.append("\n" + " Play output video file issue :" + Log.getStackTraceString(e));
			Intent mIntent = new Intent(RenderWelnerioActivity.this, BlackScreeAnalyticsService.class);
			mIntent.putExtra("exception", mReportBlackScreen.toString());
			startService(mIntent);
		}
		return 0;
	}

}
