/*
 * Shows a promotional video in a full-screen VideoView. onCreate shows the progress wheel and
 * calls getVideoUri, which, when the network is up, shows a modal progress dialog and posts a
 * fixed country parameter through CommonAsyncTask under request id 24. onTaskCompleted reads the
 * JSON reply. When the response code is "200" and isDisplay is "true", it hands the returned video
 * URL to the VideoView, and playback starts only once the player is prepared. The dialog is
 * dismissed after every reply. The close button finishes this screen and opens
 * WelnerioMainActivity.
 */
package com.welnerio.youtube;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.preferences.Preferences;
import com.welnerio.ui.WelnerioMainActivity;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ProgressWheel;
import com.velfie.Consts;
import com.velfie.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class PromoVideoPlayerActivity extends Activity implements View.OnClickListener,CommonAsyncTask.onAsynctaskCompletedListener<String> { 
	
	private final String TAG = this.getClass().getSimpleName();
	private Dialog dialog;
	
	private ImageView ivCloseButton ; 
	
	private VideoView videoview;
	private String youtubeVideoURL	= "0NcRtNkf18A";
	
	private ProgressWheel progressBar;

	/**
	 * Kept in a field so the running request stays reachable from the activity; its result comes
	 * back through onTaskCompleted.
	 */
	private CommonAsyncTask videoUriTask;
	private String VideoURL;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
       setContentView(R.layout.youtube_player); 
        
		
		ivCloseButton 	= 	(ImageView)	findViewById(R.id.iv_display_close);
		ivCloseButton.setOnClickListener(this);
		
		videoview 	= 	(VideoView)	findViewById(R.id.youtubeplayerview);
		progressBar 	= (ProgressWheel) findViewById(R.id.progressBar_promo_video);
		progressBar.setVisibility(View.VISIBLE);
	
		getVideoUri();
		
		// The flag is written on every creation, before any reply arrives and even when no request
		// was sent.
		Preferences.setPreference(this, "isFirstTimePromoYoutubeVideo", true);
	}
private void getVideoUri() {
		
    	// When offline, only a toast is shown: no dialog appears, no video is set, and the
    	// progress wheel stays visible.
    	if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
    		dialog	= new Dialog(this,R.style.TransparentProgressDialog);
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialog.setContentView(R.layout.custom_progress_dialog);
        	dialog.show();
        	// The dialog cannot be closed by back or by an outside touch, so it goes away only
        	// through the dismissal in onTaskCompleted.
        	dialog.setCancelable(false);
        	dialog.setCanceledOnTouchOutside(false);
        	
    		// The id 24 given here is the value that onTaskCompleted switches on, so both must
    		// change together.
    		videoUriTask	= new CommonAsyncTask(getApplicationContext(), this, "key", 24);
    		
    		LinkedHashMap<String, String> mParams	= new	LinkedHashMap<String, String>();
    		mParams.put("CountryName", "India");
    		videoUriTask.execute("http://app.example/rest/v9/api/countryVideolist", mParams, "POST");
    	}else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}
  

	@Override
	public void onTaskCompleted(String result, int Request_id) {
		// The finally block dismisses the dialog for every request id, and also when parsing
		// throws.
		try {
			switch (Request_id) {
			case 24:
             try {
				JSONObject mainJson	= new	JSONObject(result);
				
			
				if (!result.equals("") && !result.equals(null)) {
					System.out.println("result = "+result);
					// Both checks compare strings. If either fails, nothing is set on the
					// VideoView, and the progress wheel stays visible.
					if (mainJson.getJSONObject("response").getString("code").equals("200")) {
						if (mainJson.getJSONObject("response").getString("isDisplay").equals("true")) {
							String video_url=mainJson.getJSONObject("response").getString("video");
							Uri video = Uri.parse(video_url);
							videoview.setVideoURI(video); 
							videoview.requestFocus(); 
							// Starting is deferred to onPrepared, so the wheel stays visible while
							// the stream buffers, and start is never called on an unprepared
							// player.
							videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							    @Override
							    public void onPrepared(MediaPlayer mp) {
							    	progressBar.setVisibility(View.GONE);
							        videoview.start();
							    }
							});
							if(Consts.IS_DEBUG){
								System.out.println("URL= "+video_url);
							}
						}
						
					}
				} 
			} catch (Exception e) {
				// JSON or playback setup errors are only printed, and the finally block still
				// dismisses the dialog.
				e.printStackTrace();
			}
				break;
			default:
				break;
			}
		} finally {
			if (dialog != null &&  dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}


	@Override
	public void onClick(View v) {
		
		
		// Only the close image is handled; this screen is finished and the main activity is
		// started in its place.
		if (v == ivCloseButton) {
			PromoVideoPlayerActivity.this.finish();
			startActivity(new Intent(this, WelnerioMainActivity.class));
		}
	}

	
	
}
