// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the player isn't available
// here): the activity that holds a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
