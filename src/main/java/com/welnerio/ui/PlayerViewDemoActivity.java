/*
 * Shows a notification dialog layout with an embedded YouTube player. Title and message come from
 * intent extras, the cash-and-title block is hidden, and the close control finishes the activity.
 * Once the player initializes, it cues the video id taken from the content extra.
 */
package com.welnerio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velfie.R;

public class PlayerViewDemoActivity extends YouTubeFailureRecoveryActivity {

	String ExtraTitle = "";
	String ExtraMessage = "";
	String ExtraAlert = "";
	String ExtraContent = "";
	String ExtraPustType = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_notification_youtube_42);
		// Fields keep their empty defaults only when the intent has no extras at all; with extras
		// present, any missing key yields null.
		if (getIntent().getExtras() != null) {
			ExtraMessage = getIntent().getExtras().getString("message");
			ExtraTitle = getIntent().getExtras().getString("title");
			ExtraAlert = getIntent().getExtras().getString("alert");
			ExtraContent = getIntent().getExtras().getString("content");
			ExtraPustType = getIntent().getExtras().getString("pushType");

		}

		final FrameLayout videoFrame = (FrameLayout) findViewById(R.id.video_framLayout);
		videoFrame.setVisibility(View.VISIBLE);
		final RelativeLayout rlCashAndTitle = (RelativeLayout) findViewById(R.id.rl_cash_and_title);
		rlCashAndTitle.setVisibility(View.GONE);
		final TextView hTagline = (TextView) findViewById(R.id.tv_title_notify_title);

		final TextView hText = (TextView) findViewById(R.id.tv_desc_notify_msg);
		hTagline.setText(ExtraTitle);
		hText.setText(ExtraMessage);
		final LinearLayout btnClose = (LinearLayout) findViewById(R.id.ll_submit);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				finish();

			}
		});

		final YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
		// Passes this activity as the initialization listener, so a successful result arrives in
		// onInitializationSuccess.
		youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);

	}

	@Override
	public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player, final boolean wasRestored) {

		// When the player was restored from saved state, cueing is skipped so its existing video
		// is kept; cueVideo loads the video without starting playback.
		if (!wasRestored) {

			player.cueVideo(ExtraContent);

		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Returns the same player view so the base class can reach the provider.
		return (YouTubePlayerView) findViewById(R.id.youtubeplayerview);
	}

}
