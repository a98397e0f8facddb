/*
 * Collects up to three tags for a recorded or picked sound, suggests tags from the server as the
 * user types, and then either uploads the sound as a multipart POST or, with no network, saves it
 * to the local sound database. Each edit in any tag field calls getTags, whose reply arrives in
 * onTaskCompleted and rebuilds the shared adapter that the fields attach. The done button logs the
 * tags to analytics and then starts Upload or saves locally. Both the upload's success path and
 * the offline path store a SoundModel built from AddLanguage's static title, lyrics and language,
 * then finish with a result for the caller.
 */
package com.welnerio.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ProgressWheel;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.MyApp;
import com.velfie.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects three tags for a new sound, then uploads the sound
 * or stores it locally when offline.
 *
 */
public class AddThreeTag extends FragmentActivity implements
		View.OnClickListener,
		CommonAsyncTask.onAsynctaskCompletedListener<String> {

	/**
	 * Also sent as the tracker's screen name in onStart.
	 */
	private static final String TAG = AddThreeTag.class.getSimpleName();
	private ImageView img_back;
	private EditText edt_tag1, edt_tag2, edt_tag3;
	private RelativeLayout rl_done;
	/**
	 * Holds only the latest suggestion request; each call to getTags overwrites it, and the done
	 * handler cancels just this one before uploading.
	 */
	private CommonAsyncTask getTagsAsyncTask;
	private LinearLayout linearLayout1;
	private Dialog dialog;
	private AutoCompleteTextView tv_tag1, tv_tag2, tv_tag3;
	ProgressWheel progressWheel;
	/**
	 * Backing list for every adapter built in onTaskCompleted; it is cleared and refilled by each
	 * suggestion reply.
	 */
	ArrayList<String> arrayTags = new ArrayList<String>();
	ContentBody cbFile, cbFile1;
	String tag = "", selectedtag;
	int t = 0;
	private CharSequence charseque;
	/**
	 * Rebuilt in onTaskCompleted and attached by whichever field's watcher fires next, so a field
	 * shows the suggestions of the last completed request; it is null until the first reply with
	 * code 200 arrives.
	 */
	ArrayAdapter<String> adapter;
	char lastindexitem;
	private String last = "";
	File file = null;
	/**
	 * Path from the soundfilename extra, used as the sound file whenever AudioEditActivity.outPath
	 * is null or empty.
	 */
	String SoundFilePath = "";
	private String screenName = "AddSound";
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addthreetag);

		// Read once here and passed with each analytics event sent from the done handler.
		email = Preferences.getPreference(AddThreeTag.this,
				"user_email");
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().get("soundfilename") != null) {
			SoundFilePath = getIntent().getExtras().getString("soundfilename");
		}

		img_back = (ImageView) findViewById(R.id.img_back);

		tv_tag1 = (AutoCompleteTextView) findViewById(R.id.autoComplete1);
		tv_tag2 = (AutoCompleteTextView) findViewById(R.id.autoComplete2);
		tv_tag3 = (AutoCompleteTextView) findViewById(R.id.autoComplete3);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar_add_tag);
		rl_done = (RelativeLayout) findViewById(R.id.rl_done);
		linearLayout1=(LinearLayout) findViewById(R.id.linearLayout1);

		img_back.setOnClickListener(this);
		rl_done.setOnClickListener(this);
		linearLayout1.setOnClickListener(this);

		// The three watchers differ only in their field and log label; every edit, deletions
		// included, starts a new network lookup with the field's full text.
		tv_tag1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Next call will make network call to autocomplete tags
				getTags(AddThreeTag.this, s.toString());

				// adapter will be updated in onTaskCompleted method

				// Setting adapter so that arrayTags will be shown to user
				tv_tag1.setAdapter(adapter);
				
				if (Consts.IS_DEBUG) {
					Log.i("string tag 1", s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tv_tag2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Next call will make network call to autocomplete tags
				getTags(AddThreeTag.this, s.toString());

				// adapter will be updated in onTaskCompleted method

				// Setting adapter so that arrayTags will be shown to user
				tv_tag2.setAdapter(adapter);
				
				if (Consts.IS_DEBUG) {
					Log.i("string tag 2", s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		tv_tag3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Next call will make network call to autocomplete tags
				getTags(AddThreeTag.this, s.toString());

				// adapter will be updated in onTaskCompleted method

				// Setting adapter so that arrayTags will be shown to user
				tv_tag3.setAdapter(adapter);
				
				if (Consts.IS_DEBUG) {
					Log.i("string tag 3", s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Reports the screen to VelfieAnalyticsService under the name Add Sound Tag, separately
		// from the Google Analytics tracking in onStart.
		Intent intentAnalytics = new Intent(this, VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Add Sound Tag");
		startService(intentAnalytics);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((MyApp) getApplication())
				.getTracker(MyApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(TAG);
		// Send an event.
		t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.app_name))
				.setAction(getString(R.string.app_name))
				.setLabel(getString(R.string.app_name)).build());

		// Pushes hits queued on the device now instead of waiting for the next automatic dispatch.
		GoogleAnalytics.getInstance(getApplicationContext())
				.dispatchLocalHits();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dispatch pending analytics hits
		GoogleAnalytics.getInstance(getApplicationContext())
				.dispatchLocalHits();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Tapping linearLayout1 closes the screen just like the back image, without saving
		// anything.
		case R.id.linearLayout1:
			finish();
			break;
		
		case R.id.img_back:
			finish();
			break;

		case R.id.rl_done:
			// Only the first field must be non-blank; tags 2 and 3 are sent as typed, so rock with
			// two empty fields is joined as rock,,.
			if (tv_tag1.getText().toString().trim().equals("")) {
				tv_tag1.setError("Please Add three tags");
			} else {
				tv_tag1.setError(null);
				// Consts.ADD_SOUND chooses the analytics key and event: recordSound in any case
				// gives RecordSoundTags under RecordSound, anything else gives UploadSoundTags
				// under UploadSound; the value is the tags joined by commas, e.g. rock,pop,jazz.
				if (Consts.ADD_SOUND
						.equalsIgnoreCase("recordSound")) {

					ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model app42Model1 = new AnalyticsApp42Model();
					app42Model1.setKey("RecordSoundTags");
					app42Model1.setValue(tv_tag1.getText().toString() + "," +tv_tag2.getText()+","+tv_tag3.getText());
					app42List.add(app42Model1);
					CommonUtils.analyticsApp42(app42List, "RecordSound",
							screenName, email, AddThreeTag.this);
				} else {
					ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model app42Model1 = new AnalyticsApp42Model();
					app42Model1.setKey("UploadSoundTags");
					app42Model1.setValue(tv_tag1.getText().toString() + "," +tv_tag2.getText()+","+tv_tag3.getText());
					app42List.add(app42Model1);
					CommonUtils.analyticsApp42(app42List, "UploadSound",
							screenName, email, AddThreeTag.this);

				}

				if (CommonUtils.isNetworkAvailable(AddThreeTag.this)) {
					// No suggestion was asked for when every tag was typed offline.
					if (getTagsAsyncTask != null)
						getTagsAsyncTask.cancel(true);
					// Upload shows a blocking dialog and finishes this activity only when the
					// server replies with code 200.
					new Upload().execute();
				} else {
					new ToastUtils(getApplicationContext())
							.showToast(getResources().getString(
									R.string.internet_alert));
					// The offline row carries the same fields as the one written after a
					// successful upload, except the sync flag.
					MySoundDatabase mySoundDatabase = new MySoundDatabase(
							AddThreeTag.this);

					SoundModel model = new SoundModel();
					// The edited file from AudioEditActivity takes priority over the extra's path;
					// outPath is static, so it is reset right after use to keep a later sound from
					// picking up this edit.
					if (AudioEditActivity.outPath == null
							|| AudioEditActivity.outPath.equals("")) {
						model.setLocalPath(SoundFilePath);

					} else {
						model.setLocalPath(AudioEditActivity.outPath);
					}
					AudioEditActivity.outPath = null;
					model.setSoundName(AddLanguage.soundtitle);
					model.setSoundLyrics(AddLanguage.soundlyrics);
					model.setLanguage(AddLanguage.language);
					model.setTags(tv_tag1.getText().toString()+ "," +tv_tag2.getText()+","+tv_tag3.getText());
					
					model.setAddedBy(Preferences.getPreference(
							AddThreeTag.this, "user_name"));

					// AddedDate is Date.toString text and TimeStamp is epoch milliseconds, both
					// stored as strings.
					model.setAddedDate("" + new Date());
					model.setTimeStamp("" + System.currentTimeMillis());
					model.setIsMySound("1");
					// 0 here against 1 on the upload path marks a row the server has not received.
					model.setSyncMySoundToServer(0);
					mySoundDatabase.createSound(model, true);

					// Returns RESULT_OK with position 3, the same result the upload path gives.
					Intent mIntent = new Intent();
					mIntent.putExtra("position", 3);
					setResult(RESULT_OK, mIntent);
					finish();
				}

			}

			break;

		default:
			break;
		}
	}

	/**
	 * Starts one suggestion request per call; request id 3 is how onTaskCompleted recognises the
	 * reply. The wheel shown here is hidden only when a reply with code 200 is parsed, and offline
	 * every edit shows the internet toast instead.
	 */
	public void getTags(Context mContext, String edittedtag) {

		if (CommonUtils.isNetworkAvailable(mContext)) {
			progressWheel.setVisibility(View.VISIBLE);
			getTagsAsyncTask = new CommonAsyncTask(mContext, this, "key",
					3);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			// Sends userId and the field's current text, e.g. tagText ro while rock is being
			// typed.
			mParams.put("userId",
					Preferences.getPreference(mContext, "user_id"));
			mParams.put("tagText", edittedtag);
			getTagsAsyncTask
					.execute("http://c.tagsound.example/rest/v9/api/getTags/",
							mParams, "POST");
		} else {
			new ToastUtils(mContext).showToast(getResources()
					.getString(R.string.internet_alert));
		}
	}

	@Override
	public void onTaskCompleted(String result, int Request_id) {
		try {
			// Only replies with id 3 are handled; any other id is ignored.
			if (Request_id == 3) {
				if (!arrayTags.equals(null)) {
					// The list is emptied before parsing, so a reply that fails or lacks code 200
					// leaves no suggestions in it.
					arrayTags.clear();
				}
				JSONObject mainJsonObj = new JSONObject(result);
				if (mainJsonObj.getInt("code") == 200) {

					progressWheel.setVisibility(View.GONE);
					JSONArray tagsJsonArray = mainJsonObj
							.getJSONArray("tag_list");
					for (int i = 0; i < tagsJsonArray.length(); i++) {
						JSONObject tagsJsonObj = tagsJsonArray.getJSONObject(i);

						// Each tag_list element adds its TagName, e.g.
						// [{TagName:rock},{TagName:rap}] yields rock and rap in that order.
						arrayTags.add(tagsJsonObj.getString("TagName"));

					}
					// A new adapter per reply on the application context; the getView override
					// forces black text on each simple_list_item_1 row.
					adapter = new ArrayAdapter<String>(getApplicationContext(),
							android.R.layout.simple_list_item_1, arrayTags) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View view = super.getView(position, convertView,
									parent);
							TextView tv = (TextView) view
									.findViewById(android.R.id.text1);
							tv.setTextColor(Color.BLACK);
							return view;
						}
					};

				}
			}
		} catch (Exception e) {
			// Parse errors are only printed; the list stays as cleared above.
			e.printStackTrace();
		}

	}

	// Async Task to upload sound to server as multipart
	// and to save sound to local DB.
	private class Upload extends AsyncTask<String, Void, String> {

		/**
		 * Stays null when posting throws, which onPostExecute turns into the error toast.
		 */
		private String finalresponse;

		@Override
		protected void onPreExecute() {

			// Since it cannot be cancelled by back or outside taps, the dialog blocks the screen
			// until the finally block in onPostExecute dismisses it.
			dialog = new Dialog(AddThreeTag.this,
					R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Parts sent: SoundTags, SoundTitle, SoundLyrics, Featured fixed at 0, SoundFile,
				// UserId, Location and Language.
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				reqEntity.addPart("SoundTags", new StringBody(
						tv_tag1.getText().toString() + ","
								+ tv_tag2.getText().toString()
								+ ","
								+tv_tag3.getText().toString()));
				reqEntity.addPart("SoundTitle", new StringBody(
						AddLanguage.soundtitle));
				reqEntity.addPart("SoundLyrics", new StringBody(
						AddLanguage.soundlyrics));
				reqEntity.addPart("Featured", new StringBody("0"));
				File file;
				// Same file choice as the offline path; outPath is not cleared here, so
				// onPostExecute reads the same value when building the local row.
				if (AudioEditActivity.outPath == null
						|| AudioEditActivity.outPath.equals("")) {
					file = new File(SoundFilePath);
					if (Consts.IS_DEBUG) {
						System.out.println("filename " + SoundFilePath);
					}
				} else {
					file = new File(AudioEditActivity.outPath);
					if (Consts.IS_DEBUG) {
						System.out
								.println("audio edit  " + AudioEditActivity.outPath);
					}
				}
				// The file goes under the SoundFile field with MIME type audio/mp3.
				FileBody fb = new FileBody(file, "audio/mp3");
				FormBodyPart bodyPart = new FormBodyPart("SoundFile", fb);
				reqEntity.addPart(bodyPart);

				reqEntity
						.addPart("UserId", new StringBody(Preferences
								.getPreference(AddThreeTag.this, "user_id")));
				// Latitude and longitude from preferences joined by a semicolon, e.g. 12.97;77.59.
				reqEntity.addPart("Location", new StringBody(Preferences
						.getPreference(AddThreeTag.this,
								"current_latitude")
						+ ";"
						+ Preferences.getPreference(AddThreeTag.this,
								"current_longitude")));

				reqEntity.addPart("Language",
						new StringBody(AddLanguage.language));

				if (Consts.IS_DEBUG) {
					System.out
							.println(" sound tag "
									+ tv_tag1
											.getText()
											.toString()
									+ ","
									+ tv_tag2
											.getText()
											.toString()
									+ ","
									+ tv_tag3
									.getText()
									.toString() 
									+ " SoundTitle  "
									+ AddLanguage.soundtitle
									+ " UserId  "
									+ Preferences.getPreference(
											AddThreeTag.this,
											"user_id")
									+ " loca  "
									+ Preferences.getPreference(
											AddThreeTag.this,
											"current_latitude")
									+ "; "
									+ Preferences.getPreference(
											AddThreeTag.this,
											"current_longitude")

									+ " Language "
									+ AddLanguage.language);
				}

				// Sent through RestClient's HttpURLConnection: the platform's legacy Apache classes
				// keep DefaultHttpClient from opening https connections.
				finalresponse = new RestClient("https://c.tagsound.example/rest/v9/api/addSound/").post(reqEntity);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return finalresponse;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result from a failed post makes the JSONObject constructor throw, landing
				// in the catch that shows something_wrong_alert.
				JSONObject mainobj = new JSONObject(result);
				// code is read with getString, so a numeric 200 matches as well; any other code
				// leaves the screen open with no message.
				if (mainobj.getString("code").equals("200")) {

					if (Consts.IS_DEBUG) {
						System.out.println("msg = "
								+ mainobj.getString("message"));
					}
					MySoundDatabase mySoundDatabase = new MySoundDatabase(
							AddThreeTag.this);

					SoundModel model = new SoundModel();
					if (AudioEditActivity.outPath == null
							|| AudioEditActivity.outPath.equals("")) {
						model.setLocalPath(SoundFilePath);

					} else {
						model.setLocalPath(AudioEditActivity.outPath);
					}
					// outPath is cleared only on success, so after a failed upload the edited path
					// is still there for another try.
					AudioEditActivity.outPath = null;
					model.setSoundName(AddLanguage.soundtitle);
					model.setSoundLyrics(AddLanguage.soundlyrics);
					model.setTags(tv_tag1.getText().toString() + ","
							+ tv_tag2.getText().toString() + ","  +tv_tag3.getText().toString());
					model.setAddedBy(Preferences.getPreference(
							AddThreeTag.this, "user_name"));
					
					model.setAddedDate("" + new Date());
					model.setTimeStamp("" + System.currentTimeMillis());
					model.setIsMySound("1");
					// 1 marks the row as already received by the server.
					model.setSyncMySoundToServer(1);
					mySoundDatabase.createSound(model, true);

					Intent mIntent = new Intent();
					mIntent.putExtra("position", 3);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AddThreeTag.this,
						getString(R.string.something_wrong_alert),
						Toast.LENGTH_SHORT).show();
			} finally {
				// Runs on every outcome so the non-cancelable dialog never stays on screen.
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

		}
	}

}
