package com.welnerio.ui;

import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Base for screens with a YouTube player: the screen listens for the player's initialisation, and
 * a failed one is reported to the user. Subclasses give the player they initialise.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		Log.e("YouTubePlayer", "Initialisation failed: " + errorReason);
		Toast.makeText(this, "The video player could not start (" + errorReason + ")", Toast.LENGTH_LONG).show();
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
