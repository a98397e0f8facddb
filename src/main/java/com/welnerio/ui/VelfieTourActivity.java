/*
 * Shows a six-page swipeable tour while, in the background, it downloads sound catalogues for the
 * languages passed in the starting intent and stores them in local databases. onCreate reads the
 * language list and country, starts the GetDownloadSoundData task, a download service and an
 * analytics service, then wires the pager. The task runs insertUsingTimeStamp, which fetches a
 * timestamp index, picks the catalogue files for the chosen languages and hands each response to
 * insertDataIntoDB. When the task ends, isCompleted lets the button on the last page open
 * WelnerioMainActivity and start AddDatabaseIntoBgService; until then that button only shows the
 * progress view.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.DownloadVelfieVideoSoundService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.PageIndicator;
import com.welnerio.utils.ProgressWheel;
import com.velfie.Consts;
import com.velfie.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelfieTourActivity extends Activity {

	private final String TAG = getClass().getSimpleName();
	private String[] tourTitlesArray;
	private ViewPager viewPager;
	private TutorialPagerAdapter tutorialPagerAdapter;
	private ProgressWheel progressWheel;
	private PageIndicator circleIndicatorTutorial;
	private LinearLayout llNextImages;
	/**
	 * The adapter reassigns this and tvCotinueText each time it inflates a page, so both point at
	 * the views of the most recently inflated page, which need not be the page on screen.
	 */
	public LinearLayout llProgressView;

	private ImageView ivNextImage;

	/**
	 * Languages read from the "relationID" extra; matched case-insensitively against the index
	 * entries and later handed on to AddDatabaseIntoBgService.
	 */
	private ArrayList<String> arrListLanguageName = new ArrayList<String>();
	/**
	 * Filenames picked from the timestamp index for the chosen languages; insertUsingTimeStamp
	 * fills it and then fetches each entry in order.
	 */
	private ArrayList<String> arrListJsonFileList = new ArrayList<String>();

	/**
	 * Selects the asset parseJsonFiles opens (0 or 1); the finally block of insertDataIntoDB moves
	 * it from 0 to 1 and never further.
	 */
	int count = 0;

	/**
	 * Logo URLs gathered from folder entries; as a field it keeps every URL added by earlier
	 * insertDataIntoDB calls on this activity.
	 */
	private ArrayList<String> ImageLogoUrlList = new ArrayList<String>();
	/**
	 * One image per tour page; its length is the pager's page count, so tourTitlesArray must hold
	 * at least six entries because both are indexed by page position.
	 */
	public Integer[] tourImagesArray = { R.drawable.tour_screen_2, R.drawable.tour_screen_3, R.drawable.tour_screen_4, R.drawable.tour_screen_5, R.drawable.tour_screen_6, R.drawable.tour_screen_1, };
	private String countryName;

	private AddLanguageDatabase addLanguageDB;

	/**
	 * Set only by GetDownloadSoundData.onPostExecute; gates whether the last page shows the
	 * continue text and whether the button leaves the tour.
	 */
	private boolean isCompleted = false;
	// Set when the import fails, so it is not marked done
	private boolean isInsertFailed = false;
	public TextView tvCotinueText;
	public String fromAddLanguage = "";
	/**
	 * Last raw responses of the index and file requests; every insertUsingTimeStamp call
	 * overwrites them.
	 */
	private String result = null;
	private String resultURL = null;
	AnalyticsApp42Model app42Model;
	ArrayList<AnalyticsApp42Model> arrayList;
	private String screenName = "Tourscreen";
	long oldTimeStamp;
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.velfie_tour_screen);
		
		email = Preferences.getPreference(VelfieTourActivity.this, "user_email");

		initComponent();

		// Without extras the language list stays empty, so no index entry matches and nothing is
		// downloaded, yet the task still runs and sets isCompleted.
		if (getIntent().getExtras() != null) {
			arrListLanguageName = getIntent().getExtras().getStringArrayList("relationID");
			countryName = Preferences.getPreference(VelfieTourActivity.this, "countryName");
			// Spaces become underscores so the name can be part of the index filename, e.g.
			// "United States" becomes "United_States".
			if (countryName.contains(" ")) {
				countryName = countryName.replace(" ", "_");
			}

			if (Consts.IS_DEBUG) {
				Log.e(TAG, "ArrayList Size: " + arrListLanguageName.size());
			}
			fromAddLanguage = getIntent().getExtras().getString("from");
		}

		// Starting the task before the adapter exists works because onPostExecute is posted to the
		// main thread, which cannot run it until onCreate has returned and tutorialPagerAdapter is
		// set.
		GetDownloadSoundData downloadSoundData = new GetDownloadSoundData();
		downloadSoundData.execute();

		Intent downloadVideoVelfieIntent = new Intent(VelfieTourActivity.this, DownloadVelfieVideoSoundService.class);
		startService(downloadVideoVelfieIntent);

		tutorialPagerAdapter = new TutorialPagerAdapter();
		viewPager.setAdapter(tutorialPagerAdapter);
		circleIndicatorTutorial.setViewPager(viewPager);

		circleIndicatorTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every page sends one analytics event with its step name; pages 0 to 3 also hide
				// the progress and continue views, page 4 leaves them as they are, and page 5
				// picks one by isCompleted.
				switch (position) {
				case 0:
					llProgressView.setVisibility(View.GONE);
					tvCotinueText.setVisibility(View.GONE);
					ivNextImage.setImageResource(R.drawable.nextbtn);
					
					arrayList = new ArrayList<AnalyticsApp42Model>();
					app42Model = new AnalyticsApp42Model();
					app42Model.setKey("DemoSteps 1");
					app42Model.setValue("Step 1");
					arrayList.add(app42Model);
					CommonUtils.analyticsApp42(arrayList, "DemoSteps", screenName, email, VelfieTourActivity.this);
					
					break;
				case 1:
					llProgressView.setVisibility(View.GONE);
					tvCotinueText.setVisibility(View.GONE);
					ivNextImage.setImageResource(R.drawable.nextbtn);
					
					arrayList = new ArrayList<AnalyticsApp42Model>();
					app42Model = new AnalyticsApp42Model();
					app42Model.setKey("Step 2");
					app42Model.setValue("Step 2");
					arrayList.add(app42Model);
					CommonUtils.analyticsApp42(arrayList, "DemoSteps", screenName, email, VelfieTourActivity.this);
					
					break;
				case 2:
					llProgressView.setVisibility(View.GONE);
					tvCotinueText.setVisibility(View.GONE);
					ivNextImage.setImageResource(R.drawable.nextbtn);
					
					arrayList = new ArrayList<AnalyticsApp42Model>();
					app42Model = new AnalyticsApp42Model();
					app42Model.setKey("Step 3");
					app42Model.setValue("Step 3");
					arrayList.add(app42Model);
					CommonUtils.analyticsApp42(arrayList, "DemoSteps", screenName, email, VelfieTourActivity.this);
					
					break;

				case 3:
					llProgressView.setVisibility(View.GONE);
					tvCotinueText.setVisibility(View.GONE);
					ivNextImage.setImageResource(R.drawable.nextbtn);
					
					arrayList = new ArrayList<AnalyticsApp42Model>();
					app42Model = new AnalyticsApp42Model();
					app42Model.setKey("Step 4");
					app42Model.setValue("Step 4");
					arrayList.add(app42Model);
					CommonUtils.analyticsApp42(arrayList, "DemoSteps", screenName, email, VelfieTourActivity.this);
					
					break;

				case 4:
					ivNextImage.setImageResource(R.drawable.nextbtn);
					
					arrayList = new ArrayList<AnalyticsApp42Model>();
					app42Model = new AnalyticsApp42Model();
					app42Model.setKey("Step 5");
					app42Model.setValue("Step 5");
					arrayList.add(app42Model);
					CommonUtils.analyticsApp42(arrayList, "DemoSteps", screenName, email, VelfieTourActivity.this);
					
					break;
					
				case 5:
					// While the download runs the last page shows the progress view; once
					// onPostExecute has set isCompleted it shows the continue text instead.
					if (!isCompleted) {
						llProgressView.setVisibility(View.VISIBLE);
						tvCotinueText.setVisibility(View.GONE);
					} else {
						llProgressView.setVisibility(View.GONE);
						tvCotinueText.setVisibility(View.VISIBLE);
					}
					ivNextImage.setImageResource(R.drawable.continuebtn);
					
					arrayList = new ArrayList<AnalyticsApp42Model>();
					app42Model = new AnalyticsApp42Model();
					app42Model.setKey("Step 6");
					app42Model.setValue("Step 6");
					arrayList.add(app42Model);
					CommonUtils.analyticsApp42(arrayList, "Demo Steps", screenName, email, VelfieTourActivity.this);
					
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		llNextImages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getItem(+1) on pages 0 to 4 gives 1 to 5, so the pager just advances; on page 5
				// it gives 6, and only then does the button try to leave the tour.
				if (tourTitlesArray != null) {
					if (getItem(+1) < 6) {
						viewPager.setCurrentItem(getItem(+1), true);
					} else {
						ivNextImage.setImageResource(R.drawable.continuebtn);
						
						llProgressView.setVisibility(View.VISIBLE);
						tvCotinueText.setVisibility(View.GONE);

						// finish does not stop this method, so the background service below is
						// still started after the main activity is launched, carrying the same
						// language list.
						if (isCompleted) {
							llProgressView.setVisibility(View.GONE);
							tvCotinueText.setVisibility(View.VISIBLE);

							llNextImages.setEnabled(true);
							
							Intent intent = new Intent(VelfieTourActivity.this, WelnerioMainActivity.class);
							startActivity(intent);
							finish();

							Intent intent_service = new Intent(VelfieTourActivity.this, AddDatabaseIntoBgService.class);
							intent_service.putExtra("relationID", arrListLanguageName);
							startService(intent_service);
						} else {
							isCompleted = false;
							llProgressView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		// Analytics
		Intent intentAnalytics = new Intent(VelfieTourActivity.this, VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Tour Screen");
		startService(intentAnalytics);
		
	}
	
	/**
	 * Looks up the views the rest of the activity uses; must run before the pager and listeners
	 * are set up in onCreate.
	 */
	private void initComponent() {
		tourTitlesArray = getResources().getStringArray(R.array.tour_title_array);

		viewPager = (ViewPager) findViewById(R.id.pager_tutorial);
		llNextImages = (LinearLayout) findViewById(R.id.ll_next_btn);

		ivNextImage = (ImageView) findViewById(R.id.iv_tour_next_continue);
		ivNextImage.setImageResource(R.drawable.nextbtn);

		circleIndicatorTutorial = (PageIndicator) findViewById(R.id.circle_indicator_tutorial);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar_velfie_tour);

	}

	/**
	 * Returns the current page plus an offset, e.g. page 3 with +1 gives 4.
	 */
	private int getItem(int i) {
		return viewPager.getCurrentItem() + i;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds each tour page from row_velfie_tour_screen, taking the title and image for that
	 * position; the pager asks for as many pages as tourImagesArray holds.
	 */
	public class TutorialPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private FrameLayout frameVideoPlay;

		public TutorialPagerAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return tourImagesArray.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The root of row_velfie_tour_screen must be a RelativeLayout, because this check and
			// destroyItem both cast the page object to it.
			return view == ((RelativeLayout) object);
		}

		/**
		 * Overwritten on each instantiateItem call, so they only ever hold the views of the page
		 * inflated last.
		 */
		private TextView tvTourTitle;
		private ImageView ivTourImages;
		private RelativeLayout rlTourImages;
		private VideoView videoView;
		private ProgressWheel progressWheel;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = inflater.inflate(R.layout.row_velfie_tour_screen, container, false);

			tvTourTitle = (TextView) itemView.findViewById(R.id.tour_title);
			rlTourImages = (RelativeLayout) itemView.findViewById(R.id.rl_tour_image);

			frameVideoPlay = (FrameLayout) itemView.findViewById(R.id.video_framLayout);
			videoView = (VideoView) itemView.findViewById(R.id.youtubeplayerview);
			progressWheel = (ProgressWheel) itemView.findViewById(R.id.progressBar_promo_video);

			ivTourImages = (ImageView) itemView.findViewById(R.id.iv_tour_images);
			// Points the activity's shared progress and continue views at this page's copies, so
			// later visibility changes affect whichever page was inflated most recently.
			VelfieTourActivity.this.llProgressView = (LinearLayout) itemView.findViewById(R.id.ll_progressbar);
			VelfieTourActivity.this.tvCotinueText = (TextView) itemView.findViewById(R.id.progress_complete_text);

			tvTourTitle.setText(tourTitlesArray[position]);

			ivTourImages.setVisibility(View.VISIBLE);
			ivTourImages.setBackgroundResource(tourImagesArray[position]);

			// Only the last page starts with its progress view shown, since it is the one that
			// waits for the download.
			if (position == 5) {
				llProgressView.setVisibility(View.VISIBLE);
			} else {
				llProgressView.setVisibility(View.GONE);
			}

			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((RelativeLayout) object);
		}

		/**
		 * Called from onPostExecute once the import ends; notifyDataSetChanged does not recreate
		 * existing pages here, since getItemPosition is not overridden and the default keeps them.
		 */
		public void getViewUpadte() {
			llProgressView.setVisibility(View.GONE);
			tvCotinueText.setVisibility(View.VISIBLE);
			notifyDataSetChanged();
		}
	}

	/**
	 * Runs the network download and database import off the main thread, then unlocks the last
	 * page on the main thread.
	 */
	public class GetDownloadSoundData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception from either index attempt lands here and marks the import as failed.
			try {
				insertUsingTimeStamp();
			} catch (Exception e) {
				e.printStackTrace();
				isInsertFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			tutorialPagerAdapter.getViewUpadte();

			// The button image changes at once only if the user is already on the last page;
			// otherwise onPageSelected sets it on arrival.
			if (viewPager.getCurrentItem() == 5) {
				ivNextImage.setImageResource(R.drawable.continuebtn);
			}
			// isCompleted becomes true even after a failure so the user can still leave the tour;
			// only the two preferences below record a successful import.
			isCompleted = true;
			llNextImages.setEnabled(true);

			if (!isInsertFailed) {
				Preferences.setPreference(VelfieTourActivity.this, "is_insert_into_database", true);
				Preferences.setPreference(VelfieTourActivity.this, "isSignUpCompleted", true);
			}
		}
	}

	/**
	 * Reads a bundled JSON asset picked by count, English for 0 and Hindi for 1, joins its lines
	 * without separators and passes the text to insertDataIntoDB.
	 */
	public void parseJsonFiles() {
		InputStream is = null;

		AssetManager assManager = getApplicationContext().getAssets();
		StringBuilder buf = new StringBuilder();
		try {

			if (count == 0) {
				try {
					is = assManager.open("json/English_v5.json");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (count == 1) {
				try {
					is = assManager.open("json/Hindi_v5.json");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String line;

			while ((line = in.readLine()) != null)
				buf.append(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		insertDataIntoDB(buf.toString());
	}

	/**
	 * Fetches the country's timestamp index, keeps the entries whose language was chosen, resets
	 * their stored timestamp, then downloads and imports each matching catalogue file; it blocks,
	 * so it must run off the main thread.
	 */
	public void insertUsingTimeStamp() throws Exception {
		try {
			
			// Built from the country name and then lowercased, e.g. "United_States" gives
			// "timestamp_first_united_states_v9.json".
			String FileName = "timestamp_first_" + countryName + "_v9.Json";
			RestClient restClient = new RestClient("http://content.example/rest/json/" + FileName.toLowerCase().trim());

			result = restClient.execute(RestClient.RequestMethod.POST);
			JSONObject mainJsonObj = new JSONObject(result);

			if (result != null) {
				JSONArray jsonArray = mainJsonObj.getJSONArray("timestamp");
				addLanguageDB = new AddLanguageDatabase(VelfieTourActivity.this);
				addLanguageDB.open();

				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject mainObject = jsonArray.getJSONObject(i);
						if (Consts.IS_DEBUG) {
							Log.v(TAG, "filename: " + mainObject.getString("filename"));
							Log.v(TAG, "updated_time: " + mainObject.getString("updated_time"));
							Log.v(TAG, "languages: " + mainObject.getString("language"));
						}
						// Each index entry is compared with every chosen language; a match records
						// the entry's filename and writes the fixed value to the timp_stamp column
						// for that language in AddLanguageDatabase.
						for (int j = 0; j < arrListLanguageName.size(); j++) {
							if ((arrListLanguageName.get(j).toLowerCase()).equalsIgnoreCase(mainObject.getString("language").toLowerCase())) {
								arrListJsonFileList.add(mainObject.getString("filename"));
								ContentValues mEntity = new ContentValues();
								mEntity.put("timp_stamp", "0000000");
								addLanguageDB.UpdateLanguageAndTimeStamp(mEntity, mainObject.getString("language").toLowerCase());
							}
						}
					}

					if (arrListJsonFileList != null && arrListJsonFileList.size() > 0) {
						if (Consts.IS_DEBUG) {
							Log.e(TAG, "JsonFile List Size : " + arrListJsonFileList.size());
						}

						// Files are fetched one after another in index order; a null response
						// skips that file and the loop goes on to the next one.
						for (int fileCount = 0; fileCount < arrListJsonFileList.size(); fileCount++) {
							RestClient mClient = new RestClient("http://content.example/rest/json/" + arrListJsonFileList.get(fileCount));

							resultURL = mClient.execute(RestClient.RequestMethod.POST);

							if (resultURL != null) {
								insertDataIntoDB(resultURL);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the country-specific path, such as a missing index or malformed JSON,
			// is retried with the country-independent index; an exception thrown in this block
			// propagates to doInBackground.
			e.printStackTrace();
			// Fall back to the timestamp file that does not depend on the country
			String FileName = "timestamp_first_v9.Json";
			RestClient restClient = new RestClient("http://content.example/rest/json/" + FileName.toLowerCase().trim());

			result = restClient.execute(RestClient.RequestMethod.POST);
			JSONObject mainJsonObj = new JSONObject(result);

			if (result != null) {
				JSONArray jsonArray = mainJsonObj.getJSONArray("timestamp");
				addLanguageDB = new AddLanguageDatabase(VelfieTourActivity.this);
				addLanguageDB.open();

				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject mainObject = jsonArray.getJSONObject(i);
						if (Consts.IS_DEBUG) {
							Log.v(TAG, "filename: " + mainObject.getString("filename"));
							Log.v(TAG, "updated_time: " + mainObject.getString("updated_time"));
							Log.v(TAG, "languages: " + mainObject.getString("language"));
						}
						for (int j = 0; j < arrListLanguageName.size(); j++) {
							if ((arrListLanguageName.get(j).toLowerCase()).equalsIgnoreCase(mainObject.getString("language").toLowerCase())) {
								arrListJsonFileList.add(mainObject.getString("filename"));
								ContentValues mEntity = new ContentValues();
								mEntity.put("timp_stamp", "0000000");
								addLanguageDB.UpdateLanguageAndTimeStamp(mEntity, mainObject.getString("language").toLowerCase());
							}
						}
					}

					if (arrListJsonFileList != null && arrListJsonFileList.size() > 0) {
						if (Consts.IS_DEBUG) {
							Log.e(TAG, "JsonFile List Size : " + arrListJsonFileList.size());
						}

						for (int fileCount = 0; fileCount < arrListJsonFileList.size(); fileCount++) {
							RestClient mClient = new RestClient("http://content.example/rest/json/" + arrListJsonFileList.get(fileCount));

							resultURL = mClient.execute(RestClient.RequestMethod.POST);

							if (resultURL != null) {
								insertDataIntoDB(resultURL);
							}

						}
					}
				}
			}
		} finally {
				addLanguageDB.close();
		}
	}

	/**
	 * Imports one catalogue response: top-level sounds first, then folders with their nested
	 * sounds, each in its own transaction, and finally starts downloading the collected folder
	 * logos.
	 */
	public void insertDataIntoDB(String result) {
		try {

			if (!result.equals("") || result.equals(null)) {
				JSONObject mainJsonObj = new JSONObject(result);

				// Only responses whose "code" is "200" are imported; any other code skips both
				// transactions.
				if (!mainJsonObj.getString("code").equalsIgnoreCase("400") && mainJsonObj.getString("code").equalsIgnoreCase("200")) {
					String filePath = mainJsonObj.getString("file_path");
					

					MySoundDatabase mySoundDatabase = new MySoundDatabase(VelfieTourActivity.this);
					try {
						// The whole top-level list is one transaction: a bad entry throws, the
						// catch logs it, and endTransaction without setTransactionSuccessful rolls
						// back every row of this list.
						mySoundDatabase.mDatabase.beginTransaction();
						JSONArray filesJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("files");
						for (int i = 0; i < filesJsonArray.length(); i++) {
							JSONObject filesjsonobj = filesJsonArray.getJSONObject(i);
							SoundModel soundModel = new SoundModel();

							soundModel.setSoundID(filesjsonobj.getString("SoundId"));
							soundModel.setSoundName(filesjsonobj.getString("SoundTitle"));
							// The sound URL is the response's file_path, a path separator and
							// SoundName, e.g. "base" and "a.mp3" give "base/a.mp3" on a '/'
							// platform.
							soundModel.setSoundUrl(new StringBuilder(filePath).append(File.separator).append(filesjsonobj.getString("SoundName")).toString());
							soundModel.setTags(filesjsonobj.getString("Featured"));

							if (filesjsonobj.has("Language"))
								soundModel.setLanguage(filesjsonobj.getString("Language"));

							soundModel.setAddedBy(filesjsonobj.getString("Name"));
							soundModel.setIsDeleted(filesjsonobj.getString("isDeleted"));
							// Keeps a favourite flag already stored for this sound ID: only a
							// stored "1" stays "1", and any other result, including a sound not
							// yet stored, gives "0".
							soundModel.setIsFavorite("1".equals(mySoundDatabase.isFavorite(soundModel.getSoundID())) ? "1" : "0");

							mySoundDatabase.createSound(soundModel, false);

							// Lets other threads reach the database between rows of a long import
							// without ending the transaction for good.
							mySoundDatabase.mDatabase.yieldIfContendedSafely();
						}
						mySoundDatabase.mDatabase.setTransactionSuccessful();
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
					} finally {
						mySoundDatabase.mDatabase.endTransaction();
						mySoundDatabase.closeDatabase();
					}
					
					try {
						mySoundDatabase.mDatabase.beginTransaction();
						JSONArray foldersJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("folders");
						for (int i = 0; i < foldersJsonArray.length(); i++) {
							JSONObject foldersjsonobj = foldersJsonArray.getJSONObject(i);

							ContentValues mFolderEntity = new ContentValues();
							mFolderEntity.put("folder_name", foldersjsonobj.getString("folder_name"));
							mFolderEntity.put("uploaded_by", foldersjsonobj.getString("Name"));
							// Position must parse as an integer; if it does not, the exception
							// rolls back the whole folder transaction.
							mFolderEntity.put("orderRecord", Integer.parseInt(foldersjsonobj.getString("Position")));
							mFolderEntity.put("BannerImage", foldersjsonobj.getString("BannerImage"));
							mFolderEntity.put("BannerUrl", foldersjsonobj.getString("BannerUrl"));
							mFolderEntity.put("GridImage", foldersjsonobj.getString("GridImage"));
							mFolderEntity.put("IconName", foldersjsonobj.getString("IconName"));
							mFolderEntity.put("logoURL", foldersjsonobj.getString("LogoUrl"));
							mFolderEntity.put("isVideoDisplay", foldersjsonobj.getString("is_video"));

							// A folder without isTagDeleted is stored with isCategoryDeleted set
							// to "1".
							if (foldersjsonobj.has("isTagDeleted"))
								mFolderEntity.put("isCategoryDeleted", foldersjsonobj.getString("isTagDeleted"));
							else
								mFolderEntity.put("isCategoryDeleted", "1");

							// Logo URLs are file_path and LogoUrl joined directly with no
							// separator; empty logo values are not collected.
							if (foldersjsonobj.getString("LogoUrl") != null && !foldersjsonobj.getString("LogoUrl").equals(""))
								ImageLogoUrlList.add(new StringBuilder(filePath).append(foldersjsonobj.getString("LogoUrl")).toString());

							mySoundDatabase.InsertFolderIntoDB(mFolderEntity, foldersjsonobj.getString("folder_name"));

							// Nested sounds are optional per folder, and each field is set only
							// when present, so missing keys leave the SoundModel defaults.
							if (foldersjsonobj.has("files")) {
								JSONArray MyfilesJsonArray = foldersjsonobj.getJSONArray("files");

								for (int j = 0; j < MyfilesJsonArray.length(); j++) {
									JSONObject myfilesjsonobj = MyfilesJsonArray.getJSONObject(j);
									SoundModel soundModel = new SoundModel();

									if (myfilesjsonobj.has("SoundId"))
										soundModel.setSoundID(myfilesjsonobj.getString("SoundId"));

									if (myfilesjsonobj.has("SoundTitle"))
										soundModel.setSoundName(myfilesjsonobj.getString("SoundTitle"));

									if (myfilesjsonobj.has("SoundName"))
										soundModel.setSoundUrl(new StringBuilder(filePath).append(File.separator).append(myfilesjsonobj.getString("SoundName")).toString());

									if (myfilesjsonobj.has("Featured"))
										soundModel.setTags(myfilesjsonobj.getString("Featured"));

									if (myfilesjsonobj.has("Language"))
										soundModel.setLanguage(myfilesjsonobj.getString("Language"));

									if (myfilesjsonobj.has("Name"))
										soundModel.setAddedBy(myfilesjsonobj.getString("Name"));

									if (myfilesjsonobj.has("isDeleted"))
										soundModel.setIsDeleted(myfilesjsonobj.getString("isDeleted"));

									if (myfilesjsonobj.has("SoundLyrics"))
										soundModel.setSoundLyrics(myfilesjsonobj.getString("SoundLyrics"));
									soundModel.setIsFavorite("1".equals(mySoundDatabase.isFavorite(soundModel.getSoundID())) ? "1" : "0");

									mySoundDatabase.createSound(soundModel, false);
									mySoundDatabase.mDatabase.yieldIfContendedSafely();
								}
							}
						}
						mySoundDatabase.mDatabase.setTransactionSuccessful();
					} catch (Exception ex) {
						Log.e(TAG, ex.toString());
					} finally {
						mySoundDatabase.mDatabase.endTransaction();
						mySoundDatabase.closeDatabase();
					}
				}
				// Starts a download for every logo URL gathered so far, including URLs from
				// earlier responses, because the list is a field.
				DownloadImageAsyncTask mDownloadImageAsyncTask = new DownloadImageAsyncTask(ImageLogoUrlList);
				mDownloadImageAsyncTask.execute("");
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Runs even when the import throws, so the first call always moves count from 0 to 1.
			if (count == 0) {
				count++;
			}
		}

	}
}
