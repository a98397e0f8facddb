package com.welnerio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.CountryModel;
import com.welnerio.model.LanguageModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity: This Activity is used to view All Country and their Associated 
 * Language Data and also send the Select language data to server.
 */
public class SelectCountryWithLanguageActivity extends Activity implements
		View.OnClickListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

	private final String TAG = getClass().getSimpleName();

	// Define All Variable
	public static String[] myLanguageArr;
	private Spinner spinnerCountry;
	private RelativeLayout rlProgressDialog, rlNextScreen;
	private ListView listViewLanguage;
	private ArrayList<CountryModel> arrListCountry;
	private ArrayList<LanguageModel> arrListLanguage, arrListSelectLanguage;
	private ArrayList<String> arrListLanguageName;
	private JSONArray countryJsonArray, languageJsonArray;
	private JSONObject countryJsonObj, languageJsonObj;
	private CommonAsyncTask getCountryLanguageAsyncTask, addLangAsyncTask;
	private String[] myLanguageIdArr, myCountryNameArr, myRelationArr;
	private String languageID = "", languageName = "", countryID = "",
			countryName = "";
	private int itemPosition = 0;
	int selected_country_index;
	String selected_country = "";
	private String from = "";
	private Dialog dialog;
	private int  getAddLanguageintent = 0;
	private AddLanguageDatabase addLanguageDB;
	private String screenName = "LanguageScreen";
	private String email = "";
	private ImageView img_back_search;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content view of layout file.
		setContentView(R.layout.activity_select_country_with_language);
		// Initialise all views
		initComponent();
		email = Preferences.getPreference(SelectCountryWithLanguageActivity.this, "user_email");

		// Read the extras passed by the calling screen
		if (getIntent().getExtras() != null) {
			getAddLanguageintent = getIntent().getExtras().getInt("AddLanguage");
			
			// from may be null. Later checks go through TextUtils.isEmpty before comparing it.
			from = getIntent().getExtras().getString("from");
			if (getIntent().getExtras().get("selected_country") != null) {
				selected_country = getIntent().getExtras().getString(
						"selected_country");
			}
			if (Consts.IS_DEBUG) {
				System.out.println("from --" + from);
			}
		}
		// get All Country and their Associated Language Name and Details from
		// server.
		getCountryList(SelectCountryWithLanguageActivity.this);

		spinnerCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Get the selected country name from arraylist
						// according to the position of selected country name.
						countryName = arrListCountry.get(position)
								.getCountryName();
						if (Consts.IS_DEBUG) {
							Log.e(TAG, "Selected Country Name: " + countryName);
						}
						// Store the Selected Country name in Shared Preference
						Preferences.setPreference(
								SelectCountryWithLanguageActivity.this,
								"countryName", countryName);
						// Set the Position of selected Country
						itemPosition = position;
						// Set the Text color of Country Name
						TextView selectedText = (TextView) parent
								.getChildAt(0);
						if (selectedText != null) {
							selectedText.setTextColor(Color.WHITE);
						}
						// Call the Language Adapter for Creating the Language
						// List related to the Country Selected index.
						LanguageAdapter languageAdapter = new LanguageAdapter(
								SelectCountryWithLanguageActivity.this,
								arrListCountry.get(position)
										.getLanguageArray());
						// A new adapter is built for every selection. It wraps the country's own
						// language list rather than a copy, which is why ticks made here are what
						// the Next button later submits.
						listViewLanguage.setAdapter(languageAdapter);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		 Intent intentAnalytics = new Intent(
		 SelectCountryWithLanguageActivity.this,VelfieAnalyticsService.class);
		 intentAnalytics.putExtra("analyticsScreen", "Language");
		 startService(intentAnalytics);
	}

	// This method is used to initialise all views of layout files.
	private void initComponent() {
		arrListCountry = new ArrayList<CountryModel>();
		arrListLanguage = new ArrayList<LanguageModel>();
		arrListLanguageName = new ArrayList<String>();
		spinnerCountry = (Spinner) findViewById(R.id.tv_Spinner);
		listViewLanguage = (ListView) findViewById(R.id.listview_language);
		rlNextScreen = (RelativeLayout) findViewById(R.id.rl_enter_next_screen);
		rlNextScreen.setOnClickListener(this);
		img_back_search = (ImageView)findViewById(R.id.img_back_search);
		img_back_search.setOnClickListener(this);
		addLanguageDB = new AddLanguageDatabase(SelectCountryWithLanguageActivity.this);
		// The database stays open for the life of the screen and is closed only after a successful
		// save in onTaskCompleted.
		addLanguageDB.open();
	}

	/**
	 * Click Event Listener to any view in the layout.
	 */
	@Override
	public void onClick(View v) {
		// When Next View will click goto the Next Screen
		if (v == rlNextScreen) {
			// A network check runs here, and displayProgressDialog checks again before sending.
			if(CommonUtils.isNetworkAvailable(SelectCountryWithLanguageActivity.this)){
				String relation_id = "";
				// No countries when their list failed to load: nothing is chosen then
				arrListSelectLanguage = arrListCountry.isEmpty() ? null : arrListCountry.get(itemPosition).getLanguageArray();
				// Only this tap's ticks: an earlier, failed save's names don't count
				arrListLanguageName.clear();
				if(arrListSelectLanguage != null && arrListSelectLanguage.size() > 0){
					ArrayList<AnalyticsApp42Model> listAnalyticsModel = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model analyticsModel =  new AnalyticsApp42Model();
					analyticsModel.setKey("Country");
					analyticsModel.setValue(countryName);
					listAnalyticsModel.add(analyticsModel);
					CommonUtils.analyticsApp42(listAnalyticsModel, "ChooseLanguage", screenName, email, SelectCountryWithLanguageActivity.this);
					ContentValues mEntity = null;
					// Only languages with Default == 1 count as chosen. Each chosen language is
					// written to the local table keyed by its relation id and adds "id," to
					// relation_id. For example, ticking relation ids 12 and 15 gives "12,15,".
					for(int i = 0 ; i < arrListSelectLanguage.size() ; i++){
						if(arrListSelectLanguage.get(i).getDefault() == 1){
							relation_id = relation_id + arrListSelectLanguage.get(i).getRelationId()+",";	
							mEntity = new ContentValues();
							mEntity.put("country_id", arrListCountry.get(itemPosition).getCountryid());
							mEntity.put("country_name", arrListCountry.get(itemPosition).getCountryName());
							mEntity.put("language_id", arrListSelectLanguage.get(i).getLangid());
							mEntity.put("relation_id", arrListSelectLanguage.get(i).getRelationId());
							// Language names are stored and reported in lowercase.
							mEntity.put("language_name", arrListSelectLanguage.get(i).getLanguageName().toLowerCase());
							mEntity.put("timp_stamp", "000000");
							addLanguageDB.InsertIntoOfferListDB(mEntity, arrListSelectLanguage.get(i).getRelationId());
							// arrListLanguageName is created once in initComponent, cleared on each
							// tap and appended here. Its names are later passed on as the
							// "relationID" extra.
							arrListLanguageName.add(arrListSelectLanguage.get(i).getLanguageName().toLowerCase());
						}
					}
					ArrayList<AnalyticsApp42Model> listLanguageData =  new ArrayList<AnalyticsApp42Model>();
					if(arrListLanguageName != null && arrListLanguageName.size() > 0){
						if(!TextUtils.isEmpty(from) && from.equalsIgnoreCase("AddNewLanguage")){
							for(int i = 0 ; i < arrListLanguageName.size() ; i++){
								AnalyticsApp42Model languageModel = new AnalyticsApp42Model();
								languageModel.setKey("ChangeLanguage");
								languageModel.setValue(arrListLanguageName.get(i));
								listLanguageData.add(languageModel);
							}
							CommonUtils.analyticsApp42(listLanguageData, "ChangeLanguage", screenName, email, SelectCountryWithLanguageActivity.this);
						}else{
							for(int i = 0 ; i < arrListLanguageName.size() ; i++){
								AnalyticsApp42Model languageModel = new AnalyticsApp42Model();
								languageModel.setKey("ChooseLanguage");
								languageModel.setValue(arrListLanguageName.get(i));
								listLanguageData.add(languageModel);
							}
							CommonUtils.analyticsApp42(listLanguageData, "ChooseLanguage", screenName, email, SelectCountryWithLanguageActivity.this);
						}
						
					}
				}
				// Remove the last Comma in the String
				relation_id = removeLastComma(relation_id);
				if (relation_id.length() > 0) {
					displayProgressDialog(SelectCountryWithLanguageActivity.this,
							relation_id);
				} else {
					Toast.makeText(SelectCountryWithLanguageActivity.this,
							"Please select language.", Toast.LENGTH_SHORT).show();
				}
			}else{
				new ToastUtils(SelectCountryWithLanguageActivity.this).showToast(getResources().getString(R.string.internet_alert));
			}
		}else if(v == img_back_search){
			finish();
		}
	}

	/**
	 *  Removing the last , in relationID String .
	 */
	public String removeLastComma(String relationID) {
		if (relationID.length() > 0 && relationID.charAt(relationID.length() - 1) == ',') {
			relationID = relationID.substring(0, relationID.length() - 1);
		}
		return relationID;
	}

	/*
	 * Async Task is used to call the web service and get All Country associated
	 * Language Details from server.
	 * 
	 * @Params: Context
	 */
	@SuppressWarnings("unchecked")
	public void getCountryList(Context mContext) {
		// Check the Network Connectivity
		if (CommonUtils.isNetworkAvailable(mContext)) {
			// Show the ProgressDialog Show when the webservice will called.
			dialog = new Dialog(mContext, R.style.TransparentProgressDialog);
			// Hide Dialog Title Bar.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			// Display the Show Dialog.
			dialog.show();
			// The dialog cannot be cancelled by the user, so it blocks input until onTaskCompleted
			// dismisses it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// CommonAsyncTask is called for webservice Call.
			getCountryLanguageAsyncTask = new CommonAsyncTask(mContext, this,
					"key", 5);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			getCountryLanguageAsyncTask.execute(
					"http://api.app-backend.example/rest/v9/api/getLan_country/", null, "POST");
		} else {
			// When Internet Will not connect, show the NO Internet Message in
			// Toast.
			new ToastUtils(mContext).showToast(getResources().getString(
					R.string.internet_alert));
		}
	}

	/*
	 * Async Task is used to call the web service for set the Selected language
	 * view to server.
	 * 
	 * @Params: Context
	 */
	@SuppressWarnings("unchecked")
	public void displayProgressDialog(Context mContext, String strRelationID) {
		// Check the Network Connectivity
		if (CommonUtils.isNetworkAvailable(mContext)) {
			// Show the ProgressDialog Show when the webservice will called.
			dialog = new Dialog(mContext, R.style.TransparentProgressDialog);
			// Hide Dialog Title Bar.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			// Display the Show Dialog.
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			rlProgressDialog = (RelativeLayout) dialog
					.findViewById(R.id.rl_progress_dialog);
			TextView tvProgressText = (TextView) dialog
					.findViewById(R.id.tv_custom_progress_dialog);
			FontUtils.setFont(mContext, tvProgressText, getResources()
					.getString(R.string.font_droidsans));
			// CommonAsyncTask is called for webservice Call.
			addLangAsyncTask = new CommonAsyncTask(mContext, this, "key", 8);
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			// RelationIds is the comma-joined list built in onClick, with no trailing comma.
			param.put("userId", Preferences.getPreference(mContext, "user_id"));
			param.put("RelationIds", strRelationID);
			addLangAsyncTask.execute(
					"https://api.app-backend.example/rest/v9/api/addLan_country/", param, "POST");
		} else {
			// When Internet Will not connect, show the NO Internet Message in
			// Toast.
			new ToastUtils(mContext).showToast(getResources().getString(
					R.string.internet_alert));
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Async Task Complete after webservice Complete. In this method Generate
	// the All Country data and their Language Details from the "_result" data.
	@Override
	public void onTaskCompleted(String _result, int requestID) {
		try {
			// requestID 5 is the country and language list from getCountryList. requestID 8 is the
			// save from displayProgressDialog. Any other id, or a code other than 200, only
			// dismisses the dialog.
			if (requestID == 5) {
				// Parse the Getting string data in JSON data.
				JSONObject mainJsonObj = new JSONObject(_result);
				if (mainJsonObj.getInt("code") == 200) {
					// After Getting the Success status of Service get the
					// Relational info Array.
					countryJsonArray = mainJsonObj.getJSONArray("relation_info");
					// Any missing key or wrong type below throws JSONException. The outer catch
					// then skips setAdapter, so the spinner stays empty, although finally still
					// dismisses the dialog.
					int countryCount = countryJsonArray.length();
					// Get All the Data related to country Name and their
					// associated data details.
					for (int i = 0; i < countryCount; i++) {
						// Get Relation info JSON object.
						countryJsonObj = countryJsonArray.getJSONObject(i);
						// Generate the Country Model Object.
						CountryModel countryModel = new CountryModel();
						// Set the Country id in Country Model.
						countryModel.setCountryid(countryJsonObj
								.getString("Countryid"));
						// Set the Country Name in Country Model.
						countryModel.setCountryName(countryJsonObj
								.getString("CountryName"));
						// get the Language Array of the Selected country.
						languageJsonArray = countryJsonObj
								.getJSONArray("language");
						int languageCount = languageJsonArray.length();
						// Each country gets a new list. Reusing one list would give every
						// CountryModel the same languages.
						arrListLanguage = new ArrayList<LanguageModel>();
						// get language details related to any country index.
						for (int j = 0; j < languageCount; j++) {
							languageJsonObj = languageJsonArray.getJSONObject(j);
							LanguageModel languageModel = new LanguageModel();
							languageModel.setLangid(languageJsonObj
									.getString("Langid"));
							languageModel.setRelationId(languageJsonObj
									.getString("RelationId"));
							languageModel.setLanguageName(languageJsonObj
									.getString("LanguageName"));
							languageModel.setDefault(languageJsonObj
									.getInt("Default"));
							arrListLanguage.add(languageModel);
						}
						countryModel.setLanguageArray(arrListLanguage);
						arrListCountry.add(countryModel);
						// if the Intent data of Selected Location is not empty
						// then Find the position from the Country List and
						// Display the Selected Language in the Country with the
						// Selected language.
						if (!selected_country.equals("")) {
							if (countryJsonObj.getString("CountryName").equals(
									selected_country)) {
								selected_country_index = i;
							}
						}

					}
					// Call Country Adapter for Creating the Country List.
					CountryAdapter myAdapter = new CountryAdapter(
							SelectCountryWithLanguageActivity.this,
							arrListCountry);
					spinnerCountry.setAdapter(myAdapter);
					// After Loading the Country data, Set the Selected country
					// and the Associated Language List.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (selected_country_index > 0)
								spinnerCountry.setSelection(selected_country_index);
						}
					}, 500);

				}
			} else if (requestID == 8) {
				// The selected languages were saved on the server; continue to
				// the next screen or the background import.
				JSONObject mainJsonObj = new JSONObject(_result);
				// Only on 200 is the user marked as logged in and the local database closed. On
				// failure the database stays open and the screen stays up.
				if (mainJsonObj.getInt("code") == 200) {
					// Store in Preference the Login status of User.
					Preferences.setPreference(SelectCountryWithLanguageActivity.this,
							"is_login", true);
					if (Consts.IS_DEBUG)
						Log.e(TAG, TAG + " GET IS LOGIN STATUS: "
								+ Preferences.getPreference_boolean(SelectCountryWithLanguageActivity.this, "is_login"));
					if(arrListLanguageName != null && arrListLanguageName.size() > 0){
						// The flag is cleared before starting either the background service or the
						// tour screen.
						Preferences.setPreference(SelectCountryWithLanguageActivity.this, "is_insert_into_database", false);
						// When called with from = "AddNewLanguage", the import runs in
						// AddDatabaseIntoBgService and this screen simply closes. Every other
						// caller goes on to VelfieTourActivity.
						if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("AddNewLanguage")) {
							Intent intent_service = new Intent(SelectCountryWithLanguageActivity.this, AddDatabaseIntoBgService.class);
							intent_service.putExtra("relationID", arrListLanguageName);
							intent_service.putExtra("country", countryName);
							startService(intent_service);
							finish();
						} else {
							Intent mIntent = new Intent(SelectCountryWithLanguageActivity.this,VelfieTourActivity.class);
							mIntent.putExtra("relationID", arrListLanguageName);
							mIntent.putExtra("isSelectCountry", true);
							mIntent.putExtra("country", countryName);
							mIntent.putExtra("from", from);
							startActivity(mIntent);
							finish();
						}
					}
					addLanguageDB.close();
				}
			}
		} catch (Exception e) {
			// show the Exception of Running the Application
			e.printStackTrace();
		} finally {
			// After Application Finished the Loading Dialog Dismiss.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	// Create the Country Adapter For Disply the Country List with their
	// respective Countries associate all language Details.

	public class CountryAdapter extends BaseAdapter {

		private ArrayList<CountryModel> arrListAdapterCountry;
		private LayoutInflater inflater;
		private Context mContext;
		private int selIndex;

		public CountryAdapter(Context mContext,
				ArrayList<CountryModel> arrListAdapterCountry) {
			super();
			this.arrListAdapterCountry = arrListAdapterCountry;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return arrListAdapterCountry.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListAdapterCountry.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewCountryHolder viewHolder;

			if (view == null) {
				// Rows are painted black here, and onItemSelected recolors the spinner's collapsed
				// view to white.
				view = inflater.inflate(R.layout.row_spinner_country, null);
				viewHolder = new ViewCountryHolder();
				viewHolder.tvCountryName = (TextView) view
						.findViewById(R.id.tv_country_title);
				FontUtils.setFont(mContext, viewHolder.tvCountryName, getResources()
						.getString(R.string.font_droidsans));
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewCountryHolder) view.getTag();
			}
			viewHolder.tvCountryName.setText(arrListAdapterCountry.get(position)
					.getCountryName());
			viewHolder.tvCountryName.setTextColor(Color.BLACK);
			return view;
		}

		public class ViewCountryHolder {
			TextView tvCountryName;
		}
	}

	// Create the Language Adapter For Disply the Language List with their
	// respective Countries associate all language Details.

	public class LanguageAdapter extends BaseAdapter {

		private ArrayList<LanguageModel> arrListAdapterLanguage;
		private LayoutInflater inflater;
		private Context mContext;

		public LanguageAdapter(Context mContext,
				ArrayList<LanguageModel> arrListAdapterLanguage) {
			super();
			this.arrListAdapterLanguage = arrListAdapterLanguage;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return arrListAdapterLanguage.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListAdapterLanguage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;

			if (view == null) {
				view = inflater.inflate(R.layout.row_select_country_language,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tvLanguageName = (TextView) view
						.findViewById(R.id.tv_language_title);
				FontUtils.setFont(mContext, viewHolder.tvLanguageName, getResources()
						.getString(R.string.font_droidsans));
				viewHolder.chkLanguage = (CheckBox) view
						.findViewById(R.id.chk_language);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.tvLanguageName.setText(arrListAdapterLanguage.get(
					position).getLanguageName());

			// A row's check state lives only in its LanguageModel's Default field: 1 means
			// checked, anything else means unchecked. The same list object belongs to the
			// CountryModel, so ticks survive switching countries, and onClick reads them from
			// arrListCountry.
			viewHolder.chkLanguage
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								arrListAdapterLanguage.get(position)
										.setDefault(1);
							} else {
								arrListAdapterLanguage.get(position)
										.setDefault(0);
							}
							notifyDataSetChanged();

						}
					});
			// The Default value from the server is the initial check state, so languages it marks
			// with 1 start out ticked.
			if (arrListAdapterLanguage.get(position).getDefault() == 1) {
				viewHolder.chkLanguage.setChecked(true);
				// The listener is attached before the checked state is restored, so the setChecked
				// calls below write back to this row's model and not to the row a recycled view
				// showed before. The model keeps the value it already had, so the write changes
				// nothing.
				arrListAdapterLanguage.get(position).setDefault(1);
			} else {
				viewHolder.chkLanguage.setChecked(false);
				arrListAdapterLanguage.get(position).setDefault(0);
			}
			return view;
		}

		public class ViewHolder {
			CheckBox chkLanguage;
			TextView tvLanguageName;
		}
	}

}
