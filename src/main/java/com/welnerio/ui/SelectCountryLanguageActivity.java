/*
 * Lets the user pick a country on one vertical wheel and one of that country's languages on a
 * second wheel, then registers the choice with the server and stores it locally. The server's
 * country and language list is fetched as request 5, when the activity is created. onTaskCompleted
 * parses that reply into arrListCountry, and setCountryWheels fills both wheels from it. Wheel
 * changes update the shared selection fields (countryID, languageID, strRelationID and the names).
 * Tapping the bottom bar sends strRelationID as request 8, and a 200 reply writes the selection to
 * AddLanguageDatabase and opens VelfieTourActivity.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.model.CountryModel;
import com.welnerio.model.LanguageModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ToastUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own listener for three things: taps on the bottom bar, wheel item clicks
 * (ignored), and async replies, which are told apart by request id 5 or 8.
 */
public class SelectCountryLanguageActivity extends Activity implements View.OnClickListener, OnWheelClickedListener,CommonAsyncTask.onAsynctaskCompletedListener<String>{

	private final String TAG=getClass().getSimpleName();


	private WheelVerticalView wheelCountry,wheelLanguage;
	private ArrayList<CountryModel> arrListCountry;
	private ArrayList<LanguageModel> arrListLanguage; 
	/**
	 * countryWheelPos is the index of the country whose languages the language wheel shows.
	 * LanguageWheelPos is only ever read, so the language wheel is always reset to item 0.
	 */
	private int countryWheelPos=0,LanguageWheelPos=0;;
	private JSONObject countryJsonObj,languageJsonObj;

	private JSONArray countryJsonArray,languageJsonArray;
	/**
	 * Parallel arrays indexed by language wheel position. setCountryWheels rebuilds them for the
	 * selected country, and updateLanguage reads the selection from them.
	 */
	private String[] myCountryNameArr,myRelationArr,myLanguageIdArr;
	public static String[] myLanguageArr;
	private TextView tventerText;
	/**
	 * These start empty and are filled from the wheels. strRelationID is sent by request 8, and
	 * all five values are written to the database on its 200 reply.
	 */
	private String languageID="",strRelationID="",languageName="",countryID="",countryName="";
	private RelativeLayout rlProgressDialog,rlEnter;
	private Dialog dialog;
	private CommonAsyncTask getCountryLanguageAsyncTask;
	/**
	 * Stays 0 when the extra is missing, because Bundle.getInt defaults to 0. The value 101 only
	 * changes the bottom bar label.
	 */
	private int getAddLanguageintent=0;
	private AddLanguageDatabase addLanguageDB;
	private CommonAsyncTask addLangAsyncTask;
	String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_country_language);
		initComponent();

		if(getIntent().getExtras()!=null)
		{
			getAddLanguageintent=getIntent().getExtras().getInt("AddLanguage");
			from = getIntent().getExtras().getString("from");
			if(Consts.IS_DEBUG)
				System.out.println("from --" + from);
		}

		if(getAddLanguageintent==101)
		{
			tventerText.setText("Add Language");
		}else{
			tventerText.setText("Enter");
		}
		
	    // The wheels stay empty until the request 5 reply arrives. Without a network connection
	    // they are never filled.
	    getCountryList(SelectCountryLanguageActivity.this);
	}

	private void initComponent()
	{
		arrListCountry= new ArrayList<CountryModel>();

		rlEnter=(RelativeLayout) findViewById(R.id.rl_enter_next_screen);
		rlEnter.setOnClickListener(this);

		tventerText=(TextView) findViewById(R.id.tv_bottom_text);
		wheelCountry=(WheelVerticalView) findViewById(R.id.wheel_country );
		wheelLanguage=(WheelVerticalView) findViewById(R.id.wheel_Language );
		
		addLanguageDB= new AddLanguageDatabase(this);
		// The database is opened here so that a first 200 reply to request 8 can insert into it.
		addLanguageDB.open();
	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(AbstractWheel wheel) {
		}
		@Override
		public void onScrollingFinished(AbstractWheel wheel) {
		}
	};

	/**
	 * A country change rebuilds the language arrays by matching the new country's name. The flag
	 * is false, so the country adapter is left alone, and the language wheel resets to its first
	 * entry. A language change reads the entry at newValue from the country at countryWheelPos.
	 */
	private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

			if (wheel.equals(wheelCountry)) {
				// For example, scrolling from index 0 to 2 passes the name at index 2.
				// setCountryWheels then finds that country with a trimmed, case-insensitive
				// comparison.
				setCountryWheels(arrListCountry.get(newValue).getCountryName(),false);
				countryWheelPos= wheel.getCurrentItem();

				countryID=	arrListCountry.get(newValue).getCountryid();
				countryName= arrListCountry.get(newValue).getCountryName();
				if(Consts.IS_DEBUG)
					Log.e(TAG,"Country Selection : "+arrListCountry.get(newValue).getCountryName());
				
			}
			else if (wheel.equals(wheelLanguage)) {

				// This lookup is only correct while countryWheelPos matches the country whose
				// languages the wheel is showing.
				languageID= arrListCountry.get(countryWheelPos).getLanguageArray().get(newValue).getLangid();
				languageName=arrListCountry.get(countryWheelPos).getLanguageArray().get(newValue).getLanguageName();
				strRelationID=arrListCountry.get(countryWheelPos).getLanguageArray().get(newValue).getRelationId();
				
				if(Consts.IS_DEBUG)
					Log.e(TAG,"Language Name : "+arrListCountry.get(countryWheelPos).getLanguageArray().get(newValue).getLanguageName()
								+"  Language Relation : "+arrListCountry.get(countryWheelPos).getLanguageArray().get(newValue).getRelationId());
			}
		}
	};

	@Override
	public void onItemClicked(AbstractWheel wheel, int itemIndex) {
	}	


	public void getCountryList(Context mContext)
	{
		if(CommonUtils.isNetworkAvailable(mContext)){
			// The progress dialog cannot be cancelled. It is dismissed in the finally block of
			// onTaskCompleted, whatever the reply.
			dialog = new Dialog(mContext,R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			// Request id 5 sends the reply to the country-list branch of onTaskCompleted.
			getCountryLanguageAsyncTask = new CommonAsyncTask(mContext, this, "key", 5);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			getCountryLanguageAsyncTask.execute("https://c.app.example/rest/v9/api/getLan_country/", null, "POST");
		}
		else{
			new ToastUtils(mContext).showToast(getResources().getString(R.string.internet_alert));
		}
	}

	/**
	 * Both branches parse a JSON body and act only when "code" is 200. Any JSON or index error is
	 * caught and printed, and the progress dialog is closed in every case.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {
		try {
			if(Request_id==5){

				JSONObject mainJsonObj= new JSONObject(result);
				if(mainJsonObj.getInt("code")== 200)
				{
					// Each relation_info entry needs Countryid, CountryName and a "language" array
					// whose items have Langid, RelationId and LanguageName. A missing key throws,
					// which stops parsing and leaves the wheels unset.
					countryJsonArray= mainJsonObj.getJSONArray("relation_info");

					if(Consts.IS_DEBUG)
					{
						Log.e(TAG,"Country JSON Array Length : "+countryJsonArray.length());
						Log.e(TAG,"Country JSON Array  : "+countryJsonArray.toString());
					}
					int countryCount=countryJsonArray.length();

					for(int i=0;i<countryCount;i++)
					{
						countryJsonObj=countryJsonArray.getJSONObject(i);
						CountryModel countryModel= new CountryModel();

						countryModel.setCountryid(countryJsonObj.getString("Countryid"));
						countryModel.setCountryName(countryJsonObj.getString("CountryName"));

						languageJsonArray=countryJsonObj.getJSONArray("language");
						int languageCount=languageJsonArray.length();
						// Each country with languages gets a fresh list, so no two countries share
						// one. A country with an empty array never has setLanguageArray called.
						if(languageJsonArray.length()>0){
							arrListLanguage= new ArrayList<LanguageModel>();
							for(int j=0;j<languageCount;j++)
							{
								languageJsonObj=languageJsonArray.getJSONObject(j);

								LanguageModel languageModel= new LanguageModel();
								languageModel.setLangid(languageJsonObj.getString("Langid"));
								languageModel.setRelationId(languageJsonObj.getString("RelationId"));
								languageModel.setLanguageName(languageJsonObj.getString("LanguageName"));

								arrListLanguage.add(languageModel);
							}
							if(Consts.IS_DEBUG)
								Log.e(TAG,"Language ArrayList Size : "+arrListLanguage.size());

							countryModel.setLanguageArray(arrListLanguage);
						}

						arrListCountry.add(countryModel);
					}
					if(Consts.IS_DEBUG)
						Log.e(TAG, "Country ArrayList size : "+arrListCountry.size());

					// The first country's languages are shown at first. Only this call passes
					// true, so the country wheel gets its adapter and listeners just once. An
					// empty relation_info makes get(0) throw, and the catch block swallows it.
					setCountryWheels(arrListCountry.get(0).getCountryName(),true);
				}
			}

			// This branch handles the reply to the add request sent from displayProgressDialog.
			if(Request_id==8){
				JSONObject mainJsonObj= new JSONObject(result);
				if(mainJsonObj.getInt("code")== 200)
				{
					// An earlier Enter's reply closed the database (the user came back from the tour)
					addLanguageDB.open();
					ContentValues mEntity = new ContentValues();
					mEntity.put("country_id", countryID);
					mEntity.put("country_name", countryName);
					mEntity.put("language_id", languageID);
					mEntity.put("relation_id", strRelationID);
					// Only the language name is stored in lowercase. The other values are stored
					// as received.
					mEntity.put("language_name", languageName.toLowerCase());
					addLanguageDB.InsertIntoOfferListDB(mEntity,strRelationID);
					ArrayList<String>arrListLanguageName = addLanguageDB.getLanguageName();
					// The tour starts only when the database returns at least one language name.
					// The whole list is passed under the extra key relationID.
					if(arrListLanguageName!=null && arrListLanguageName.size()>0)
					{
						Preferences.setPreference(SelectCountryLanguageActivity.this, "is_insert_into_database", false);
						Intent mIntent = new Intent(SelectCountryLanguageActivity.this, VelfieTourActivity.class);
						mIntent.putExtra("relationID",arrListLanguageName);
						mIntent.putExtra("isSelectCountry",true);
	    				startActivity(mIntent);						
					}
					// The database is closed after each 200 reply to request 8 and reopened by the next.
					addLanguageDB.close();
				}
			}

		}catch (Exception e) {   
			e.printStackTrace();
		}finally{
			// This dismissal covers both request ids, including failed or non-200 replies.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}


	// Set Country Wheel Function
	private void setCountryWheels(String countrName,boolean flag) {

		// Rebuilds the country name array on every call. For the country whose trimmed name
		// matches countrName, ignoring case, it sets countryID and countryName and copies that
		// country's languages into the three parallel arrays. For example, with countries A [x,y]
		// and B [z], passing "b" gives myLanguageArr of length 1 holding z.
		myCountryNameArr= new String[arrListCountry.size()];
		for(int i=0;i<arrListCountry.size();i++)
		{
			myCountryNameArr[i]=arrListCountry.get(i).getCountryName();
			
			if(arrListCountry.get(i).getCountryName().trim().equalsIgnoreCase(countrName))
			{
				countryID = arrListCountry.get(i).getCountryid();
				countryName = arrListCountry.get(i).getCountryName();
				if(arrListCountry.get(i).getLanguageArray().size()>0)
				{
					myLanguageArr= new String[arrListCountry.get(i).getLanguageArray().size()];
					myRelationArr= new String[arrListCountry.get(i).getLanguageArray().size()];
					myLanguageIdArr= new String[arrListCountry.get(i).getLanguageArray().size()];
					
					for(int j=0;j<arrListCountry.get(i).getLanguageArray().size();j++)
					{
						myLanguageArr[j]=arrListCountry.get(i).getLanguageArray().get(j).getLanguageName();
						myRelationArr[j]=arrListCountry.get(i).getLanguageArray().get(j).getRelationId();
						myLanguageIdArr[j]=arrListCountry.get(i).getLanguageArray().get(j).getLangid();
						
					}
				}
			}
		}

		// True only on the first load, so the country adapter is not replaced while the user
		// scrolls.
		if(flag)
		{
			ArrayWheelAdapter<String> countryAdapter = new ArrayWheelAdapter<String>(this, myCountryNameArr);
			wheelCountry.setViewAdapter(countryAdapter);
			wheelCountry.setCurrentItem(0);
			wheelCountry.addClickingListener(this);
			wheelCountry.addChangingListener(changedListener);
			wheelCountry.addScrollingListener(scrolledListener);
		}
		// The language wheel is refreshed on every call, after the arrays have been rebuilt for
		// the matched country.
		updateLanguage(wheelLanguage, myLanguageArr,myRelationArr,myLanguageIdArr);
	}

	// Set Language Wheel Function
	private void updateLanguage(AbstractWheel langAbstractWheel, String[] languageArr, String[] relationID,String[] myLanguageIdArr2) {

		// Installs the language adapter and sets the wheel to LanguageWheelPos. The initial
		// selection is then copied from the field arrays at the wheel's current item, which means
		// the first language unless a change has been made.
		ArrayWheelAdapter<String> LanguageAdapter = new ArrayWheelAdapter<String>(this, languageArr);
		if(LanguageAdapter!= null) {
			langAbstractWheel.setViewAdapter(LanguageAdapter);
			langAbstractWheel.setCurrentItem(LanguageWheelPos);
			langAbstractWheel.addClickingListener(this);
			langAbstractWheel.addChangingListener(changedListener);
			langAbstractWheel.addScrollingListener(scrolledListener);

			languageName= myLanguageArr[langAbstractWheel.getCurrentItem()];
			strRelationID= myRelationArr[langAbstractWheel.getCurrentItem()];
			languageID= myLanguageIdArr[langAbstractWheel.getCurrentItem()];
			
		}
		if(Consts.IS_DEBUG)
			Log.e(TAG, "Language Name ** : "+languageName+"  Language Relation ** : "+strRelationID);
	}


	@Override
	public void onClick(View view) {

		// The bottom bar is the only view that registers this listener, so a tap here starts the
		// add request.
		if(view== rlEnter)
		{
			displayProgressDialog(SelectCountryLanguageActivity.this);
		}
	}
	/**
	 * Shows a non-cancelable progress dialog and sends the add request. The parameters are the
	 * preference user_id and the currently selected strRelationID. Without a network connection,
	 * only a toast is shown.
	 */
	public void displayProgressDialog(Context mContext)
	{
		if(CommonUtils.isNetworkAvailable(mContext)){
			dialog = new Dialog(mContext,R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			rlProgressDialog = (RelativeLayout) dialog.findViewById(R.id.rl_progress_dialog);
			TextView tvProgressText = (TextView)dialog.findViewById(R.id.tv_custom_progress_dialog);
			FontUtils.setFont(mContext, tvProgressText,getResources().getString(R.string.font_droidsans));
			// Request id 8 sends the reply to the branch of onTaskCompleted that writes to the
			// database and starts the tour.
			addLangAsyncTask = new CommonAsyncTask(mContext, this, "key", 8);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("userId",Preferences.getPreference(mContext, "user_id"));
			mParams.put("RelationIds",strRelationID);
			addLangAsyncTask.execute("https://c.app.example/rest/v9/api/addLan_country/", mParams, "POST");

		}
		else{
			new ToastUtils(mContext).showToast(getResources().getString(R.string.internet_alert));
		}

	}
	/**
	 * This only delegates to the superclass. The database opened in initComponent is not closed
	 * here.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
