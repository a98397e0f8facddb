/*
 * Collects a mobile number with its country dial code and submits it for SMS verification. On
 * creation it asks the server for the country list (request 13), and onTaskCompleted fills the
 * spinner from the response. It then reverse-geocodes the stored latitude and longitude on a
 * background thread, and the country name returned through GeocoderHandler preselects the matching
 * spinner entry. Selecting a country sets the dial code and digit limits that
 * validateMobileVarifyData checks before sending request 9. A successful reply stores the returned
 * user id and SMS code in preferences and opens the next screen; a stored referral key also
 * triggers a share call (request 12).
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.model.CountryModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.GPSTracker;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.MyApp;
import com.velfie.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SMSVarificationActivity extends Activity implements View.OnClickListener,
		CommonAsyncTask.onAsynctaskCompletedListener<String> {
	/**
	 * Takes the runtime class's simple name; onStart uses it as the analytics screen name and it
	 * tags the debug logs.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Set by a spinner selection or a geocoder match and sent as the Country parameter; stays null
	 * until one of them runs.
	 */
	private String mCountryName;
	private JSONArray countryJsonArray;
	private JSONObject countryJsonObj;
	/**
	 * Created in initComponent and filled by the request 13 response. The adapter holds this same
	 * list, and spinner positions index straight into it.
	 */
	private ArrayList<CountryModel> countryarray;
	private CountryAdapter myAdapter;
	ArrayList<String> phncodesarray = new ArrayList<String>();
	ArrayList<String> phnPhonearray = new ArrayList<String>();

	private Dialog dialog;
	private TextView tvTitle, tvLoginVarified, tvcode;
	private EditText edtMobileNo;
	private RelativeLayout rlMobileVerification;

	private CommonAsyncTask mobileVerificationAsyncTask;
	private CommonAsyncTask getRefferAPI;

	private String mobilenumber, mobileNum;

	protected LocationListener locationListener;

	protected LocationManager locationManager;

	protected boolean gps_enabled, network_enabled;
	Spinner spncountry;
	String jsoncountryname;

	String latlong = "";

	/**
	 * Digit limits arrive from the server as text and are parsed only at validation. They stay
	 * empty until a country is selected, which validation reads as the country list never having
	 * loaded.
	 */
	private String mMobileDigit = "", mMobileMinimumDigit = "", mMobileMaxDigit = "";

	/**
	 * Last country name delivered by the geocoder thread, or null when it found none.
	 */
	private String locationAddress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_sms_varification);

		initComponent();
		// Must run after initComponent, because the response handler fills countryarray and
		// spncountry, which initComponent creates.
		getcountry();

		// Setting the adapter makes the spinner select its first entry, which also fires this
		// listener, so the dial code and digit limits are filled as soon as the list loads.
		spncountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String code;
				code = countryarray.get(position).getPhoneCode();
				mCountryName = countryarray.get(position).getCountryName();

				// A phone code of "44" shows as "+44"; onClick later reads this text back as the
				// number's prefix.
				tvcode.setText("+" + code);

				mMobileDigit = countryarray.get(position).getCountryPhoneDigit();
				mMobileMinimumDigit = countryarray.get(position).getCountryPhoneMinimumDigit();
				mMobileMaxDigit = countryarray.get(position).getCountryPhoneMaxDigit();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Check Internet Connection
		if (CommonUtils.isNetworkAvailable(this)) {
			if (CommonUtils.isLocationEnabled(this)) {

				Intent mIntent = new Intent(SMSVarificationActivity.this, GPSTracker.class);
				startService(mIntent);
			} else {
				// With location off, "0.0" is stored for both coordinates so the later
				// Double.parseDouble in getGeoNamecountry still has a number to parse.
				Preferences.setPreference(SMSVarificationActivity.this, "current_latitude", "0.0");
				Preferences.setPreference(SMSVarificationActivity.this, "current_longitude", "0.0");
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}

		// Runs only when a referral key is stored and the flag is still false; the flag is set
		// when the request 12 response arrives, so later launches skip this call.
		if (!Preferences.getPreference(this, "welnerio_referer_key").equals("")
				&& !Preferences.getPreference_boolean(this, "is_first_time_reffer")) {
			getRefferAPICalling();
		}

		/* Welnerio google analytics */
		Intent intentAnalytics = new Intent(SMSVarificationActivity.this, VelfieAnalyticsService.class);
		// The extra names this screen for the analytics service.
		intentAnalytics.putExtra("analyticsScreen", "Mobile Number");
		startService(intentAnalytics);

	}

	/**
	 * Method:-initComponent() capturing All component, font setting and etc..
	 */
	private void initComponent() {
		// The list must exist before the country request returns, because the response handler
		// only appends to it.
		countryarray = new ArrayList<CountryModel>();
		// Front Screen components

		// title, form header
		tvTitle = (TextView) findViewById(R.id.txt_title);
		FontUtils.setFont(this, tvTitle, getResources().getString(R.string.font_droidsans));

		// Mobile Verification Form
		edtMobileNo = (EditText) findViewById(R.id.edt_mobile_varification);
		FontUtils.setFont(this, edtMobileNo, getResources().getString(R.string.font_droidsans));

		rlMobileVerification = (RelativeLayout) findViewById(R.id.rl_next_signupactivity);
		rlMobileVerification.setOnClickListener(this);

		// Mobile verification bottom text
		tvLoginVarified = (TextView) findViewById(R.id.tv_bottom_text);
		FontUtils.setFont(this, tvLoginVarified, getResources().getString(R.string.font_droidsans_bold));

		spncountry = (Spinner) findViewById(R.id.spn_country);
		tvcode = (TextView) findViewById(R.id.tv_code);

	}

	public void setlocalcountry() {
		for (int i = 0; i < countryarray.size(); i++) {
			// Compares each server country name, ignoring case, against the device locale's
			// display country name.
			if (countryarray.get(i).getCountryName().equalsIgnoreCase(Locale.getDefault().getDisplayCountry())) {
				for (CountryModel s : countryarray) {
					int j = s.indexOf(Locale.getDefault().getDisplayCountry());
					if (j >= 0) {
						int index = countryarray.indexOf(Locale.getDefault().getDisplayCountry());

						if (Consts.IS_DEBUG)
							System.out.println("index ==" + index);

						spncountry.setSelection(index);
						String code = countryarray.get(index).getPhoneCode();
						mCountryName = countryarray.get(index).getCountryName();
						tvcode.setText("+" + code);

						myAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/* Welnerio google analytics */
	@Override
	protected void onStart() {
		super.onStart();
		// Get tracker.
		Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(TAG);
		// Send an event.
		t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.app_name)).setAction(getString(R.string.app_name))
				.setLabel(getString(R.string.app_name)).build());
		// Pushes queued analytics hits right away instead of waiting for the library's own
		// dispatch.
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}

	/* Welnerio google analytics */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// OnClick listener
	@Override
	public void onClick(View v) {
		if (v == rlMobileVerification) {
			// Code and number are joined only for the debug log; for example "+44" and
			// "7700900123" give "+447700900123". The request itself sends the number without the
			// code.
			mobilenumber = tvcode.getText().toString() + edtMobileNo.getText().toString().trim();
			if (Consts.IS_DEBUG)
				System.out.println("mobile num = " + mobilenumber);

			// Cross verification of mobile data and moving to next Activity
			validateMobileVarifyData();
		}
	}

	/**
	 * Validates the mobile number entered by the user and sends it for
	 * verification.
	 */
	private void validateMobileVarifyData() {
		/*
		 * Cross verification of fields, if there any mistake in filling any
		 * field, a toast message will displaying.
		 */
		if (!CommonUtils.isEditValid(edtMobileNo)) {
			// Checks run in order and stop at the first failure: empty field, then no country
			// loaded, then too short, then too long.
			Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_LONG).show();
		} else if (mMobileMinimumDigit.equals("")) {
			// No country could be selected (the country list didn't load): no digit limits to check against
			Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		} else if (edtMobileNo.getText().toString().trim().length() < Integer.parseInt(mMobileMinimumDigit)) {
			// With MinDigit "10", MaxDigit "10" and digit_limit "10", a 9-digit entry gets "Please
			// enter 10 digit mobile number" and an 11-digit entry falls through to the next
			// branch.
			Toast.makeText(this, "Please enter " + mMobileDigit + " digit mobile number", Toast.LENGTH_LONG).show();
		} else if (edtMobileNo.getText().toString().trim().length() > Integer.parseInt(mMobileMaxDigit)) {
			Toast.makeText(this, "Please enter only " + mMobileDigit + " digit mobile number", Toast.LENGTH_LONG).show();
		} else {
			// Mobile Varification, if user fill all fields successfully
			if (CommonUtils.isNetworkAvailable(this)) {
				// Kept in a field so the response handler can store the same trimmed number again.
				mobileNum = edtMobileNo.getText().toString().trim();

				// store user mobile in preferences
				Preferences.setPreference(SMSVarificationActivity.this, "user_mobile", mobileNum);
				// Location is sent as latitude and longitude joined by ";", for example "0.0;0.0"
				// when location services were off.
				getMobileVerified(Preferences.getPreference(SMSVarificationActivity.this, "user_id"), mobileNum, Preferences
						.getPreference(SMSVarificationActivity.this, "current_latitude")
						+ ";"
						+ Preferences.getPreference(SMSVarificationActivity.this, "current_longitude"), mCountryName);
			} else {
				Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void getcountry() {

		// internet connection checking
		if (CommonUtils.isNetworkAvailable(this)) {

			// The dialog cannot be cancelled, so the screen stays blocked until the finally block
			// in onTaskCompleted dismisses it. Each request replaces the dialog reference with a
			// new one.
			dialog = new Dialog(this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// The id 13 routes this response to the country-list branch of onTaskCompleted; the
			// task field is reused by the verification request.
			mobileVerificationAsyncTask = new CommonAsyncTask(this, this, "key", 13);
			mobileVerificationAsyncTask.execute("http://c.appserver.example/rest/v9/api/getLan_country/", null, "POST");
		} else {
			new ToastUtils(this).showToast(getResources().getString(R.string.internet_alert));
		}
	}

	private void getGeoNamecountry() {

		// internet connection checking
		if (CommonUtils.isNetworkAvailable(this)) {

			LocationAddress locationAddress = new LocationAddress();
			// Runs from onTaskCompleted inside its try block, so a non-numeric stored coordinate
			// makes parseDouble throw, and that catch only prints the trace.
			locationAddress.getAddressFromLocation(Double.parseDouble(Preferences.getPreference(this, "current_latitude")),
					Double.parseDouble(Preferences.getPreference(this, "current_longitude")), this, new GeocoderHandler());
		} else {
			new ToastUtils(this).showToast(getResources().getString(R.string.internet_alert));
		}
	}

	/**
	 * Method:- getMobileVerified(), an asynctask calling with api link and
	 * entered data by user.
	 */
	private void getMobileVerified(String userID, String mobile, String location, String Country) {

		// internet connection checking
		if (CommonUtils.isNetworkAvailable(this)) {

			dialog = new Dialog(this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// The id 9 routes this response to the verification branch of onTaskCompleted.
			mobileVerificationAsyncTask = new CommonAsyncTask(this, this, "key", 9);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("userId", userID);
			mParams.put("Mobile", mobile);
			mParams.put("Location", location);
			mParams.put("Country", Country);
			mobileVerificationAsyncTask.execute("https://c.appserver.example/rest/v9/api/smsverf/", mParams, "POST");
		} else {
			new ToastUtils(this).showToast(getResources().getString(R.string.internet_alert));
		}
	}

	/**
	 * Handles the responses of the country list, mobile verification and
	 * share requests.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {
		// Any JSON or parse error is caught and printed. The finally block dismisses the progress
		// dialog on every path, including the early return on a refused number.
		try {
			if (Request_id == 13) {
				JSONObject mainJsonObj = new JSONObject(result);
				// On any code other than 200 the spinner stays empty, so the digit limits stay
				// empty and validation shows the internet alert.
				if (mainJsonObj.getInt("code") == 200) {
					countryJsonArray = mainJsonObj.getJSONArray("relation_info");
					int countryCount = countryJsonArray.length();
					for (int i = 0; i < countryCount; i++) {
						countryJsonObj = countryJsonArray.getJSONObject(i);

						CountryModel countryModel = new CountryModel();

						countryModel.setCountryid(countryJsonObj.getString("Countryid"));
						countryModel.setCountryName(countryJsonObj.getString("CountryName"));
						countryModel.setPhoneCode(countryJsonObj.getString("CountryCode"));
						countryModel.setCountryPhoneDigit(countryJsonObj.getString("digit_limit"));
						countryModel.setCountryPhoneMinimumDigit(countryJsonObj.getString("MinDigit"));
						countryModel.setCountryPhoneMaxDigit(countryJsonObj.getString("MaxDigit"));

						// Order follows the JSON array, so spinner position i is entry i of the
						// response.
						countryarray.add(countryModel);
					}
					myAdapter = new CountryAdapter(this, countryarray);
					spncountry.setAdapter(myAdapter);

					// The coordinates are joined with "," here, unlike the ";" used in the
					// verification request.
					latlong = Preferences.getPreference(this, "current_latitude") + "," + Preferences.getPreference(this, "current_longitude");
					if (Consts.IS_DEBUG)
						System.out.println("latlong = " + latlong);

					if (!latlong.equals("")) {
						getGeoNamecountry();
					} else {
						setlocalcountry();
					}

				}
			}
			if (Request_id == 9) {
				if (result != null) {
					if (Consts.IS_DEBUG)
						Log.e(TAG, "Mobile Verification response : " + result);
					JSONObject mainJsonObj = new JSONObject(result);
					JSONObject mobileInfoObj;
					if (mainJsonObj != null && mainJsonObj.getString("code").equalsIgnoreCase("200")) {
						mobileInfoObj = mainJsonObj.getJSONObject("mobile_info");
						if (mobileInfoObj != null) {

							// Overwrites the stored user id with the server's, and keeps the SMS
							// code for the next step to compare against.
							Preferences.setPreference(SMSVarificationActivity.this, "user_id", mobileInfoObj.getString("userId"));
							Preferences.setPreference(SMSVarificationActivity.this, "random_number", mobileInfoObj.getString("sms_code"));
							Preferences.setPreference(SMSVarificationActivity.this, "user_mobile", mobileNum);
						}
					} else {
						// The number was refused: the user stays here to correct it
						Toast.makeText(this, mainJsonObj.getString("message"), Toast.LENGTH_LONG).show();
						// Returning skips navigation; the finally block still dismisses the
						// dialog.
						return;
					}
					Intent welnerioMainIntent = new Intent(SMSVarificationActivity.this, SelectCountryWithLanguageActivity.class);
					welnerioMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					welnerioMainIntent.putExtra("from", "SMS");
					// Passes the name of the spinner's current entry, which is the one selected by
					// hand or by geocoding.
					welnerioMainIntent.putExtra("selected_country", countryarray.get(spncountry.getSelectedItemPosition()).getCountryName());
					// Sets the result before finishing, so an activity that started this screen
					// for a result receives RESULT_OK.
					setResult(RESULT_OK);
					startActivity(welnerioMainIntent);
					finish();
				}
			} else if (Request_id == 12) {
				if (Consts.IS_DEBUG)
					Log.e(TAG, "Refer Response : " + result);

				// Marks the referral as sent whatever the response body says; any reply at all
				// counts.
				Preferences.setPreference(this, "is_first_time_reffer", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
	 * null when the asset cannot be opened or read.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getAssets().open("countryvalue.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;

	}

	/* Calling this api for user has share Application */

	private void getRefferAPICalling() {
		/* Checking Internet Connection */
		if (CommonUtils.isNetworkAvailable(SMSVarificationActivity.this)) {
			getRefferAPI = new CommonAsyncTask(SMSVarificationActivity.this, SMSVarificationActivity.this, "key", 12);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("child_id", Preferences.getPreference(SMSVarificationActivity.this, "user_id"));
			mParams.put("app_transaction_id", Preferences.getPreference(SMSVarificationActivity.this, "welnerio_referer_key"));
			getRefferAPI.execute("https://c.appserver.example/rest/v9/api/app_share/", mParams, "POST");
		} else {
			Toast.makeText(SMSVarificationActivity.this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adapter for Country
	 * 
	 */
	public class CountryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<CountryModel> arrListAdapterCountry;
		private Context mContext;

		/**
		 * Holds the caller's list rather than a copy, so notifyDataSetChanged reflects later
		 * changes to countryarray.
		 */
		public CountryAdapter(Context mContext, ArrayList<CountryModel> arrListAdapterCountry) {
			this.arrListAdapterCountry = arrListAdapterCountry;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return arrListAdapterCountry.size();
		}

		@Override
		public Object getItem(int pos) {
			return arrListAdapterCountry.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewCountryHolder viewHolder;
			// A new row is inflated and its font set only once; recycled rows get their holder
			// back from the view tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_spinner_country, null);
				viewHolder = new ViewCountryHolder();
				viewHolder.tvCountryName = (TextView) convertView.findViewById(R.id.tv_country_title);
				FontUtils.setFont(mContext, viewHolder.tvCountryName, getResources().getString(R.string.font_droidsans));
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewCountryHolder) convertView.getTag();
			}
			viewHolder.tvCountryName.setText(arrListAdapterCountry.get(position).getCountryName());
			// The colour is set on every bind, so recycled rows always show black text.
			viewHolder.tvCountryName.setTextColor(Color.BLACK);

			return convertView;
		}

		public class ViewCountryHolder {

			TextView tvCountryName;
		}

	}

	public class LocationAddress {
		private final String TAG = "LocationAddress";

		/**
		 * The geocoder lookup blocks, so it runs on a new thread, and the result goes back through
		 * the handler to the looper of the thread that built it.
		 */
		public void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Geocoder geocoder = new Geocoder(context, Locale.getDefault());
					String result = null;
					try {
						// Asks for at most one address; only its country name is used.
						List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
						if (addressList != null && addressList.size() > 0) {
							Address address = addressList.get(0);

							// String concatenation turns a null country name into the text "null",
							// which then matches no server country.
							result = address.getCountryName() + "";

						}
					} catch (IOException e) {
						if (Consts.IS_DEBUG)
							Log.e(TAG, "Unable connect to Geocoder", e);
					} finally {
						// Always report back, with a null address when none was found
						Message message = Message.obtain();
						// Both branches send what = 1, so the handler always takes case 1 and
						// receives a null address when nothing was found.
						message.setTarget(handler);
						if (result != null) {
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("address", result);
							message.setData(bundle);
						} else {
							message.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("address", result);
							message.setData(bundle);
						}
						message.sendToTarget();
					}
				}
			};
			thread.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {

			// Only case 1 is ever sent by LocationAddress; any other code just clears the stored
			// address.
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				locationAddress = bundle.getString("address");

				if (locationAddress != null) {

					for (int i = 0; i < countryarray.size(); i++) {

						// Matches the geocoder's country name against the server names ignoring
						// case, so "india" would match "India"; the geocoder runs in the default
						// locale, so the names must be in the same language.
						if (countryarray.get(i).getCountryName().equalsIgnoreCase(locationAddress)) {
							// Changing the selection fires the spinner's listener, which refreshes
							// the digit limits; the dial code and country name are also set here
							// directly.
							spncountry.setSelection(i);
							String code = countryarray.get(i).getPhoneCode();

							if (Consts.IS_DEBUG)
								Log.e(TAG, "code: " + code);

							mCountryName = countryarray.get(i).getCountryName();

							if (Consts.IS_DEBUG)
								Log.e(TAG, "mCountry Name: " + mCountryName);

							tvcode.setText("+" + code);
							myAdapter.notifyDataSetChanged();
							// Stops at the first matching country, so a duplicate name later in
							// the list is never selected.
							break;

						}
					}
				}

				break;
			default:
				locationAddress = null;
			}
		}
	}
}
