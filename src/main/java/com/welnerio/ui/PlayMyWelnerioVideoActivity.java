/*
 * Plays one video, whose path arrives in the launching intent, in a looping VideoView and offers a
 * share button. Tapping it stops playback and opens ShareWelnerioActivity with the path and the
 * feature, soundID and timestamp extras passed through. A RESULT_OK reply to request 101 closes
 * this activity. A static mContext points at the live instance from onCreate until onDestroy.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import com.velfie.Consts;
import com.velfie.R;

public class PlayMyWelnerioVideoActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so other classes can reach the current instance; it is null before onCreate and
	 * after onDestroy.
	 */
	public static Context mContext;

	private final String TAG = getClass().getSimpleName();

	private VideoView PlayVideoView;
	private Button btnCancel;
	private Button btnShare;
	private String strVideoPath = "", feature = "";
	private long soundID, timestamp;
	private SurfaceView surfaceView;
	private DisplayMetrics dm;
	private MediaController mediaController;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_my_welnerio_vedio);
		mContext = this;

		initComponent();

		// Without extras nothing is played and strVideoPath stays empty, which is then what the
		// share button forwards.
		if (getIntent().getExtras() != null) {

			strVideoPath = getIntent().getExtras().getString("videoPath");
			feature = getIntent().getExtras().getString("feature");
			soundID = getIntent().getExtras().getLong("soundID");
			timestamp = getIntent().getExtras().getLong("timestamp");
			playbackVideo(strVideoPath);
		}
	}

	private void initComponent() {
		PlayVideoView = (VideoView) findViewById(R.id.VideoView);
		btnShare = (Button) findViewById(R.id.nextButton);
		btnShare.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	/**
	 * Always returns 0, and any exception raised while setting up the player is printed and
	 * swallowed rather than passed to the caller.
	 */
	public int playbackVideo(final String videoFilepath) {
		try {

			PlayVideoView.setVisibility(View.VISIBLE);
			PlayVideoView.setMediaController(new MediaController(this));
			PlayVideoView.setVideoURI(Uri.parse(videoFilepath));
			// Start is requested here and requested again in onPrepared once the media is ready.
			PlayVideoView.start();
			PlayVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(final MediaPlayer mp, final int what, final int extra) {
					if (Consts.IS_DEBUG)
						Log.d(TAG, "ERROR HERE");
					PlayVideoView.stopPlayback();
					// Returning true marks the error as handled, so the player does not go on to
					// call the completion listener and VideoView shows no error dialog.
					return true;
				}
			});

			PlayVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(final MediaPlayer mp) {
					PlayVideoView.start();
					if (Consts.IS_DEBUG)
						Log.d(TAG, "vide prepared here");
					PlayVideoView.setVisibility(View.VISIBLE);
					// Measuring with UNSPECIFIED specs here only serves the size log below.
					PlayVideoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					if (Consts.IS_DEBUG)
						Log.d(TAG, "video size" + PlayVideoView.getMeasuredHeight() + ":" + PlayVideoView.getMeasuredWidth());
				}
			});
			// Loop the video: restart it whenever playback completes
			PlayVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(final MediaPlayer mp) {
					if (Consts.IS_DEBUG)
						Log.d(TAG, "vide play again");
					if (PlayVideoView != null) {
						PlayVideoView.start();
					}
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public class MyMediaController extends MediaController {

		Context context;

		public MyMediaController(final Context context, final AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
		}

		public MyMediaController(final Context context, final boolean useFastForward) {
			super(context, useFastForward);
			this.context = context;
		}

		public MyMediaController(final Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void show(final int timeout) {
			// Always shows for a fixed 12 seconds, ignoring the requested timeout
			super.show(12000);
		}
	}

	@Override
	public void onClick(final View view) {
		if (view == btnShare) {
			if (PlayVideoView != null) {
				PlayVideoView.stopPlayback();
			}

			final Bundle bundle = new Bundle();
			// The same path is stored under both the shareVideo and videopath keys.
			bundle.putString("shareVideo", strVideoPath);
			bundle.putString("videopath", strVideoPath);

			bundle.putString("title", "Your velfie");

			bundle.putString("feature", feature);
			bundle.putLong("soundID", soundID);
			bundle.putLong("timestamp", timestamp);

			final Intent mIntent = new Intent(this, ShareWelnerioActivity.class);
			mIntent.putExtra("isRender", true);

			mIntent.putExtras(bundle);
			// Request code 101 is the one onActivityResult checks. Only a RESULT_OK reply finishes
			// this activity, and any other result leaves the player open but stopped.
			startActivityForResult(mIntent, 101);

		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 101) {
			if (resultCode == Activity.RESULT_OK) {

				finish();

			}
		}
	}

}
