/*
 * Searches a remote sound catalogue and shows either the matching sounds or, when none come back,
 * a list of trending search names, both in the same ListView. SearchResultAsyncTask fills
 * arrListSearchSound and arrListTrandingSearch and then installs SearchResultAdapter or
 * TrandingSearchAdapter. Row clicks play a sound through BackgroundMusicPlayService, downloading
 * it into Consts.SDCARD_DIR first if needed. Other row actions copy the file into
 * Consts.SDCARD_DIR_COPY_SOUND before handing it to another app, write favourite flags through
 * MySoundDatabase, or start CreateWelnerioActivity. The activity, its adapters and its tasks share
 * the fields arrListSearchSound, adapter, dialog, fileLogo, destFile and receiver; each task only
 * touches views in onPreExecute and onPostExecute.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.SearchSoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddFavService;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ProgressWheel;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also receives CommonAsyncTask callbacks; onTaskCompleted handles request id 19, which is the id
 * velfiecreated passes to its task.
 */
public class SearchAllSoundActivity extends Activity implements
		CommonAsyncTask.onAsynctaskCompletedListener<String> {

	private final String TAG = getClass().getSimpleName();
	private EditText edtSearchSound;
	private LinearLayout llBack;
	private RelativeLayout mainlayout;
	private ListView listviewSearchSound;
	/**
	 * The result rows currently bound to the list. It is replaced (not refilled) by each finished
	 * SearchResultAsyncTask, so row positions captured by listeners always index into the list of
	 * the adapter that was installed with it.
	 */
	private ArrayList<SearchSoundModel> arrListSearchSound;
	/**
	 * Trending search names shown when a search yields no files; it is only replaced when the
	 * server reply carried a trending list, so an earlier list survives a later reply that has
	 * none.
	 */
	private ArrayList<String> arrListTrandingSearch;
	private String last = "";
	ArrayList<String> arrSearchStr = new ArrayList<String>();
	/**
	 * Local copy of the default logo image; written by DownloadSearchLogoImgAsyncTask on a
	 * background thread and by the create click listener, and read by SearchResultAsyncTask when
	 * it builds top-level result rows.
	 */
	public File fileLogo;
	private CommonAsyncTask velfieCreatedTask;
	public final String SHARE_BY_MENU = "menu";
	public final String SHARE_BY_WHATS_UP = "whatsup";
	public final String SHARE_BY_MENU_FB = "fbmessenger";
	private String PK_WHATSAPP = "com.whatsapp";
	private String PK_FB_MESSENGER = "com.facebook.orca";
	private PopupMenu popup;
	private ArrayList<String> ImageLogoUrlList = new ArrayList<String>();
	/**
	 * Target of the most recent copy for sharing; set by shareByType and by
	 * DownloadAndCopyFileFromURL.onPostExecute before copySoundFile runs.
	 */
	public File destFile;
	/**
	 * Only its last path segment is used, as the file name of the logo inside
	 * Consts.IMAGE_LOGO_SDCARD_DIR.
	 */
	private String strLogoURL = "http://files.example/images/logo/default_logo1.png";
	/**
	 * Ids for menu items added at runtime by SetMenu. Being final and initialised with constants
	 * they can serve as case labels in showPopupMenu; they must stay different from the R.id
	 * values in that switch or the switch no longer compiles.
	 */
	public final int FAVORITE = 4;
	public final int UNFAVORITE = 5;
	private ProgressWheel progressWheel;
	/**
	 * One progress dialog shared by the copy, download-and-copy and velfiecreated paths; whichever
	 * finishes dismisses whatever dialog this field holds at that moment.
	 */
	private Dialog dialog;
	private SearchResultAdapter adapter;
	private TrandingSearchAdapter tradingAdapter;
	private String screenName = "SearchScren";
	private String email = "";
	private LinearLayout mainview;
	/**
	 * Registered on the first play click and unregistered in onStop, where it is set back to null
	 * so the next play click registers a fresh one.
	 */
	private ResponseReceiver receiver;

	/**
	 * Wires the search box and back button, starts the analytics service and starts the default
	 * logo download; an initial search with a fixed string runs straight away so the screen is
	 * filled before the user types.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all_sound);

		// The user's email is read once here and only used as an analytics argument when a search
		// is submitted.
		email = Preferences.getPreference(this, "user_email");

		initComponent();

		// Runs before any listener is set; since the task is asynchronous its result arrives after
		// onCreate returns.
		getSearchResult(SearchAllSoundActivity.this,
				"QEBAQEBAQEA=");

		edtSearchSound.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the keyboard's Done action submits a search; other editor actions
						// fall through to the false return.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// The check counts the untrimmed text while the search uses the
							// trimmed text, so " a " (three characters) passes and is searched as
							// "a".
							if (edtSearchSound.getText().toString().length() >= 2) {

								ArrayList<AnalyticsApp42Model> arrayAnalytics = new ArrayList<>();
								AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
								app42Model.setKey("SearchType");
								app42Model.setValue(edtSearchSound.getText()
										.toString());
								arrayAnalytics.add(app42Model);
								// Analytics records the raw typed text with key SearchType before
								// the request starts, whether or not the search later succeeds.
								CommonUtils.analyticsApp42(arrayAnalytics,
										"Search", screenName, email,
										SearchAllSoundActivity.this);

								getSearchResult(SearchAllSoundActivity.this,
										edtSearchSound.getText().toString()
												.trim());

							} else {
								Toast.makeText(SearchAllSoundActivity.this,
										"Enter atleast 2 character.",
										Toast.LENGTH_SHORT).show();
								// arrListSearchSound can only be non-empty after a
								// SearchResultAsyncTask installed an adapter for it, so adapter is
								// not null here.
								if (arrListSearchSound != null
										&& arrListSearchSound.size() > 0) {
									arrListSearchSound.clear();
									adapter.notifyDataSetChanged();
								}
							}
						}
						// Returning false lets the system carry on with its default handling of
						// the Done action.
						return false;
					}
				});

		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tells the analytics service which screen was opened; the service itself decides what to
		// do with the extra.
		Intent intentAnalytics = new Intent(this, VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Search");
		startService(intentAnalytics);

		// Fetches the default logo early so fileLogo already exists when result rows are built or
		// a creation is started.
		DownloadSearchLogoImgAsyncTask mDownloadImageAsyncTask = new DownloadSearchLogoImgAsyncTask(
				"http://files.example/images/logo/default_logo1.png");
		mDownloadImageAsyncTask.execute("");
	}

	/**
	 * Only the views used later are looked up; the two lists start empty so adapters and size
	 * checks never meet null before the first search ends.
	 */
	private void initComponent() {
		arrListSearchSound = new ArrayList<SearchSoundModel>();
		arrListTrandingSearch = new ArrayList<String>();
		mainlayout = (RelativeLayout) findViewById(R.id.rl_serach_listview);
		llBack = (LinearLayout) findViewById(R.id.search_linearLayout_back);
		edtSearchSound = (EditText) findViewById(R.id.edt_search_sound);
		listviewSearchSound = (ListView) findViewById(R.id.listview_search);
		mainview = (LinearLayout) findViewById(R.id.main_view);
		progressWheel = (ProgressWheel) findViewById(R.id.progressBar_search);
	}

	/**
	 * Entry point for searches typed or started from onCreate; trending rows start their own task
	 * directly and skip this method.
	 */
	private void getSearchResult(Context context, String mSearchStr) {

		// With no connection only a toast is shown and the current list stays as it is.
		if (CommonUtils.isNetworkAvailable(context)) {

			// The old results are cleared from the list before the new search starts.
			if (arrListSearchSound != null && arrListSearchSound.size() > 0) {
				arrListSearchSound.clear();
				adapter.notifyDataSetChanged();
			}
			
			// The progress wheel is passed in so the task can show it in onPreExecute and hide it
			// in onPostExecute on the UI thread.
			SearchResultAsyncTask resultAsyncTask = new SearchResultAsyncTask(
					progressWheel, mSearchStr);
			resultAsyncTask.execute();

		} else {
			new ToastUtils(context).showToast(getResources().getString(
					R.string.internet_alert));
		}

	}

	/**
	 * This task runs the search request in the background and fills its own lists from the JSON
	 * reply; onPostExecute hands them to arrListSearchSound and arrListTrandingSearch, so the
	 * rows shown meanwhile keep their lists.
	 */
	private class SearchResultAsyncTask extends
			AsyncTask<Void, Void, Void> {

		/**
		 * Held per task so overlapping tasks each show and hide the same wheel; the last task to
		 * finish leaves it hidden.
		 */
		private ProgressWheel progressWheel;
		private String strSearch;
		private String result;
		/**
		 * Filled on the background thread and only handed to the activity in onPostExecute.
		 */
		private ArrayList<SearchSoundModel> found = new ArrayList<SearchSoundModel>();
		/**
		 * Stays null unless the reply code is "400"; onPostExecute uses that null to keep the
		 * previous trending list.
		 */
		private ArrayList<String> trending;

		public SearchResultAsyncTask(ProgressWheel progressWheel,
				String strSearch) {
			this.progressWheel = progressWheel;
			this.strSearch = strSearch;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressWheel.setVisibility(View.VISIBLE);
		}

		/**
		 * Posts userId and SearchStr, then parses the JSON reply by its "code" field. Any
		 * exception, including a missing key, stops parsing at that point and leaves in found
		 * whatever rows were already added.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// The request is built per call; RestClient performs it synchronously, which is
				// why it runs in doInBackground.
				RestClient restClient = new RestClient("http://api.example/rest/v9/api/soundSearch/");
				restClient.addParam("userId",
						Preferences.getPreference(SearchAllSoundActivity.this,
								"user_id"));
				restClient.addParam("SearchStr", strSearch);
				result = restClient.execute(RestClient.RequestMethod.POST);

				// An empty or null reply leaves found empty, which makes onPostExecute show the
				// trending list.
				if (!TextUtils.isEmpty(result)) {
					JSONObject mainJsonObj = new JSONObject(result);
					// Code "400" carries sound_list as an array of objects whose name fields
					// become the trending list; no file rows are produced in this case.
					if (mainJsonObj.getString("code").equalsIgnoreCase("400")) {
						trending = new ArrayList<String>();

						JSONArray fileTrandingList = mainJsonObj
								.getJSONArray("sound_list");
						for (int i = 0; i < fileTrandingList.length(); i++) {
							JSONObject mTrandingObj = fileTrandingList
									.getJSONObject(i);

							trending.add(mTrandingObj
									.getString("name"));

						}
					}

					else if (mainJsonObj.getString("code").equalsIgnoreCase(
							"200")) {
						// Code "200" carries sound_list as an object with a files array of plain
						// results and a folders array whose folders may each hold their own files.
						MySoundDatabase mySoundDatabase = new MySoundDatabase(
								SearchAllSoundActivity.this);
						// Top-level files read every key with getString, so a file object missing
						// any of them ends the whole parse.
						JSONArray filesJsonArray = mainJsonObj.getJSONObject(
								"sound_list").getJSONArray("files");

						for (int i = 0; i < filesJsonArray.length(); i++) {
							JSONObject filesjsonobj = filesJsonArray
									.getJSONObject(i);
							SearchSoundModel searchSoundModel = new SearchSoundModel();
							searchSoundModel.setRelationId(filesjsonobj
									.getString("RelationId"));
							searchSoundModel.setSoundId(filesjsonobj
									.getString("SoundId"));
							searchSoundModel.setTagId(filesjsonobj
									.getString("TagId"));
							searchSoundModel.setFeatured(filesjsonobj
									.getString("Featured"));
							searchSoundModel.setSoundURL(filesjsonobj
									.getString("SoundName"));
							searchSoundModel.setSoundTitle(filesjsonobj
									.getString("SoundTitle"));
							searchSoundModel.setLanguage(filesjsonobj
									.getString("Language"));
							searchSoundModel.setAdminName(filesjsonobj
									.getString("Name"));
							searchSoundModel.setUserId(filesjsonobj
									.getString("UserId"));
							searchSoundModel.setId(filesjsonobj
									.getString("Id"));
							searchSoundModel.setStatus(filesjsonobj
									.getString("Status"));
							searchSoundModel.setAddDate(filesjsonobj
									.getString("AddDate"));
							searchSoundModel.setUserIp(filesjsonobj
									.getString("UserIp"));
							searchSoundModel.setLocation(filesjsonobj
									.getString("Location"));

							// Only top-level files get a logo path, and only if the logo file was
							// already on disk when this row was built.
							if (fileLogo != null && fileLogo.exists()) {
								searchSoundModel.setLogoURL(fileLogo
										.getAbsolutePath());

							}

							found.add(searchSoundModel);
						}

						// Folders are stored in the local database as they are read, so a later
						// parse failure does not undo folders already inserted.
						JSONArray foldersJsonArray = mainJsonObj.getJSONObject(
								"sound_list").getJSONArray("folders");
						for (int i = 0; i < foldersJsonArray.length(); i++) {
							JSONObject foldersjsonobj = foldersJsonArray
									.getJSONObject(i);

							// Each folder row holds its name, its uploader and a logo URL that
							// becomes an empty string when the reply has no LogoUrl.
							ContentValues mFolderEntity = new ContentValues();
							mFolderEntity
									.put("folder_name",
											foldersjsonobj
													.getString("folder_name"));
							mFolderEntity.put("uploaded_by",
									foldersjsonobj.getString("Name"));
							if (foldersjsonobj.has("LogoUrl"))
								mFolderEntity
										.put("logoURL",
												foldersjsonobj
														.getString("LogoUrl"));
							else
								mFolderEntity.put("logoURL", "");

							// The folder name is passed again as a separate argument; how it is
							// used to match existing rows is up to MySoundDatabase.
							mySoundDatabase.InsertFolderIntoDB(mFolderEntity,
									foldersjsonobj.getString("folder_name"));

							// Folder files are appended to the same found list as top-level files,
							// so the list shows both without grouping.
							if (foldersjsonobj.has("files")) {
								JSONArray MyfilesJsonArray = foldersjsonobj
										.getJSONArray("files");

								for (int k = 0; k < MyfilesJsonArray.length(); k++) {
									JSONObject filesjsonobj = MyfilesJsonArray
											.getJSONObject(k);
									SearchSoundModel searchSoundModel = new SearchSoundModel();
									// Unlike top-level files, a JSON null RelationId here becomes
									// an empty string instead of the text getString would return.
									searchSoundModel
											.setRelationId(filesjsonobj
													.isNull("RelationId") ? ""
													: filesjsonobj
															.getString("RelationId"));
									searchSoundModel
											.setSoundId(filesjsonobj
													.getString("SoundId"));
									searchSoundModel.setTagId(filesjsonobj
											.getString("TagId"));
									searchSoundModel.setFeatured(filesjsonobj
											.getString("Featured"));
									searchSoundModel.setSoundURL(filesjsonobj
											.getString("SoundName"));
									searchSoundModel.setSoundTitle(filesjsonobj
											.getString("SoundTitle"));
									searchSoundModel.setLanguage(filesjsonobj
											.getString("Language"));
									searchSoundModel
											.setAdminName(filesjsonobj
													.getString("Name"));
									searchSoundModel.setUserId(filesjsonobj
											.getString("UserId"));
									searchSoundModel.setId(filesjsonobj
											.getString("Id"));
									searchSoundModel.setStatus(filesjsonobj
											.getString("Status"));
									searchSoundModel.setAddDate(filesjsonobj
											.getString("AddDate"));
									searchSoundModel.setUserIp(filesjsonobj
											.getString("UserIp"));
									searchSoundModel.setLocation(filesjsonobj
											.getString("Location"));
									// Lyrics are only read for folder files and default to an
									// empty string; top-level rows leave lyrics unset on the
									// model.
									if (filesjsonobj.has("SoundLyrics"))
										searchSoundModel
												.setSoundLyrics(filesjsonobj
														.getString("SoundLyrics"));
									else
										searchSoundModel.setSoundLyrics("");

									found.add(searchSoundModel);
								}
							}
						}

					}

				}

			} catch (Exception e) {
				// Network and JSON errors are only printed; the task still reaches onPostExecute
				// with whatever it collected.
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread, so swapping the list and adapter here is safe from the background
		 * parse.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressWheel.setVisibility(View.GONE);
			// The new list always replaces the old one, even when it is empty.
			arrListSearchSound = found;
			if (trending != null)
				arrListTrandingSearch = trending;

			// A fresh adapter is made per search because SearchResultAdapter keeps its own
			// reference to the list it was given.
			if (arrListSearchSound != null && arrListSearchSound.size() > 0) {
				adapter = new SearchResultAdapter(SearchAllSoundActivity.this,
						arrListSearchSound);
				listviewSearchSound.setAdapter(adapter);
			} else
			{
				// Shown whenever the search produced no rows; with no trending reply yet this is
				// the empty list from initComponent.
				tradingAdapter = new TrandingSearchAdapter(SearchAllSoundActivity.this,
						arrListTrandingSearch);
				listviewSearchSound.setAdapter(tradingAdapter);
			}
		}
	}

	/**
	 * Leaving the screen stops playback; the isPlaying extra travels on the stop intent and does
	 * not change what stopService does.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Intent mIntent = new Intent(this, BackgroundMusicPlayService.class);
		mIntent.putExtra("isPlaying", false);
		stopService(mIntent);
	}

	/**
	 * The receiver is dropped when the activity is no longer visible; unregisterReceiver throws if
	 * it was never registered, which the catch absorbs.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by shareByType when the sound is not yet on disk: downloads it into Consts.SDCARD_DIR,
	 * then copies and shares it in onPostExecute.
	 */
	private class DownloadAndCopyFileFromURL extends
			AsyncTask<Boolean, Boolean, Boolean> {

		private String DownloadUrl;
		private String fileName;
		private File file = null;
		private boolean isDownloadStatus = false;
		private String shareType;

		/**
		 * shareType is carried through to copySoundFile so the right share target is opened after
		 * the copy.
		 */
		public DownloadAndCopyFileFromURL(String DownloadUrl, String fileName,
				String shareType) {
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
			this.shareType = shareType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(SearchAllSoundActivity.this,
					R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}

		/**
		 * Returns true when the file already exists or a 200 response was written in full; any
		 * other status or exception returns false.
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			// mkdir fails when parent folders are missing, so mkdirs is tried after it when the
			// folder still does not exist.
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists())
				Consts.SDCARD_DIR.mkdirs();

			file = new File(Consts.SDCARD_DIR, fileName);
			// A file left from an earlier download is reused without checking its content.
			if (!file.exists()) {
				try {
					// Only spaces are escaped; for "a b.mp3" the request goes to "a%20b.mp3".
					HttpUriRequest request = new HttpGet(DownloadUrl.trim()
							.replaceAll(" ", "%20"));
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					StatusLine statusLine = response.getStatusLine();
					// Non-200 responses leave isDownloadStatus false and create no file.
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						// The whole body is held in memory before it is written out in one call.
						byte[] bytes = EntityUtils.toByteArray(entity);

						FileOutputStream fos = new FileOutputStream(file);
						fos.write(bytes);
						fos.flush();

						fos.close();
						isDownloadStatus = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isDownloadStatus = false;
				}
			} else
				isDownloadStatus = true;

			return isDownloadStatus;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Only a downloaded sound is copied and shared. copySoundFile dismisses the
			// progress dialog that onPreExecute showed, or it is dismissed here.
			Consts.SDCARD_DIR_COPY_SOUND.mkdir();
			if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
				Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
			}

			try {
				File sourceFile = new File(Consts.SDCARD_DIR, fileName);
				destFile = new File(Consts.SDCARD_DIR_COPY_SOUND, fileName);
				if (result)
					copySoundFile(destFile, sourceFile, dialog, shareType);
				else if (dialog != null)
					dialog.dismiss();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Shares the sound at favouriteposition, limited by a daily quota kept in preferences:
	 * current_time is the start of the window and total_sound_limit counts shares against
	 * share_sound_limit.
	 */
	public void shareByType(String shareType, int favouriteposition) {

		boolean isDownloadSound = false;
		// A stored time of zero means no window has started yet, which is handled like an expired
		// window.
		if (Preferences.getPreference_long(SearchAllSoundActivity.this,
				"current_time") != 0) {

			String oldDate = CommonUtils
					.MillisecondsToDate((Preferences.getPreference_long(
							SearchAllSoundActivity.this, "current_time")));
			String currentDate = CommonUtils
					.MillisecondsToDate(System.currentTimeMillis());

			// The two times are turned into date strings and their difference in hours is taken by
			// CommonUtils.
			long diff = CommonUtils.CalculateTimeDifferenceInTermsofHours(
					oldDate, currentDate);

			// Inside the window a share is allowed only while the count is below the limit; with a
			// limit of 5 and a count of 4 the share goes ahead and the count becomes 5, and the
			// next share is refused.
			if (diff < 24) {
				if (Preferences
						.getPreference_int(SearchAllSoundActivity.this,
								"total_sound_limit") < Preferences
						.getPreference_int(SearchAllSoundActivity.this,
								"share_sound_limit")) {
					Preferences.setPreference_int(SearchAllSoundActivity.this,
							"total_sound_limit", Preferences
									.getPreference_int(
											SearchAllSoundActivity.this,
											"total_sound_limit") + 1);

					isDownloadSound = true;
				} else
					isDownloadSound = false;
			} else {
				// An expired window is reset to now with the count at 0; the share that opens the
				// window is allowed but not counted.
				Preferences.setPreference_int(SearchAllSoundActivity.this,
						"total_sound_limit", 0);
				isDownloadSound = true;
				Preferences.setPreference_long(SearchAllSoundActivity.this,
						"current_time", System.currentTimeMillis());
			}

		} else {
			Preferences.setPreference_int(SearchAllSoundActivity.this,
					"total_sound_limit", 0);
			isDownloadSound = true;
			Preferences.setPreference_long(SearchAllSoundActivity.this,
					"current_time", System.currentTimeMillis());
		}

		// Once allowed, the quota is already spent even if the file later fails to download or
		// copy.
		if (isDownloadSound) {
		if (arrListSearchSound != null) {
			// favouriteposition indexes the list current at click time; a list replaced meanwhile
			// could be shorter.
			SearchSoundModel mChildFolderSoundsModel = arrListSearchSound
					.get(favouriteposition);
			String soundURl = mChildFolderSoundsModel.getSoundURL();

			if (soundURl != null && soundURl.length() > 0) {
				// The file name is the text after the last slash, so "a/b/c.mp3" gives "c.mp3";
				// with no slash the whole URL is used.
				String fileName = soundURl.substring(
						soundURl.lastIndexOf('/') + 1, soundURl.length());

				Consts.SDCARD_DIR_COPY_SOUND.mkdir();
				if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
					Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
				}

				// Source and copy share the same file name in different folders, so the copy
				// overwrites an earlier copy of the same sound.
				File sourceFile = new File(Consts.SDCARD_DIR + File.separator
						+ fileName);
				destFile = new File(Consts.SDCARD_DIR_COPY_SOUND
						+ File.separator + fileName);
				// A file already in Consts.SDCARD_DIR is copied straight away on the UI thread,
				// with the progress dialog shown until copySoundFile dismisses it.
				if (sourceFile.exists()) {
					try {
						dialog = new Dialog(SearchAllSoundActivity.this,
								R.style.TransparentProgressDialog);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.custom_progress_dialog);
						dialog.show();
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);

						copySoundFile(destFile, sourceFile, dialog, shareType);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					// Otherwise the download task shows its own dialog, fetches the file and then
					// copies and shares it.
					if (CommonUtils.isNetworkAvailable(this)) {
						DownloadAndCopyFileFromURL downloadAndCopyFileFromURL = new DownloadAndCopyFileFromURL(
								soundURl, fileName, shareType);
						downloadAndCopyFileFromURL
								.execute();
					} else {

						Toast.makeText(SearchAllSoundActivity.this,
								getResources().getString(R.string.internet_alert),
								Toast.LENGTH_SHORT).show();
					}
				}

			}

		}
		} else {
			// Reached only when the quota for the current window is used up.
			Toast.makeText(SearchAllSoundActivity.this,
					"Today download limit is over.", Toast.LENGTH_SHORT).show();
}

	}

	/**
	 * The source file is copied into destFile in 1024-byte chunks, and destFile is then shared
	 * if the copy succeeded.
	 */
	private void copySoundFile(File destFile, File sourceFile, Dialog dialog,
			String shareType) throws IOException {

		// Debug logging only; the copy below runs the same either way.
		if (Consts.IS_DEBUG)
			Log.i("", "Coping file: " + sourceFile.toString() + " to: "
					+ destFile.toString());

		boolean copied = false;
		try {
			InputStream inStream = new FileInputStream(sourceFile);
			OutputStream outStream = new FileOutputStream(destFile);

			// InputStream.read returns -1 at the end of the file, which ends the loop; each pass
			// writes just the bytes read into the buffer.
			byte[] buffer = new byte[1024];

			int length;
			// copy the file content in bytes
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.close();
			copied = true;

		} catch (FileNotFoundException fnfe) {
			if (Consts.IS_DEBUG)
				Log.e("", fnfe.getMessage());
		} catch (IOException ioe) {
			if (Consts.IS_DEBUG)
				Log.e("", ioe.getMessage());
		} finally {
			// The dialog is dismissed on success and on failure, so no caller needs to dismiss it
			// after calling this method.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// Sharing happens only after both streams closed without error, so the other app never
			// gets a partly written file.
			if (destFile != null && copied) {
				Uri soundUri = Uri.fromFile(new File(destFile
						.getAbsoluteFile().toString()));
				shareSound(soundUri, shareType);

			}
		}
	}

	/**
	 * Binds result rows and holds all per-row click handling. Each model's isPlayingMySound is
	 * true while the row is idle (listen icon) and false once that row's sound was started (pause
	 * icon); isLoading shows the progress bar instead of the icon.
	 */
	private class SearchResultAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;
		private ArrayList<SearchSoundModel> arrListSearchSound;
		/**
		 * One holder field is reused for every row; click listeners read it when clicked, not when
		 * bound.
		 */
		private MySoundHolder mySoundHolder;

		public SearchResultAdapter(Context mContext,
				ArrayList<SearchSoundModel> arrListSearchSound) {
			this.mContext = mContext;
			this.arrListSearchSound = arrListSearchSound;
			this.inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Size of the list passed at construction, which is the same object as arrListSearchSound
		 * until the next search replaces the field.
		 */
		@Override
		public int getCount() {
			return arrListSearchSound.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListSearchSound.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and caches the row views once per recycled view, then refreshes icon, expansion
		 * and text from the model and re-creates all click listeners for this position on every
		 * call.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows start collapsed with the left divider hidden; the bound model's state then
			// overrides this below.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.view_search_sound_expand_new, null);
				mySoundHolder = new MySoundHolder();

				mySoundHolder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);
				FontUtils.setFont(mContext, mySoundHolder.tvsoundtitle,
						mContext.getResources().getString(
								R.string.font_droidsans));

				mySoundHolder.tvuploadedBy = (TextView) convertView
						.findViewById(R.id.tv_uploadedby);
				FontUtils.setFont(mContext, mySoundHolder.tvuploadedBy,
						mContext.getResources().getString(
								R.string.font_droidsans));

				mySoundHolder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout);
				mySoundHolder.mySoundDetailLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_sound_detail);
				mySoundHolder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.progress_download_mp3);
				mySoundHolder.img_icon = (ImageView) convertView
						.findViewById(R.id.img_icon);

				mySoundHolder.img_icon
						.setBackgroundResource(R.drawable.listen_view);

				mySoundHolder.img_options = (ImageView) convertView
						.findViewById(R.id.img_options_my_sounds);
				mySoundHolder.img_options.setVisibility(View.VISIBLE);
				
				mySoundHolder.imgStarFavorite = (ImageView) convertView
						.findViewById(R.id.img_favourite_sound);
				mySoundHolder.imgStarFavorite.setVisibility(View.VISIBLE);
				
				mySoundHolder.llMainExpandView = (LinearLayout) convertView
						.findViewById(R.id.ll_expand_view);
				mySoundHolder.llMainExpandView.setVisibility(View.GONE);

				mySoundHolder.viewCreateVelfie = (LinearLayout) convertView
						.findViewById(R.id.create_velfie_view);
				mySoundHolder.viewShare = (LinearLayout) convertView
						.findViewById(R.id.share_view);
				mySoundHolder.viewSoundOnWhatsup = (LinearLayout) convertView
						.findViewById(R.id.whatsup_view);
				mySoundHolder.viewSoundOnFB = (LinearLayout) convertView
						.findViewById(R.id.fb_messgenger_view);
				mySoundHolder.viewFavorites = (LinearLayout)convertView.findViewById(R.id.sound_favorite_view);
				
				mySoundHolder.imgLineLeft = convertView
						.findViewById(R.id.view_vertical_divider1);
				
				mySoundHolder.imgLineLeft.setVisibility(View.GONE);

				// The holder is stored on the view so recycled rows skip the findViewById lookups.
				convertView.setTag(mySoundHolder);

			} else {
				mySoundHolder = (MySoundHolder) convertView.getTag();
			}
			
			// Favorite state icon
			if (!arrListSearchSound.get(position).getIs_favorite_sound().equals("")
			&& arrListSearchSound.get(position).getIs_favorite_sound().equals("1")) {
				mySoundHolder.imgStarFavorite.setImageResource(R.drawable.heart_fill_new);
			} else {
				mySoundHolder.imgStarFavorite.setImageResource(R.drawable.heart_new);
			}
			
			// Loading takes precedence over play state, hiding the icon and showing the progress
			// bar.
			if (arrListSearchSound.get(position).isLoading()) {
				mySoundHolder.img_icon.setVisibility(View.INVISIBLE);
				mySoundHolder.mProgressBar.setVisibility(View.VISIBLE);
			} else {
				// Idle rows show the listen icon; a row whose sound was started shows the pause
				// icon.
				if (arrListSearchSound.get(position).isPlayingMySound()) {
					mySoundHolder.mProgressBar.setVisibility(View.GONE);
					mySoundHolder.img_icon.setVisibility(View.VISIBLE);
					mySoundHolder.img_icon
							.setBackgroundResource(R.drawable.listen_view);
				} else {
					mySoundHolder.mProgressBar.setVisibility(View.GONE);
					mySoundHolder.img_icon.setVisibility(View.VISIBLE);
					mySoundHolder.img_icon
							.setBackgroundResource(R.drawable.pause_button);
				}
			}

			// The expanded action strip and the divider are shown or hidden together.
			if (arrListSearchSound.get(position).isExpandView()) {
				mySoundHolder.llMainExpandView.setVisibility(View.VISIBLE);
				mySoundHolder.imgLineLeft.setVisibility(View.VISIBLE);				
			} else {
				mySoundHolder.llMainExpandView.setVisibility(View.GONE);
				mySoundHolder.imgLineLeft.setVisibility(View.GONE);
			}

			mySoundHolder.tvsoundtitle.setText(arrListSearchSound.get(position)
					.getSoundTitle());

			mySoundHolder.tvuploadedBy.setText("Uploaded by "
					+ arrListSearchSound.get(position).getAdminName());
			
			// Toggles playback of this row and resets every other row to idle, so at most one row
			// shows as playing.
			mySoundHolder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Same last-slash rule as in shareByType, used to find the local copy in
					// Consts.SDCARD_DIR.
					String fileName = arrListSearchSound.get(position)
							.getSoundURL()
							.substring(
									arrListSearchSound.get(position)
											.getSoundURL()
											.lastIndexOf('/') + 1,
									arrListSearchSound.get(position)
											.getSoundURL().length());

					for (int i = 0; i < arrListSearchSound.size(); i++) {
						SearchSoundModel soundModel = arrListSearchSound.get(i);
						// Only the clicked row changes state in a way that depends on what it was;
						// all others are forced idle.
						if (i == position) {
							// An idle row is being started: it shows the progress bar when the
							// file must be downloaded first, and DownloadSaveFile either plays the
							// local file or starts the download.
							if (soundModel.isPlayingMySound()) {
								File file = new File(Consts.SDCARD_DIR
										+ File.separator + fileName);
								
								if (file != null && file.exists()) {
									soundModel.setPlayingMySound(false);
									soundModel.setLoading(false);
								} else {
									soundModel.setPlayingMySound(false);
									soundModel.setLoading(true);
								}
								
								// The loop index i equals position here, so the download task
								// later updates the row that was clicked.
								DownloadSaveFile(
										mySoundHolder.img_icon,
										mySoundHolder.mProgressBar,
										fileName,
										arrListSearchSound.get(position)
												.getSoundURL(),
										arrListSearchSound.get(position)
												.getSoundId(), false, i);
							} else {
								// A started row is being stopped: it goes back to idle and the
								// music service is stopped.
								soundModel.setPlayingMySound(true);
								soundModel.setLoading(false);
								
								Intent mIntent = new Intent(
										SearchAllSoundActivity.this,
										BackgroundMusicPlayService.class);
								mContext.stopService(mIntent);
							

							}
						} else {
							soundModel.setPlayingMySound(true);
							soundModel.setLoading(false);
						}
					}
					// Redraws all rows so the icon changes made above become visible.
					notifyDataSetChanged();
					// The receiver resets rows when the service reports the song finished; it is
					// registered at most once until onStop removes it.
					if (receiver == null) {
						receiver = new ResponseReceiver();
						IntentFilter filter = new IntentFilter(
								ResponseReceiver.ACTION_SONG);
						registerReceiver(receiver, filter);
					}
				}
			});
			// Expands the clicked row's action strip or collapses it if open, and collapses every
			// other row, so at most one row is expanded.
			mySoundHolder.mySoundDetailLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							for (int i = 0; i < arrListSearchSound.size(); i++) {
								SearchSoundModel mChildFolderSoundsModel = arrListSearchSound
										.get(i);
								if (i == position) {
									if (!mChildFolderSoundsModel.isExpandView()) {
										mySoundHolder.llMainExpandView
												.setVisibility(View.VISIBLE);
										mySoundHolder.imgLineLeft.setVisibility(View.VISIBLE);
										mChildFolderSoundsModel
												.setExpandView(true);
									} else {
										mySoundHolder.llMainExpandView
												.setVisibility(View.GONE);
										mySoundHolder.imgLineLeft.setVisibility(View.GONE);
										mChildFolderSoundsModel
												.setExpandView(false);
									}

								} else {
									mChildFolderSoundsModel.setExpandView(false);
									mySoundHolder.llMainExpandView
											.setVisibility(View.GONE);
									mySoundHolder.imgLineLeft.setVisibility(View.GONE);
								}
							}
							notifyDataSetChanged();
						}
					});

			// Opens CreateWelnerioActivity for the sound when it is already downloaded; otherwise
			// it starts the same download and play toggle as the play button and returns, so the
			// user has to tap again after the download.
			mySoundHolder.viewCreateVelfie
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{

							String fileName = arrListSearchSound.get(position)
									.getSoundURL()
									.substring(
											arrListSearchSound.get(position)
													.getSoundURL()
													.lastIndexOf('/') + 1,
											arrListSearchSound.get(position)
													.getSoundURL().length());
							
							File file = new File(Consts.SDCARD_DIR
									+ File.separator + fileName);
							
							// Logo file name comes from strLogoURL's last segment, the same name
							// DownloadSearchLogoImgAsyncTask writes.
							String logoFileName = strLogoURL
									.substring(
											strLogoURL
													.lastIndexOf('/') + 1,
											strLogoURL
													.length());
							fileLogo = new File(Consts.IMAGE_LOGO_SDCARD_DIR
									+ File.separator + logoFileName);

							
							// A missing logo starts a download, but the code below does not wait
							// for it, so the logo path passed on may not exist yet.
							if (!fileLogo.exists()) {
								DownloadSearchLogoImgAsyncTask mDownloadImageAsyncTask = new DownloadSearchLogoImgAsyncTask(
										"http://files.example/images/logo/default_logo1.png");
								mDownloadImageAsyncTask.execute("");

							}
							
							// Inside this branch the file is known to be missing, so a started row
							// always shows loading while the download runs.
							if (!file.exists()) 
							{
								for (int i = 0; i < arrListSearchSound
										.size(); i++) {
									SearchSoundModel soundModel = arrListSearchSound
											.get(i);
									if (i == position) {

										if (soundModel.isPlayingMySound()) {
											if (file != null && file.exists()) {
												soundModel
														.setPlayingMySound(false);
												soundModel.setLoading(false);
											} else {
												soundModel
														.setPlayingMySound(false);
												soundModel.setLoading(true);
											}

											DownloadSaveFile(
													mySoundHolder.img_icon,
													mySoundHolder.mProgressBar,
													fileName,
													arrListSearchSound.get(
															position)
															.getSoundURL(),
													arrListSearchSound.get(
															position)
															.getSoundId(),
													false, i);
										} else {
											soundModel
													.setPlayingMySound(true);
											soundModel.setLoading(false);

											Intent mIntent = new Intent(
													SearchAllSoundActivity.this,
													BackgroundMusicPlayService.class);
											mContext.stopService(mIntent);
										}
									} else {
										soundModel.setPlayingMySound(true);
										soundModel.setLoading(false);
									}
								}
								notifyDataSetChanged();

								return;
							}
							// Passes the local audio path, the remote URL, uploader, sound id,
							// Featured value as tags, lyrics and the logo path.
							Intent mIntent = new Intent(
									SearchAllSoundActivity.this,
									CreateWelnerioActivity.class);
							mIntent.putExtra("myaudiofile",
									file.getAbsolutePath());
							mIntent.putExtra("soundfile",
									arrListSearchSound.get(position)
											.getSoundURL());
							mIntent.putExtra("uploaded",
									arrListSearchSound.get(position)
											.getAdminName());
							mIntent.putExtra("soundid",
									arrListSearchSound.get(position)
											.getSoundId());
							mIntent.putExtra("tags",
									arrListSearchSound.get(position)
											.getFeatured());
							mIntent.putExtra("lyrics",
									arrListSearchSound.get(position)
											.getSoundLyrics());
							mIntent.putExtra("logoURL",
									fileLogo.getAbsolutePath());
							

							startActivity(mIntent);
						}
					});
			
			// The three share actions all go through shareByType, so they share its daily quota.
			mySoundHolder.viewShare.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					shareByType(SHARE_BY_MENU, position);
				}
			});

			mySoundHolder.viewSoundOnWhatsup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareByType(SHARE_BY_WHATS_UP, position);
				}
			});
			
			mySoundHolder.viewSoundOnFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareByType(SHARE_BY_MENU_FB, position);
				}
			});
			
											
			// The overflow menu is built per click with the row's current favourite state.
			mySoundHolder.img_options.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					SearchSoundModel searchSoundModel = arrListSearchSound.get(position);
					showPopupMenu(view,searchSoundModel,position);
				}
			});

			// Flips the row's favourite flag: the full row is written to MySoundDatabase with the
			// new is_favorite_sound value, then the model and list are updated. Unlike the popup
			// menu it does not start AddFavService.
			mySoundHolder.imgStarFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final SearchSoundModel searchSoundModel = arrListSearchSound.get(position);
					 try {

						MySoundDatabase mySoundDatabase = new MySoundDatabase(
								SearchAllSoundActivity.this);

						// A flag of exactly "1" counts as favourite; an empty string or any other
						// value counts as not favourite.
						if (!searchSoundModel.getIs_favorite_sound().equals("")
								&& searchSoundModel.getIs_favorite_sound().equals("1")) {

							ContentValues mEntites = new ContentValues();
							mEntites.put("SoundId", searchSoundModel.getSoundId());
							mEntites.put("Featured",	searchSoundModel.getFeatured());
							mEntites.put("local_path", searchSoundModel.getLocalPath());
							mEntites.put("language",	searchSoundModel.getLanguage());
							mEntites.put("sound_name", searchSoundModel.getSoundTitle());
							mEntites.put("sound_url", searchSoundModel.getSoundURL());
							mEntites.put("added_by", searchSoundModel.getAdminName());
							mEntites.put("added_date",	searchSoundModel.getAddDate());
							mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
							mEntites.put("sound_lyrics",	searchSoundModel.getSoundLyrics());	
							mEntites.put("is_favorite_sound", "0");

							// The same row values as the branch below are written, only
							// is_favorite_sound differs.
							mySoundDatabase.InsertIntoOfferListDB(mEntites,	searchSoundModel.getSoundId(),false); 
							searchSoundModel.setIs_favorite_sound("0");
							adapter.notifyDataSetChanged();

						} else {
							ContentValues mEntites = new ContentValues();
							mEntites.put("SoundId", searchSoundModel.getSoundId());
							mEntites.put("Featured",	searchSoundModel.getFeatured());
							mEntites.put("local_path", searchSoundModel.getLocalPath());
							mEntites.put("language",	searchSoundModel.getLanguage());
							mEntites.put("sound_name", searchSoundModel.getSoundTitle());
							mEntites.put("sound_url", searchSoundModel.getSoundURL());
							mEntites.put("added_by", searchSoundModel.getAdminName());
							mEntites.put("added_date",	searchSoundModel.getAddDate());
							mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
							mEntites.put("sound_lyrics",	searchSoundModel.getSoundLyrics());	
							mEntites.put("is_favorite_sound", "1");
							mySoundDatabase.InsertIntoOfferListDB(mEntites,	searchSoundModel.getSoundId(),false); 
							searchSoundModel.setIs_favorite_sound("1");
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

		/**
		 * Posts a preview record for the sound through CommonAsyncTask with request id 19; the
		 * result comes back in onTaskCompleted, which also dismisses the dialog shown here.
		 */
		private void velfiecreated(String soundId) {
			if (CommonUtils.isNetworkAvailable(getApplicationContext())) {

				dialog = new Dialog(getApplicationContext(),
						R.style.TransparentProgressDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_progress_dialog);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				velfieCreatedTask = new CommonAsyncTask(
						getApplicationContext(), SearchAllSoundActivity.this,
						"key", 19);
				LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
				mParams.put("user_id", Preferences.getPreference(
						getApplicationContext(), "user_id"));
				mParams.put("soundRelationId", soundId);
				mParams.put("Type", "preview");
				mParams.put("App_type", "");
				// Location is sent as the stored latitude and longitude joined by a semicolon, for
				// example "12.3;45.6".
				mParams.put(
						"Location",
						new StringBuilder().append(
								Preferences.getPreference(
										getApplicationContext(),
										"current_latitude")).append(";")
								.append(Preferences.getPreference(
										getApplicationContext(),
										"current_longitude")).toString());
				velfieCreatedTask.execute("http://api.example/rest/v9/api/addVideo/", mParams,
						"POST");
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.internet_alert),
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Views of one result row, looked up once in getView and kept as the row view's tag.
		 */
		private class MySoundHolder {
			LinearLayout myPlaySoundLayout,mySoundDetailLayout, viewCreateVelfie, viewShare,viewSoundOnWhatsup , viewSoundOnFB , viewFavorites;
			ImageView img_icon, img_options, imgStarFavorite;
			TextView tvsoundtitle, tvuploadedBy;
			LinearLayout llMainExpandView;
			ProgressBar mProgressBar;
			View imgLineLeft;

		}
	}

	/**
	 * Shows the overflow menu for one row; items from the menu resource are combined with the
	 * favourite item and a Report item added by SetMenu.
	 */
	private void showPopupMenu(View view, final SearchSoundModel searchSoundModel, final int favouriteposition) {
	
		String tag = (String) view.getTag();

		popup = new PopupMenu(this, view);
		popup.getMenuInflater().inflate(R.menu.popup_all_sound_favorite, popup.getMenu());
		// Must run after popup is assigned, since SetMenu edits the menu of the popup field.
		SetMenu(searchSoundModel.getIs_favorite_sound());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				Intent mIntent;
				// Mixes runtime ids (FAVORITE, UNFAVORITE) with resource ids; ids with no case are
				// ignored.
				switch (menuItem.getItemId()) {
				
				// Favouriting both notifies AddFavService with isFav "1" and writes the full row
				// locally with is_favorite_sound "1".
				case FAVORITE:
					try {

						MySoundDatabase mySoundDatabase = new MySoundDatabase(SearchAllSoundActivity.this);
						mIntent = new Intent(SearchAllSoundActivity.this, AddFavService.class);
						mIntent.putExtra("SoundId",searchSoundModel.getSoundId());
						mIntent.putExtra("isFav", "1");
						mIntent.putExtra("feature", searchSoundModel.getFeatured());
						startService(mIntent);
						ContentValues mEntites = new ContentValues();
						mEntites.put("SoundId", searchSoundModel.getSoundId());
						mEntites.put("Featured",	searchSoundModel.getFeatured());
						mEntites.put("local_path", searchSoundModel.getLocalPath());
						mEntites.put("language",	searchSoundModel.getLanguage());
						mEntites.put("sound_name", searchSoundModel.getSoundTitle());
						mEntites.put("sound_url", searchSoundModel.getSoundURL());
						mEntites.put("added_by", searchSoundModel.getAdminName());
						mEntites.put("added_date",	searchSoundModel.getAddDate());
						mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
						mEntites.put("sound_lyrics",	searchSoundModel.getSoundLyrics());		
						mEntites.put("is_favorite_sound", "1");		
												
						// A database failure is caught after the service was already started, so
						// the local flag may then stay unchanged.
						mySoundDatabase.InsertIntoOfferListDB(mEntites,searchSoundModel.getSoundId(),false);
						searchSoundModel.setIs_favorite_sound("1");
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				// Mirror of FAVORITE with "0" for both the service extra and the stored flag.
				case UNFAVORITE:
					 try {
								
					MySoundDatabase mySoundDatabase = new MySoundDatabase(SearchAllSoundActivity.this);
								
					mIntent = new Intent(SearchAllSoundActivity.this, AddFavService.class);
				    mIntent.putExtra("SoundId",searchSoundModel.getSoundId());
					mIntent.putExtra("isFav", "0");
					mIntent.putExtra("feature", searchSoundModel.getFeatured());
					startService(mIntent);
									
					ContentValues mEntites = new ContentValues();
					mEntites.put("SoundId", searchSoundModel.getSoundId());
					mEntites.put("Featured",	searchSoundModel.getFeatured());
					mEntites.put("local_path", searchSoundModel.getLocalPath());
					mEntites.put("language",	searchSoundModel.getLanguage());
					mEntites.put("sound_name", searchSoundModel.getSoundTitle());
					mEntites.put("sound_url", searchSoundModel.getSoundURL());
					mEntites.put("added_by", searchSoundModel.getAdminName());
					mEntites.put("added_date",	searchSoundModel.getAddDate());
					mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
					mEntites.put("sound_lyrics",	searchSoundModel.getSoundLyrics());	
					mEntites.put("is_favorite_sound", "0");				


					mySoundDatabase.InsertIntoOfferListDB(mEntites,searchSoundModel.getSoundId(),false); 
					searchSoundModel.setIs_favorite_sound("0");
					adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
					}
					break;

				// Share items use the same shareByType path and daily quota as the row buttons.
				case R.id.menu_share:
					shareByType(SHARE_BY_MENU, favouriteposition);
					break;

				case R.id.menu_share_whatup:
					shareByType("whatsup", favouriteposition);
					break;

				case R.id.menu_share_fb:
					shareByType("fbmessenger", favouriteposition);
					break;
					
				// The mail text names the sound and uploader and ends at "Reason: " for the user
				// to complete.
				case R.id.menu_report:
						String mailContent = "Sound: "+searchSoundModel.getSoundTitle()+ "\n"
								+"Uploader:"+searchSoundModel.getAdminName()+ "\n"
								+"Reason: ";
						sendGmail("Report",mailContent);
						break;
				}
					// Returning false for every item, handled or not.
					return false;
			}
		});
		popup.show();
	}
	


	/**
	 * Targets one mail app's compose screen by explicit class name with a fixed recipient.
	 */
	public void sendGmail(String subject, String text) { 
		   Intent gmailIntent = new Intent();
		   gmailIntent.setClassName("com.google.android.gm",
		    "com.google.android.gm.ComposeActivityGmail");
		   String[] recipients = new String[]{"inbox@mail.example"};
		   gmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);            
		   gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		   gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text );
		   // When that app is not installed the exception is swallowed and nothing happens for the
		   // user.
		   try {
		    startActivity(gmailIntent);
		   } catch(ActivityNotFoundException ex) {
		   } 
		}
	/**
	 * Sends the sound file to another app chosen by shareType: "menu" opens the system chooser,
	 * "whatsup" and "fbmessenger" target the packages in PK_WHATSAPP and PK_FB_MESSENGER, and any
	 * other value does nothing.
	 */
	public void shareSound(Uri soundUri, String shareType)
	{
		try
		{
			if (shareType.equalsIgnoreCase("menu"))
			{
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.setType("audio/*");
				sharingIntent.putExtra(
						android.content.Intent.EXTRA_STREAM,
						soundUri);
				startActivity(Intent.createChooser(sharingIntent,
						"Share via"));
			}
			else if (shareType.equalsIgnoreCase("whatsup"))
			{
				// With a package set and that app missing, startActivity throws; the catch below
				// only prints it.
				Intent whatsappIntent = new Intent();
				whatsappIntent.setAction(Intent.ACTION_SEND);
				whatsappIntent.setType("text/plain");
				whatsappIntent.setType("audio/*");
				whatsappIntent.setPackage(PK_WHATSAPP);
				whatsappIntent.putExtra(
						android.content.Intent.EXTRA_STREAM,
						soundUri);
				startActivity(whatsappIntent);

			}

			else if(shareType.equalsIgnoreCase("fbmessenger"))
			{
				Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
				LaunchIntent.setType("audio/*");
				LaunchIntent.setPackage(PK_FB_MESSENGER);
				LaunchIntent.putExtra(
						android.content.Intent.EXTRA_STREAM,
						soundUri);
				startActivity(LaunchIntent);
			}

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	/**
	 * Adds the favourite or unfavourite item for the current flag, then removes and re-adds Report
	 * so that it always comes after the added item.
	 */
	private void SetMenu(String isfavourite) {
		// As in the adapter, only a flag of exactly "1" shows Unfavorite.
		if (!isfavourite.equals("") && isfavourite.equals("1")) {
			popup.getMenu().removeItem(R.id.menu_report);
			popup.getMenu().add(Menu.NONE, UNFAVORITE,	Menu.NONE,"Unfavorite");
			popup.getMenu().add(Menu.NONE, R.id.menu_report,Menu.NONE,"Report");
		} else {
			popup.getMenu().removeItem(R.id.menu_report);
			popup.getMenu().add(Menu.NONE, FAVORITE,Menu.NONE,"Favorite");
			popup.getMenu().add(Menu.NONE, R.id.menu_report,Menu.NONE,"Report");
		}
	}
	
	/**
	 * Plays fileName from Consts.SDCARD_DIR when it exists, else downloads it first with
	 * DownloadFileFromURL, which starts playback when done; without a connection all rows are
	 * reset to idle.
	 */
	public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar,
			final String fileName, final String fileUrl, final String soundID,
			boolean isClick, final int Position) {
		try {
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists()) {
				Consts.SDCARD_DIR.mkdirs();
			}
			File file = new File(Consts.SDCARD_DIR + File.separator + fileName);

			// For an existing file the service is restarted with the new path, so a sound already
			// playing is replaced by this one.
			if (file != null && file.exists()) {
				// Stopping first matters because a service that is already running would only
				// receive the new intent instead of starting afresh.
				if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
					Intent mIntent = new Intent(this,
							BackgroundMusicPlayService.class);
					stopService(mIntent);
					mIntent.putExtra("soundfile", file.getAbsolutePath());
					startService(mIntent);
				} else {
					Intent mIntent = new Intent(this,
							BackgroundMusicPlayService.class);
					mIntent.putExtra("soundfile", file.getAbsolutePath());
					startService(mIntent);
				}

			} else {

				// mView, mProgressBar and isClick are only passed on to the download task.
				if (CommonUtils.isNetworkAvailable(this)) {
					DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(
							fileUrl, fileName, mProgressBar, mView, soundID,
							isClick, Position);
					downloadFileFromURL.execute();

				} else {
					new ToastUtils(this).showToast(getResources().getString(
							R.string.internet_alert));
					
					// Resetting every row clears the loading state set by the click that led here.
					for (int i = 0; i < arrListSearchSound.size(); i++) {
						SearchSoundModel childFolderSoundsModel = arrListSearchSound
								.get(i);
						childFolderSoundsModel.setPlayingMySound(true);
						childFolderSoundsModel.setLoading(false);	
					}
					adapter.notifyDataSetChanged();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one sound for playback; on success it starts the music service, stores the local
	 * path for soundID in MySoundDatabase and marks the row at Position as started.
	 */
	private class DownloadFileFromURL extends
			AsyncTask<Boolean, Boolean, Boolean> {

		private String DownloadUrl;
		private String fileName;
		private File file = null;
		
		private ProgressBar progressBar;
		private ImageView ivPlayPause;
		private String soundID;
		boolean isclick;
		private int Position;

		public DownloadFileFromURL(String DownloadUrl, String fileName,
				ProgressBar progressBar, ImageView ivPlayPause,
				String soundID, boolean isclick, int Position) {
			this.progressBar = progressBar;
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
			this.ivPlayPause = ivPlayPause;
			this.soundID = soundID;
			this.isclick = isclick;
			this.Position = Position;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Same download rules as DownloadAndCopyFileFromURL: an existing file counts as
			// success without a request, and only a 200 response is written.
			boolean isFuncCompleted = false;
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists())
				Consts.SDCARD_DIR.mkdirs();

			file = new File(Consts.SDCARD_DIR, fileName);
			if (!file.exists()) {
				try {
					HttpUriRequest request = new HttpGet(DownloadUrl.trim()
							.replaceAll(" ", "%20"));
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						byte[] bytes = EntityUtils.toByteArray(entity);

						FileOutputStream fos = new FileOutputStream(file);
						fos.write(bytes);
						fos.flush();

						fos.close();
						isFuncCompleted = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isFuncCompleted = false;
				}
			} else
				isFuncCompleted = true;

			return isFuncCompleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The progress bar passed in belongs to the shared holder, so it is the bar of
			// whichever row the holder held at click time.
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			// A failed download only hides the progress bar; rows keep the state set by the click.
			if (result) 
			{
				if (Consts.IS_DEBUG)
					Log.e(TAG, "Save File Path : " + file.getAbsolutePath());
				
				try {
					// Same stop-then-start pattern as DownloadSaveFile, so the new file replaces
					// any sound already playing.
					if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
						Intent mIntent = new Intent(SearchAllSoundActivity.this,
								BackgroundMusicPlayService.class);
						stopService(mIntent);
						mIntent.putExtra("soundfile", file.getAbsolutePath());
						startService(mIntent);

					} else {
						Intent mIntent = new Intent(SearchAllSoundActivity.this,
								BackgroundMusicPlayService.class);
						mIntent.putExtra("soundfile", file.getAbsolutePath());
						startService(mIntent);
					}

					// Only the local_path column is updated for this sound id.
					MySoundDatabase mySoundDatabase = new MySoundDatabase(
							SearchAllSoundActivity.this);
					ContentValues mEntites = new ContentValues();
					mEntites.put("local_path", file.getAbsolutePath());
					mySoundDatabase.updateColumn(soundID, mEntites);
					// Only the row at Position changes; other rows were already set idle by the
					// click.
					for (int i = 0; i < arrListSearchSound.size(); i++) {
						SearchSoundModel mChildFolderSoundsModel = arrListSearchSound
								.get(i);
						if (i == Position) 
						{
							mChildFolderSoundsModel.setPlayingMySound(false);
							mChildFolderSoundsModel.setLoading(false);
						}
					}
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports whether a service with this class name is running, by scanning all running services.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so a match is not cut off by a list
		// size limit.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Binds trending search names; a tap on a row fills the search box with that name and searches
	 * for it.
	 */
	private class TrandingSearchAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mContext;
		private ArrayList<String> arrListTrandingSearch;
		private TrandingSearchViewHolder tradingHolder;

		public TrandingSearchAdapter(Context mContext,
				ArrayList<String> arrListTrandingSearch) {
			this.mContext = mContext;
			this.arrListTrandingSearch = arrListTrandingSearch;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return arrListTrandingSearch.size();
		}

		@Override
		public Object getItem(int position) {
			return arrListTrandingSearch.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Same inflate-once, reuse-by-tag pattern as SearchResultAdapter.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_tranding_search,
						null);
				tradingHolder = new TrandingSearchViewHolder();

				tradingHolder.tvTrandingSearch = (TextView) convertView
						.findViewById(R.id.tv_tranding_soundtitle);
				FontUtils.setFont(mContext, tradingHolder.tvTrandingSearch,
						mContext.getResources().getString(
								R.string.font_droidsans));

				convertView.setTag(tradingHolder);

			} else {
				tradingHolder = (TrandingSearchViewHolder) convertView.getTag();
			}
			if (Consts.IS_DEBUG)
				Log.e(TAG,
						"Tranding Name : "
								+ arrListTrandingSearch.get(position));
			tradingHolder.tvTrandingSearch.setText(arrListTrandingSearch
					.get(position));

			// The listener is on the whole row view and is re-created on each bind for the current
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override 
				public void onClick(View v) {

					edtSearchSound.setText(arrListTrandingSearch.get(position));

					// Unlike getSearchResult it does not clear the current results first and
					// records no analytics.
					if (CommonUtils.isNetworkAvailable(mContext)) {
						SearchResultAsyncTask resultAsyncTask = new SearchResultAsyncTask(
								progressWheel, arrListTrandingSearch.get(
										position));
						resultAsyncTask.execute();

					} else {
						new ToastUtils(mContext).showToast(getResources()
								.getString(R.string.internet_alert));
					}

				}
			});

			return convertView;

		}

		private class TrandingSearchViewHolder {
			TextView tvTrandingSearch;
		}

	}

	

	/**
	 * Downloads the default logo into Consts.IMAGE_LOGO_SDCARD_DIR unless it is already there,
	 * storing the target in fileLogo.
	 */
	class DownloadSearchLogoImgAsyncTask extends
			AsyncTask<String, Integer, String> {

		String mDownloadUrl;

		public DownloadSearchLogoImgAsyncTask(String mDownloadUrl) {
			this.mDownloadUrl = mDownloadUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				// mDownloadUrl decides what is fetched, while the file name comes from strLogoURL;
				// both are the same URL in the calls shown.
				if (mDownloadUrl != null) {
					String filename = strLogoURL
							.substring(
									strLogoURL
											.lastIndexOf('/') + 1,
									strLogoURL
											.length());
					fileLogo = new File(Consts.IMAGE_LOGO_SDCARD_DIR, filename);
					
					
					// An existing logo is kept without a new request.
					if (fileLogo != null && !fileLogo.exists()) {

						if (Consts.IS_DEBUG)
							Log.v("Velfie", "Logo File Download "
									+ mDownloadUrl);

						URL url = new URL(mDownloadUrl);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.setDoOutput(true);
						// connect
						urlConnection.connect();
						// set the path where we want to save the file
						FileOutputStream fileOutput = new FileOutputStream(fileLogo);
						// Stream used for reading the data from the internet
						InputStream inputStream = urlConnection
								.getInputStream();
						// this is the total size of the file which we are
						// downloading
						int totalSize = urlConnection.getContentLength();
						// create a buffer...
						byte[] buffer = new byte[1024];
						// downloadedSize is the running byte count sent to publishProgress;
						// onProgressUpdate only calls the default handler.
						int bufferLength = 0;
						int downloadedSize = 0;
						
						// read one by one from inputStream and then write to
						// outputStream
						while ((bufferLength = inputStream.read(buffer)) > 0) {
							
							fileOutput.write(buffer, 0, bufferLength);
							downloadedSize += bufferLength;
							
							publishProgress(downloadedSize);
						}

						fileOutput.close();
					}
				}
				// "true" means the logo is now present, whether downloaded here or already on
				// disk; null means an exception stopped the download.
				return "true";

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The result only feeds a debug log.
			if (result != null && Consts.IS_DEBUG)
				Log.v("Velfie", "**********************Logo File Downloaded "
						+ result);
		}
	}
	
	
	/**
	 * Resets every row to idle when the music service reports a finished song, so the play icons
	 * switch back from pause.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * Must match the action broadcast by the music service for the receiver registered on play
		 * click to fire.
		 */
		public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, "Song complete My Sound Fragment");
			// Any received intent counts as a finished song; no extras are read.
			if (intent != null) {
				for (int i = 0; i < arrListSearchSound.size(); i++) {
					SearchSoundModel childFolderSoundsModel = arrListSearchSound
							.get(i);
					childFolderSoundsModel.setPlayingMySound(true);
				}
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Handles CommonAsyncTask results; only request id 19 from velfiecreated is expected.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {

		try {

			switch (Request_id) {
			case 19:
				try {
					// The reply is parsed only to check that it is JSON; the object is not used
					// and a parse error is caught below.
					new JSONObject(result);

					if (Consts.IS_DEBUG)
						Log.e("create result", result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();

				}
				break;

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The outer finally dismisses the dialog again if the inner one did not, for example
			// when Request_id is not 19.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

	}

}
