/*
 * Collects a title, lyrics and language for a sound before tag selection. onCreate wires the views
 * and calls getlanguage, which either posts a request whose reply arrives in onTaskCompleted under
 * id 11 or, offline, reads names from AddLanguageDatabase. Both paths fill arraylang, select item
 * 0 and attach the wheel listeners, and the change listener then keeps the static language field
 * in step with the wheel. On next, the choices go to analytics and, if the title is not blank,
 * AddThreeTag opens under request 100. An OK result from it is passed back as this activity's own
 * result.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.model.AddLanguageModel;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.wheel.lib.AbstractWheel;
import com.welnerio.wheel.lib.ArrayWheelAdapter;
import com.welnerio.wheel.lib.OnWheelChangedListener;
import com.welnerio.wheel.lib.OnWheelClickedListener;
import com.welnerio.wheel.lib.OnWheelScrollListener;
import com.welnerio.wheel.lib.WheelVerticalView;
import com.velfie.Consts;
import com.velfie.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AddLanguage extends Activity implements OnWheelClickedListener,
		CommonAsyncTask.onAsynctaskCompletedListener<String>, View.OnClickListener {

	/* ------------------------------------- DECLARING VARIABLES ONE BY ONE ------------------------------------ */
	AddLanguageDatabase addLanguageDatabase;

	private WheelVerticalView wheelLanguage;
	ArrayWheelAdapter<String> languageAdapter;
	/**
	 * Items shown on the wheel; the change listener indexes into it with the wheel position. It
	 * stays null until one of the two load paths succeeds.
	 */
	private String[] arraylang;
	/**
	 * Filled by appending each name from the server reply; the offline path replaces it with the
	 * database list instead.
	 */
	private ArrayList<String> newarrListLanguage = new ArrayList<String>();
	private ArrayList<AddLanguageModel> arrayselectedlanguage = new ArrayList<AddLanguageModel>();
	private ArrayList<String> stringarrayselectedlanguage = new ArrayList<String>();

	/**
	 * Static, so its value outlives this activity and may still hold an earlier instance's choice,
	 * or null, when no list loads.
	 */
	public static String language;
	public static String soundtitle = ""; // title of sound
	public static String soundlyrics = ""; // lyrics of sound

	private CommonAsyncTask addlanguageTask;
	private RelativeLayout rl_next;
	private ImageView img_back;
	private LinearLayout linearLayout1;
	private Dialog dialog;
	private EditText edt_soundtitle, edt_soundlyrics;

	private String screenName = "AddSound";
	private String email = "";

	/* ------------------------------------------ ON CREATING OF THE ACTIVITY ----------------------------------- */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_language);

		email = Preferences.getPreference(AddLanguage.this, "user_email");

		// Hooking layout items with variables.
		edt_soundtitle = (EditText) findViewById(R.id.edt_soundtitle);
		edt_soundlyrics = (EditText) findViewById(R.id.edt_soundlyrics);
		rl_next = (RelativeLayout) findViewById(R.id.rl_next);
		img_back = (ImageView) findViewById(R.id.img_back);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		wheelLanguage = (WheelVerticalView) findViewById(R.id.wheel_Language);

		linearLayout1.setOnClickListener(this);
		rl_next.setOnClickListener(this);
		// Runs after wheelLanguage is bound because the offline path fills the wheel
		// synchronously.
		getlanguage();
		img_back.setOnClickListener(this);

		/* CLEARS THE SOUND TITLE ERROR ONCE TEXT IS ENTERED */
		edt_soundtitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed, so whitespace alone keeps the error shown.
				if (edt_soundtitle.getText().toString().trim().length() > 0) {
					edt_soundtitle.setError(null);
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
		
		/* Send information for Analytics Start */
		Intent intentAnalytics = new Intent(AddLanguage.this, VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Add Sound Name and Lyrics");
		startService(intentAnalytics);
		/* Send information for Analytics End */

	}

	/* ------------------------------------------------ WHEEL SCROLLING LISTENERS --------------------------------- */

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(AbstractWheel wheel) {
		}

		public void onScrollingFinished(AbstractWheel wheel) {
		}
	};

	/* -------------------------- --------- LISTENER FOR THE LANGUAGE WHEEL ----------------------------------------- */
	private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
			// The adapter is built from this same array, so wheel index newValue always matches an
			// entry here.
			language = arraylang[newValue];
		}
	};

	/* ------------------------------------------------- ON CLICK LISTENER ------------------------------------- */
	@Override
	public void onClick(View v) {

		// No result is set on this path, so the caller sees a cancel.
		if (v == linearLayout1 || v == img_back) {
			finish();
		}

		if (v == rl_next) {

			// Get text of sound title and lyrics from edittext.
			soundtitle = edt_soundtitle.getText().toString().trim();
			soundlyrics = edt_soundlyrics.getText().toString().trim();

			// AddSoundFragment sets this to "recordSound" or "upload"; only "recordSound" picks
			// the Record keys, and any other value logs under the Upload keys.
			if (Consts.ADD_SOUND.equalsIgnoreCase("recordSound")) {
				ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
				app42Model.setKey("RecordSoundLyrics");
				// Lyrics are reported only as Yes or No; the language value is whatever the static
				// field holds at this moment.
				if (soundlyrics != null && soundlyrics.length() > 0) {
					app42Model.setValue("Yes");
				} else {
					app42Model.setValue("No");
				}
				app42List.add(app42Model);
				AnalyticsApp42Model app42Model1 = new AnalyticsApp42Model();
				app42Model1.setKey("RecordSoundLanguage");
				// language may be null here when no language list was loaded.
				app42Model1.setValue(language);
				app42List.add(app42Model1);

				CommonUtils.analyticsApp42(app42List, "RecordSound",
						screenName, email, AddLanguage.this);

			} else {
				ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
				app42Model.setKey("UploadSoundLyrics");
				if (soundlyrics != null && soundlyrics.length() > 0) {
					app42Model.setValue("Yes");
				} else {
					app42Model.setValue("No");
				}
				app42List.add(app42Model);
				AnalyticsApp42Model app42Model1 = new AnalyticsApp42Model();
				app42Model1.setKey("UploadSoundLanguage");
				app42Model1.setValue(language);
				app42List.add(app42Model1);

				CommonUtils.analyticsApp42(app42List, "UploadSound",
						screenName, email, AddLanguage.this);

			}

			// Sound title is required.
			if (soundtitle.equals("") || soundtitle.equals(null)
					|| soundtitle.length() == 0) {
				edt_soundtitle.setError(getResources().getString(
						R.string.give_your_sound));
			} else {
				edt_soundtitle.setError(null);
				// Open tag selection activity.
				Intent mIntent = new Intent(AddLanguage.this, AddThreeTag.class);

				// The file name is forwarded only when the launching intent carried it.
				if (getIntent().getExtras() != null) {
					if (getIntent().getExtras().get("soundfilename") != null) {
						mIntent.putExtra("soundfilename", getIntent()
								.getExtras().getString("soundfilename"));
					}
				}

				// The code 100 is the one onActivityResult checks.
				startActivityForResult(mIntent, 100);

			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancel from AddThreeTag leaves the user here to edit the fields; only OK copies its
		// extras into this activity's result and finishes.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				Intent mIntent = new Intent();
				mIntent.putExtras(data.getExtras());
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}

	/* ------------------ REQUEST FOR ALL LANGUAGES IF INTERNET AVAILABLE, OTHERWISE READ THEM FROM THE DATABASE ------------ */

	private void getlanguage() {
		if (CommonUtils.isNetworkAvailable(AddLanguage.this)) {
			dialog = new Dialog(AddLanguage.this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);

			dialog.show();
			// The dialog cannot be dismissed by the user, so it stays up until onTaskCompleted
			// closes it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			// The last argument, 11, is the request id that onTaskCompleted switches on.
			addlanguageTask = new CommonAsyncTask(AddLanguage.this,
					AddLanguage.this, "key", 11);
			Map<String, String> map = new LinkedHashMap<String, String>();
			addlanguageTask.execute(
					"http://api.example/rest/v9/api/getLanguage/", null,
					"POST");
		} else {
			Toast.makeText(AddLanguage.this,
					getResources().getString(R.string.internet_alert),
					Toast.LENGTH_SHORT).show();

			// With no cached names the wheel stays empty and language keeps its previous value.
			addLanguageDatabase = new AddLanguageDatabase(AddLanguage.this);
			newarrListLanguage = addLanguageDatabase.getLanguageName();

			if (newarrListLanguage != null && newarrListLanguage.size() > 0) {
				// Sizing the array first lets toArray fill it in place instead of allocating
				// another.
				arraylang = new String[newarrListLanguage.size()];
				arraylang = newarrListLanguage.toArray(arraylang);
				for (int i = 0; i < arraylang.length; i++) {
					Log.d("string is", arraylang[i]);
				}

				languageAdapter = new ArrayWheelAdapter<String>(
						AddLanguage.this, arraylang);

				wheelLanguage.setViewAdapter(languageAdapter);
				// The change listener is added only after this call, so the first item is not
				// reported by it and is assigned to language directly below.
				wheelLanguage.setCurrentItem(0);
				language = arraylang[0];
				wheelLanguage.addClickingListener(this);
				wheelLanguage.addChangingListener(changedListener);
				wheelLanguage.addScrollingListener(scrolledListener);

			}
		}
	}

	@Override
	public void onItemClicked(AbstractWheel wheel, int itemIndex) {

	}

	/* ----------------------------------- FILLS THE LANGUAGE WHEEL FROM THE GET LANGUAGE RESPONSE ----------- */

	@Override
	public void onTaskCompleted(String result, int Request_id) {
		// Results are routed by the id given to CommonAsyncTask; only 11 is parsed.
		switch (Request_id) {

		case 11:
			try {
				if (Consts.IS_DEBUG) {
					Log.e("Velfie",
							"Add language response : " + result);
				}
				final JSONObject mainJsonObj = new JSONObject(result);
				// The code is compared as a string, so any reply other than "200" leaves the wheel
				// empty, though the dialog is still closed in finally.
				if (mainJsonObj.getString("code")
						.equals("200")) {

					// Each object in this array gives one wheel entry through its LanguageName
					// value; reply order is kept.
					JSONArray langArray = mainJsonObj
							.getJSONArray("county_info");
					for (int i = 0; i < langArray.length(); i++) {
						JSONObject langobj = langArray.getJSONObject(i);

						newarrListLanguage.add(langobj
								.getString("LanguageName"));
					}
					arraylang = new String[newarrListLanguage.size()];
					arraylang = newarrListLanguage.toArray(arraylang);
					for (int i = 0; i < arraylang.length; i++) {
						Log.d("string is", arraylang[i]);
					}

					languageAdapter = new ArrayWheelAdapter<String>(
							AddLanguage.this, arraylang);

					wheelLanguage.setViewAdapter(languageAdapter);
					wheelLanguage.setCurrentItem(0);
					// With an empty array this index throws; the catch below takes it and the
					// wheel is left without items.
					language = arraylang[0];
					wheelLanguage.addClickingListener(this);
					wheelLanguage.addChangingListener(changedListener);
					wheelLanguage.addScrollingListener(scrolledListener);

				}
			} catch (Exception e) {
				// Parse failures and missing keys are only printed, so the screen keeps an empty
				// wheel.
				e.printStackTrace();
			} finally {
				// Placed in finally so that the progress dialog closes whether parsing succeeds,
				// fails or skips a non-200 reply.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			break;

		default:
			// Any other id only closes the dialog, so it never blocks the screen.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}

	}
}
