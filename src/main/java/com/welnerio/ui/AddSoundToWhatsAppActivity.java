/*
 * Searches a remote sound catalogue and lets the user preview a sound, mark it as a favourite,
 * open the create screen with it, or return it to the calling activity. A search task posts the
 * query and parses one of two answers: a list of suggested names, or matching files taken from the
 * top level and from each folder. It stores the folders in the local database and then shows one
 * of two list adapters. Preview goes through DownloadSaveFile, which plays a cached file via
 * BackgroundMusicPlayService or downloads it first; flags on each SearchSoundModel decide whether
 * a row shows the play icon, the pause icon or a spinner. Sharing copies the cached sound into a
 * separate directory, downloading it first if needed, and finishes with that copy's URI as the
 * result. The paths share the current result list, one result adapter, one progress dialog slot
 * and the logo file.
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
import com.welnerio.model.SearchSoundModel;
import com.welnerio.preferences.Preferences;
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
 * Implements the async-task completion listener so that the preview-registration request started
 * by velfiecreated reports back to onTaskCompleted. Request id 19 is the only id that method
 * parses; the dialog is dismissed for every id.
 */
public class AddSoundToWhatsAppActivity extends Activity implements CommonAsyncTask.onAsynctaskCompletedListener<String> {

    private final String TAG = getClass().getSimpleName();
    private String last = "";
    ArrayList<String> arrSearchStr = new ArrayList<>();
    private RelativeLayout mainlayout;
    private ListView listviewSearchSound;
    private EditText edtSearchSound;
    private LinearLayout mainview;
    /**
     * Target of the most recent share copy. It is set by shareByType or by the download-and-copy
     * task just before copySoundFile writes to it, so it always names a file under the copy
     * directory with the same name as the cached sound.
     */
    public File destFile;

    //For Menu
    public final String SHARE_BY_MENU = "menu";
    /**
     * Share type tags. The row buttons and the popup menu pass them along the share path:
     * shareByType, then the download-and-copy task or copySoundFile, and finally shareSound.
     */
    public final String SHARE_BY_WHATS_UP = "whatsup";
    public final String SHARE_BY_MENU_FB = "fbmessenger";
    /**
     * Local copy of the default logo. The logo download task and the create button assign it; the
     * search task reads it to fill each top-level result's logo path, and the create button passes
     * its absolute path to the create screen.
     */
    public File fileLogo;

    /**
     * Single dialog slot shared by the share, download-and-copy and preview-registration flows.
     * Each flow stores a new dialog here, and whichever flow completes dismisses the dialog held
     * at that moment.
     */
    private Dialog dialog;

    private String PK_WHATSAPP = "com.whatsapp", PK_FB_MESSENGER = "com.facebook.orca";

    private PopupMenu popup;

    private LinearLayout llBack;

    /**
     * Rows currently shown by the result adapter. Each finished search replaces the list with a
     * new one and builds a new adapter around it; the clearing code empties the list in place.
     */
    private ArrayList<SearchSoundModel> arrListSearchSound;

    /**
     * Suggested names from the latest search that answered with code 400. A search that returns no
     * files shows these instead.
     */
    private ArrayList<String> arrListTrandingSearch;

    /**
     * Built only when a search returns at least one file, so it is non-null whenever
     * arrListSearchSound is non-empty. The clearing code in getSearchResult and the short-input
     * branch rely on that.
     */
    private SearchResultAdapter adapter;

    private TrandingSearchAdapter tradingAdapter;

    /**
     * Shown by SearchResultAsyncTask in onPreExecute and hidden in onPostExecute, so it is visible
     * for exactly the lifetime of one search.
     */
    private ProgressWheel progressWheel;

    //For logo url
    private ArrayList<String> ImageLogoUrlList = new ArrayList<>();

    /**
     * Only its last path segment is used, as the logo file name under the logo directory. The
     * bytes themselves come from the URL handed to the logo task's constructor.
     */
    private String strLogoURL = "http://fsc.sounds.example/images/logo/default_logo1.png";

    /**
     * Request started by velfiecreated; its answer arrives in onTaskCompleted with request id 19.
     */
    private CommonAsyncTask velfieCreatedTask;

    /**
     * Sets up the views, runs an initial search so the list is filled on arrival, and wires the
     * search box and the back button. It then starts the analytics service and fetches the logo in
     * the background. initComponent must run first, because getSearchResult hands the progress
     * wheel it looks up to the search task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_sound_to_whats_app);

        initComponent();

        getSearchResult(this, "Bollywood");

        edtSearchSound.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done key triggers a search. The length test uses the untrimmed text
                // while the query is trimmed: typing " a" passes the two-character check and
                // searches for "a".
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (edtSearchSound.getText().toString().length() >= 2) {
                        getSearchResult(AddSoundToWhatsAppActivity.this, edtSearchSound.getText().toString().trim());
                    } else {

                        Toast.makeText(AddSoundToWhatsAppActivity.this, "Enter atleast 2 character.", Toast.LENGTH_SHORT).show();

                        // Short input empties the backing list of search results, and the list view
                        // is told so.
                        if (arrListSearchSound != null && arrListSearchSound.size() > 0) {
                            arrListSearchSound.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // Returning false leaves the Done key to the editor's default handling after the
                // search has started.
                return false;
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        //For Analytics Service
        Intent intentAnalytics = new Intent(AddSoundToWhatsAppActivity.this, VelfieAnalyticsService.class);
        // The screen name travels to the analytics service as an extra; the service is started
        // once per creation of this screen.
        intentAnalytics.putExtra("analyticsScreen", "Search");
        startService(intentAnalytics);

        // Starts the logo fetch early so that later search results and the create screen can point
        // at a local logo file. The task skips the download when that file already exists.
        DownloadSearchLogoImgAsyncTask mDownloadImageAsyncTask = new DownloadSearchLogoImgAsyncTask("http://fsc.sounds.example/images/logo/default_logo1.png");
        mDownloadImageAsyncTask.execute("");
    }

    /**
     * Downloads a logo image into the logo directory unless a file with the target name is already
     * there. The file name is taken from strLogoURL and the bytes from the URL passed to the
     * constructor. The params passed to execute are not read.
     */
    class DownloadSearchLogoImgAsyncTask extends AsyncTask<String, Integer, String> {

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
        protected String doInBackground(String... params) {

            String result = null;

            try {

                if (mDownloadUrl != null) {

                    // Takes the text after the last slash, so a URL ending in /logo/a.png gives
                    // a.png. When there is no slash, lastIndexOf returns -1 and the whole string
                    // becomes the name.
                    String filename = strLogoURL.substring(strLogoURL.lastIndexOf('/') + 1, strLogoURL.length());

                    fileLogo = new File(Consts.IMAGE_LOGO_SDCARD_DIR, filename);

                    // The existence check is the only cache test: a file with this name, whatever
                    // its content, stops the download.
                    if (fileLogo != null && !fileLogo.exists()) {

                        if (Consts.IS_DEBUG) {

                            Log.v("Velfie", "Logo File Download " + mDownloadUrl);
                        }

                        URL url = new URL(mDownloadUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");

                        urlConnection.setDoOutput(true);
                        urlConnection.connect();
                        // Bytes are streamed in 1 KB chunks straight into the file.
                        // publishProgress reports the running total after each chunk, for example
                        // 1024, 2048 and then 2500 for a 2500-byte image.
                        FileOutputStream fileOutput = new FileOutputStream(fileLogo);
                        InputStream inputStream = urlConnection.getInputStream();

                        int downloadedSize = 0;
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;

                        while ((bufferLength = inputStream.read(buffer)) > 0) {

                            fileOutput.write(buffer, 0, bufferLength);
                            downloadedSize += bufferLength;
                            publishProgress(downloadedSize);
                        }
                        fileOutput.close();
                    }
                }
                result = "true";

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Runs on the UI thread after the download and only logs the outcome in debug builds;
            // nothing on screen changes.
            if (result != null) {

                if (Consts.IS_DEBUG) {

                    Log.v("Velfie", "**********************Logo File Downloaded " + result);
                }
            }

        }
    }

    /**
     * Allocates both backing lists before any adapter or task reads them and looks up every view
     * the rest of the activity uses.
     */
    private void initComponent() {

        arrListSearchSound = new ArrayList<>();
        arrListTrandingSearch = new ArrayList<>();

        mainlayout = (RelativeLayout) findViewById(R.id.rl_serach_listview);
        llBack = (LinearLayout) findViewById(R.id.search_linearLayout_back);
        edtSearchSound = (EditText) findViewById(R.id.edt_search_sound);
        listviewSearchSound = (ListView) findViewById(R.id.listview_search);
        mainview = (LinearLayout) findViewById(R.id.main_view);
        progressWheel = (ProgressWheel) findViewById(R.id.progressBar_search);
    }

    /**
     * The rows shown are cleared while SearchResultAsyncTask fills a list of its own. Without
     * network nothing is cleared and the previous rows stay.
     */
    private void getSearchResult(Context context, String mSearchStr) {

        if (CommonUtils.isNetworkAvailable(context)) {

            // The list only becomes non-empty after a search has set the result adapter, so
            // adapter is non-null when notifyDataSetChanged runs here.
            if (arrListSearchSound != null && arrListSearchSound.size() > 0) {
                arrListSearchSound.clear();
                adapter.notifyDataSetChanged();
            }

            SearchResultAsyncTask resultAsyncTask = new SearchResultAsyncTask(progressWheel, mSearchStr);
            resultAsyncTask.execute();
        } else {
            // Offline, no task starts and the progress wheel stays hidden.
            new ToastUtils(context).showToast(getResources().getString(R.string.internet_alert));
        }
    }

    /**
     * Async task to get result from search
     */
    private class SearchResultAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Raw JSON text returned by the POST; doInBackground parses it.
         */
        private String result;
        private ProgressWheel progressWheel;
        private String strSearch;
        // Filled off the UI thread, and shown only in onPostExecute: the lists the list view
        // shows meanwhile stay as they are.
        private ArrayList<SearchSoundModel> found = new ArrayList<>();
        /**
         * Stays null unless the server answers with code 400. This lets onPostExecute keep the
         * previous suggestion list when a search yields files or fails.
         */
        private ArrayList<String> trending;

        public SearchResultAsyncTask(ProgressWheel progressWheel, String strSearch) {

            this.progressWheel = progressWheel;
            this.strSearch = strSearch;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the wheel is visible while the
            // request is in flight.
            progressWheel.setVisibility(View.VISIBLE);

        }

        /**
         * Posts userId and SearchStr to the search endpoint and builds the lists from the JSON
         * answer. Code 400 yields suggested names from sound_list. Code 200 yields files from
         * sound_list.files followed by the files inside each entry of sound_list.folders, all in
         * one flat list. Any network or parse exception is logged and stops parsing, but the rows
         * already added to found are kept.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try {

                RestClient mClient = new RestClient("http://c.sounds.example/rest/v9/api/soundSearch/");

                String userId = Preferences.getPreference(AddSoundToWhatsAppActivity.this, "user_id");

                // When no user id is stored, the request is sent with userId 1.
                if (!TextUtils.isEmpty(userId)) {

                    mClient.addParam("userId", Preferences.getPreference(AddSoundToWhatsAppActivity.this, "user_id"));
                } else {

                    mClient.addParam("userId", "1");
                }

                mClient.addParam("SearchStr", strSearch);

                result = mClient.execute(RestClient.RequestMethod.POST);

                if (!TextUtils.isEmpty(result)) {

                    JSONObject mainJsonObj = new JSONObject(result);

                    // The code field is read as text and compared without case, so both the string
                    // "400" and the number 400 in the JSON match.
                    if (mainJsonObj.getString("code").equalsIgnoreCase("400")) {

                        trending = new ArrayList<>();

                        JSONArray fileTrandingList = mainJsonObj.getJSONArray("sound_list");

                        for (int i = 0; i < fileTrandingList.length(); i++) {

                            JSONObject mTrandingObj = fileTrandingList.getJSONObject(i);

                            trending.add(mTrandingObj.getString("name"));
                        }

                    } else if (mainJsonObj.getString("code").equalsIgnoreCase("200")) {

                        // The database is opened only in the success branch, where the folders are
                        // stored.
                        MySoundDatabase mySoundDatabase = new MySoundDatabase(AddSoundToWhatsAppActivity.this);

                        JSONArray filesJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("files");

                        for (int i = 0; i < filesJsonArray.length(); i++) {

                            JSONObject filesjsonobj = filesJsonArray.getJSONObject(i);

                            SearchSoundModel searchSoundModel = new SearchSoundModel();

                            searchSoundModel.setRelationId(filesjsonobj.getString("RelationId"));
                            searchSoundModel.setSoundId(filesjsonobj.getString("SoundId"));
                            searchSoundModel.setTagId(filesjsonobj.getString("TagId"));
                            searchSoundModel.setFeatured(filesjsonobj.getString("Featured"));
                            // SoundName holds the sound's remote location and is stored as the
                            // sound URL. Its last path segment later names the cached file under
                            // SDCARD_DIR.
                            searchSoundModel.setSoundURL(filesjsonobj.getString("SoundName"));
                            searchSoundModel.setSoundTitle(filesjsonobj.getString("SoundTitle"));
                            searchSoundModel.setLanguage(filesjsonobj.getString("Language"));
                            searchSoundModel.setAdminName(filesjsonobj.getString("Name"));
                            searchSoundModel.setUserId(filesjsonobj.getString("UserId"));
                            searchSoundModel.setId(filesjsonobj.getString("Id"));
                            searchSoundModel.setStatus(filesjsonobj.getString("Status"));
                            searchSoundModel.setAddDate(filesjsonobj.getString("AddDate"));
                            searchSoundModel.setUserIp(filesjsonobj.getString("UserIp"));
                            searchSoundModel.setLocation(filesjsonobj.getString("Location"));

                            // Top-level files get the local logo path only if the logo file
                            // already exists when the row is parsed. Folder files never get it
                            // here.
                            if (fileLogo != null && fileLogo.exists()) {

                                searchSoundModel.setLogoURL(fileLogo.getAbsolutePath());
                            }

                            found.add(searchSoundModel);
                        }

                        // Each folder is written to the local database by name, with an empty
                        // logoURL when the JSON gives none. Its files are then appended after the
                        // top-level files in the same list.
                        JSONArray foldersJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("folders");

                        for (int i = 0; i < foldersJsonArray.length(); i++) {

                            JSONObject foldersjsonobj = foldersJsonArray.getJSONObject(i);

                            ContentValues mFolderEntity = new ContentValues();
                            mFolderEntity.put("folder_name", foldersjsonobj.getString("folder_name"));
                            mFolderEntity.put("uploaded_by", foldersjsonobj.getString("Name"));

                            if (foldersjsonobj.has("LogoUrl")) {

                                mFolderEntity.put("logoURL", foldersjsonobj.getString("LogoUrl"));
                            } else {

                                mFolderEntity.put("logoURL", "");
                            }

                            // The folder name is passed again as the second argument, next to the
                            // content values.
                            mySoundDatabase.InsertFolderIntoDB(mFolderEntity, foldersjsonobj.getString("folder_name"));

                            if (foldersjsonobj.has("files")) {

                                JSONArray MyfilesJsonArray = foldersjsonobj.getJSONArray("files");

                                for (int j = 0; j < MyfilesJsonArray.length(); j++) {

                                    JSONObject filesjsonobj = MyfilesJsonArray.getJSONObject(j);

                                    SearchSoundModel searchSoundModel = new SearchSoundModel();

                                    searchSoundModel.setRelationId(filesjsonobj.getString("RelationId"));
                                    searchSoundModel.setSoundId(filesjsonobj.getString("SoundId"));
                                    searchSoundModel.setTagId(filesjsonobj.getString("TagId"));
                                    searchSoundModel.setFeatured(filesjsonobj.getString("Featured"));
                                    searchSoundModel.setSoundURL(filesjsonobj.getString("SoundName"));
                                    searchSoundModel.setSoundTitle(filesjsonobj.getString("SoundTitle"));
                                    searchSoundModel.setLanguage(filesjsonobj.getString("Language"));
                                    searchSoundModel.setAdminName(filesjsonobj.getString("Name"));
                                    searchSoundModel.setUserId(filesjsonobj.getString("UserId"));
                                    searchSoundModel.setId(filesjsonobj.getString("Id"));
                                    searchSoundModel.setStatus(filesjsonobj.getString("Status"));
                                    searchSoundModel.setAddDate(filesjsonobj.getString("AddDate"));
                                    searchSoundModel.setUserIp(filesjsonobj.getString("UserIp"));
                                    searchSoundModel.setLocation(filesjsonobj.getString("Location"));

                                    // Folder files get their lyrics, or an empty string when the
                                    // key is absent; top-level files do not get lyrics here.
                                    if (filesjsonobj.has("SoundLyrics")) {

                                        searchSoundModel.setSoundLyrics(filesjsonobj.getString("SoundLyrics"));
                                    } else {

                                        searchSoundModel.setSoundLyrics("");
                                    }

                                    found.add(searchSoundModel);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            progressWheel.setVisibility(View.GONE);
            arrListSearchSound = found;
            if (trending != null)
                arrListTrandingSearch = trending;

            TextView noItemText = new TextView(AddSoundToWhatsAppActivity.this);

            if (arrListSearchSound != null && arrListSearchSound.size() > 0) {

                adapter = new SearchResultAdapter(AddSoundToWhatsAppActivity.this, arrListSearchSound);
                listviewSearchSound.setAdapter(adapter);
            } else {

                tradingAdapter = new TrandingSearchAdapter(AddSoundToWhatsAppActivity.this, arrListTrandingSearch);
                listviewSearchSound.setAdapter(tradingAdapter);
            }
        }
    }

    /**
     * Binds SearchSoundModel rows to the sound row layout and wires each row's play, create,
     * share, send, options and favourite controls. Row state lives in the models, so every click
     * changes flags and then calls notifyDataSetChanged to redraw.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<SearchSoundModel> arrListSearchSound;

        /**
         * Holder of the row most recently bound by getView; the play and create handlers pass its
         * icon and progress bar to DownloadSaveFile.
         */
        private MySoundHolder mySoundHolder;

        private LayoutInflater inflater;

        public SearchResultAdapter(Context context, ArrayList<SearchSoundModel> arrayList) {

            this.mContext = context;
            this.arrListSearchSound = arrayList;
            inflater = LayoutInflater.from(this.mContext);
        }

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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.view_add_sound_whatsapp, null);
                mySoundHolder = new MySoundHolder();

                mySoundHolder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);
                FontUtils.setFont(mContext, mySoundHolder.tvsoundtitle, mContext.getResources().getString(R.string.font_droidsans));

                mySoundHolder.tvuploadedBy = (TextView) convertView.findViewById(R.id.tv_uploadedby);
                FontUtils.setFont(mContext, mySoundHolder.tvuploadedBy, mContext.getResources().getString(R.string.font_droidsans));

                mySoundHolder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout);
                mySoundHolder.mySoundDetailLayout = (LinearLayout) convertView.findViewById(R.id.ll_sound_detail);
                mySoundHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download_mp3);

                mySoundHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
                mySoundHolder.img_icon.setBackgroundResource(R.drawable.listen_view);
                mySoundHolder.img_options = (ImageView) convertView.findViewById(R.id.img_options_my_sounds);
                mySoundHolder.img_options.setVisibility(View.GONE);

                mySoundHolder.imgStarFavorite = (ImageView) convertView.findViewById(R.id.img_favourite_sound);
                mySoundHolder.imgStarFavorite.setVisibility(View.GONE);

                mySoundHolder.img_whatsapp_send = (ImageView) convertView.findViewById(R.id.img_whatsapp_send);

                mySoundHolder.llMainExpandView = (LinearLayout) convertView.findViewById(R.id.ll_expand_view);
                mySoundHolder.llMainExpandView.setVisibility(View.GONE);

                mySoundHolder.viewCreateVelfie = (LinearLayout) convertView.findViewById(R.id.create_velfie_view);
                mySoundHolder.viewShare = (LinearLayout) convertView.findViewById(R.id.share_view);
                mySoundHolder.viewSoundOnWhatsup = (LinearLayout) convertView.findViewById(R.id.whatsup_view);
                mySoundHolder.viewSoundOnFB = (LinearLayout) convertView.findViewById(R.id.fb_messgenger_view);
                mySoundHolder.viewFavorites = (LinearLayout) convertView.findViewById(R.id.sound_favorite_view);

                mySoundHolder.imgLineLeft = convertView.findViewById(R.id.view_vertical_divider1);
                mySoundHolder.imgLineLeft.setVisibility(View.GONE);
                convertView.setTag(mySoundHolder);
            } else {
                mySoundHolder = (MySoundHolder) convertView.getTag();
            }

            // Only the exact string "1" counts as a favourite; any other value shows the empty
            // heart.
            if (!arrListSearchSound.get(position).getIs_favorite_sound().equals("") && arrListSearchSound.get(position).getIs_favorite_sound().equals("1")) {

                mySoundHolder.imgStarFavorite.setImageResource(R.drawable.heart_fill_new);
            } else {

                mySoundHolder.imgStarFavorite.setImageResource(R.drawable.heart_new);
            }

            // Loading takes precedence: it hides the icon and shows the spinner. Otherwise,
            // isPlayingMySound true shows the listen icon and false shows the pause icon, so false
            // marks the row that is sounding.
            if (arrListSearchSound.get(position).isLoading()) {

                mySoundHolder.img_icon.setVisibility(View.INVISIBLE);
                mySoundHolder.mProgressBar.setVisibility(View.VISIBLE);

            } else if (arrListSearchSound.get(position).isPlayingMySound()) {

                mySoundHolder.mProgressBar.setVisibility(View.GONE);
                mySoundHolder.img_icon.setVisibility(View.VISIBLE);
                mySoundHolder.img_icon.setBackgroundResource(R.drawable.listen_view);
            } else {

                mySoundHolder.mProgressBar.setVisibility(View.GONE);
                mySoundHolder.img_icon.setVisibility(View.VISIBLE);
                mySoundHolder.img_icon.setBackgroundResource(R.drawable.pause_button);
            }

            if (arrListSearchSound.get(position).isExpandView()) {

                mySoundHolder.llMainExpandView.setVisibility(View.VISIBLE);
                mySoundHolder.imgLineLeft.setVisibility(View.VISIBLE);
            } else {
                mySoundHolder.llMainExpandView.setVisibility(View.GONE);
                mySoundHolder.imgLineLeft.setVisibility(View.GONE);
            }

            mySoundHolder.tvsoundtitle.setText(arrListSearchSound.get(position).getSoundTitle());
            mySoundHolder.tvuploadedBy.setText("Uploaded by " + arrListSearchSound.get(position).getAdminName());

            // Toggles preview for this row and resets every other row to the listen icon. An idle
            // row is marked playing, and also loading when the cached file is missing, and
            // DownloadSaveFile plays it or fetches it. A playing row goes idle and the music
            // service is stopped. Example: tapping row 2 while row 0 plays sets row 0 to idle and
            // starts row 2.
            mySoundHolder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The cache file name is the URL's last path segment; a sound URL ending in
                    // /s/rain.mp3 is looked up as SDCARD_DIR/rain.mp3.
                    String fileName = arrListSearchSound.get(position).getSoundURL().substring(arrListSearchSound.get(position).getSoundURL().lastIndexOf('/') + 1, arrListSearchSound.get(position).getSoundURL().length());

                    for (int i = 0; i < arrListSearchSound.size(); i++) {

                        SearchSoundModel mChildFolderSoundsModel = arrListSearchSound.get(i);

                        if (i == position) {

                            if (mChildFolderSoundsModel.isPlayingMySound()) {

                                File file = new File(Consts.SDCARD_DIR + File.separator + fileName);

                                if (file != null && file.exists()) {

                                    mChildFolderSoundsModel.setPlayingMySound(false);
                                    mChildFolderSoundsModel.setLoading(false);
                                } else {

                                    mChildFolderSoundsModel.setPlayingMySound(false);
                                    mChildFolderSoundsModel.setLoading(true);
                                }

                                DownloadSaveFile(mySoundHolder.img_icon, mySoundHolder.mProgressBar, fileName, arrListSearchSound.get(position).getSoundURL(), arrListSearchSound.get(position).getSoundId(), false, i);

                            } else {

                                mChildFolderSoundsModel.setPlayingMySound(true);
                                mChildFolderSoundsModel.setLoading(false);
                                Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
                                mContext.stopService(mIntent);
                            }
                        } else {

                            mChildFolderSoundsModel.setPlayingMySound(true);
                            mChildFolderSoundsModel.setLoading(false);
                        }
                    }

                    notifyDataSetChanged();

                    //For reset icon
                    if (receiver == null) {

                        receiver = new ResponseReceiver();
                        IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_SONG);
                        registerReceiver(receiver, filter);
                    }

                }
            });

            // Opens the create screen for a cached sound. If the sound is not on disk yet, the tap
            // acts like the play button and starts the download and preview; a tap after the file
            // exists opens the create screen. The logo download also restarts when the logo file
            // is missing.
            mySoundHolder.viewCreateVelfie.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String fileName = arrListSearchSound.get(position).getSoundURL().substring(arrListSearchSound.get(position).getSoundURL().lastIndexOf('/') + 1, arrListSearchSound.get(position).getSoundURL().length());
                    File file = new File(Consts.SDCARD_DIR + File.separator + fileName);

                    String logoFileName = strLogoURL.substring(strLogoURL.lastIndexOf('/') + 1, strLogoURL.length());
                    // The logo path is built from strLogoURL's last segment, the same name the
                    // logo task writes.
                    fileLogo = new File(Consts.IMAGE_LOGO_SDCARD_DIR + File.separator + logoFileName);

                    if (!fileLogo.exists()) {

                        DownloadSearchLogoImgAsyncTask mDownloadImageAsyncTask = new DownloadSearchLogoImgAsyncTask("http://fsc.sounds.example/images/logo/default_logo1.png");
                        mDownloadImageAsyncTask.execute("");
                    }

                    if (!file.exists()) {

                        for (int i = 0; i < arrListSearchSound.size(); i++) {

                            SearchSoundModel mChildFolderSoundsModel = arrListSearchSound.get(i);

                            if (i == position) {

                                if (mChildFolderSoundsModel.isPlayingMySound()) {

                                    if (file != null && file.exists()) {

                                        mChildFolderSoundsModel.setPlayingMySound(false);
                                        mChildFolderSoundsModel.setLoading(false);
                                    } else {

                                        mChildFolderSoundsModel.setPlayingMySound(false);
                                        mChildFolderSoundsModel.setLoading(true);
                                    }

                                    DownloadSaveFile(mySoundHolder.img_icon, mySoundHolder.mProgressBar, fileName, arrListSearchSound.get(position).getSoundURL(), arrListSearchSound.get(position).getSoundId(), false, i);

                                } else {

                                    mChildFolderSoundsModel.setPlayingMySound(true);
                                    mChildFolderSoundsModel.setLoading(false);
                                    Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
                                    mContext.stopService(mIntent);
                                }
                            } else {

                                mChildFolderSoundsModel.setPlayingMySound(true);
                                mChildFolderSoundsModel.setLoading(false);
                            }
                        }

                        notifyDataSetChanged();

                    } else {

                        // Passes the local audio path, the remote URL, the uploader name, the
                        // sound id, the Featured value under "tags", the lyrics and the local logo
                        // path.
                        Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, CreateWelnerioActivity.class);
                        mIntent.putExtra("myaudiofile", file.getAbsolutePath());
                        mIntent.putExtra("soundfile", arrListSearchSound.get(position).getSoundURL());
                        mIntent.putExtra("uploaded", arrListSearchSound.get(position).getAdminName());
                        mIntent.putExtra("soundid", arrListSearchSound.get(position).getSoundId());
                        mIntent.putExtra("tags", arrListSearchSound.get(position).getFeatured());
                        mIntent.putExtra("lyrics", arrListSearchSound.get(position).getSoundLyrics());
                        mIntent.putExtra("logoURL", fileLogo.getAbsolutePath());
                        startActivity(mIntent);
                    }
                }
            });

            mySoundHolder.viewShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Share, send and the popup menu all end in shareByType, which finishes this
                    // screen once the copy is made.
                    shareByType(SHARE_BY_MENU, position);
                }
            });

            mySoundHolder.viewSoundOnWhatsup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    shareByType(SHARE_BY_WHATS_UP, position);
                }
            });

            mySoundHolder.img_whatsapp_send.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The send icon and the send view in the expanded row share with the same
                    // type.
                    shareByType(SHARE_BY_WHATS_UP, position);
                }
            });

            mySoundHolder.viewSoundOnFB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    shareByType(SHARE_BY_MENU_FB, position);
                }
            });

            mySoundHolder.img_options.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The model and position are captured now so that a menu choice acts on the
                    // row that was tapped.
                    SearchSoundModel searchSoundModel = arrListSearchSound.get(position);
                    showPopupMenu(view, searchSoundModel, position);
                }
            });

            // Flips the favourite flag. It writes the whole row to the local database through
            // InsertIntoOfferListDB with is_favorite_sound "0" or "1", then updates the model and
            // redraws. If the database call throws, the error is logged and the model keeps its
            // old value.
            mySoundHolder.imgStarFavorite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    SearchSoundModel searchSoundModel = arrListSearchSound.get(position);

                    try {

                        MySoundDatabase mySoundDatabase = new MySoundDatabase(AddSoundToWhatsAppActivity.this);

                        if (!searchSoundModel.getIs_favorite_sound().equals("") && searchSoundModel.getIs_favorite_sound().equals("1")) {

                            ContentValues mEntites = new ContentValues();

                            mEntites.put("SoundId", searchSoundModel.getSoundId());
                            mEntites.put("Featured", searchSoundModel.getFeatured());
                            mEntites.put("local_path", searchSoundModel.getLocalPath());
                            mEntites.put("language", searchSoundModel.getLanguage());
                            mEntites.put("sound_name", searchSoundModel.getSoundTitle());
                            mEntites.put("sound_url", searchSoundModel.getSoundURL());
                            mEntites.put("added_by", searchSoundModel.getAdminName());
                            mEntites.put("added_date", searchSoundModel.getAddDate());
                            mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
                            mEntites.put("sound_lyrics", searchSoundModel.getSoundLyrics());
                            mEntites.put("is_favorite_sound", "0");
                            mySoundDatabase.InsertIntoOfferListDB(mEntites, searchSoundModel.getSoundId(), false);

                            searchSoundModel.setIs_favorite_sound("0");

                            adapter.notifyDataSetChanged();
                        } else {

                            ContentValues mEntites = new ContentValues();

                            mEntites.put("SoundId", searchSoundModel.getSoundId());
                            mEntites.put("Featured", searchSoundModel.getFeatured());
                            mEntites.put("local_path", searchSoundModel.getLocalPath());
                            mEntites.put("language", searchSoundModel.getLanguage());
                            mEntites.put("sound_name", searchSoundModel.getSoundTitle());
                            mEntites.put("sound_url", searchSoundModel.getSoundURL());
                            mEntites.put("added_by", searchSoundModel.getAdminName());
                            mEntites.put("added_date", searchSoundModel.getAddDate());
                            mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
                            mEntites.put("sound_lyrics", searchSoundModel.getSoundLyrics());
                            mEntites.put("is_favorite_sound", "1");
                            mySoundDatabase.InsertIntoOfferListDB(mEntites, searchSoundModel.getSoundId(), false);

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
         * Posts a preview registration for soundId to the addVideo endpoint while a non-cancelable
         * progress dialog is shown. The task answers through onTaskCompleted with request id 19,
         * which dismisses that dialog. Offline, only a toast is shown.
         */
        private void velfiecreated(String soundId) {

            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                dialog = new Dialog(getApplicationContext(), R.style.TransparentProgressDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_progress_dialog);
                dialog.show();
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                velfieCreatedTask = new CommonAsyncTask(getApplicationContext(), AddSoundToWhatsAppActivity.this, "key", 19);
                LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

                mParams.put("user_id", Preferences.getPreference(getApplicationContext(), "user_id"));
                mParams.put("soundRelationId", soundId);
                mParams.put("Type", "preview");
                mParams.put("App_type", "");
                // Location is sent as "latitude;longitude", e.g. "12.9;77.5".
                mParams.put("Location", "" + Preferences.getPreference(getApplicationContext(), "current_latitude") + ";" + Preferences.getPreference(getApplicationContext(), "current_longitude"));

                velfieCreatedTask.execute("https://c.sounds.example/rest/v9/api/addVideo/", mParams, "POST");

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Caches the row's child views so that recycled rows skip findViewById.
         */
        private class MySoundHolder {

            LinearLayout mySoundDetailLayout;
            TextView tvsoundtitle;
            TextView tvuploadedBy;
            ImageView img_options;
            ImageView img_whatsapp_send;
            ImageView img_icon, imgStarFavorite;
            ProgressBar mProgressBar;
            LinearLayout myPlaySoundLayout;

            LinearLayout llMainExpandView;
            LinearLayout viewCreateVelfie, viewShare, viewSoundOnWhatsup, viewSoundOnFB, viewFavorites;
            View imgLineLeft;

        }
    }

    /**
     * Shows suggested search names; tapping one puts the name in the search box and runs a search
     * for it.
     */
    private class TrandingSearchAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<String> arrListTrandingSearch;

        private TrandingSearchViewHolder tradingHolder;

        private LayoutInflater inflater;

        public TrandingSearchAdapter(Context context, ArrayList<String> arrayList) {

            this.mContext = context;
            this.arrListTrandingSearch = arrayList;
            inflater = LayoutInflater.from(this.mContext);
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

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.row_tranding_search, null);
                tradingHolder = new TrandingSearchViewHolder();

                tradingHolder.tvTrandingSearch = (TextView) convertView.findViewById(R.id.tv_tranding_soundtitle);
                FontUtils.setFont(mContext, tradingHolder.tvTrandingSearch, mContext.getResources().getString(R.string.font_droidsans));
                convertView.setTag(tradingHolder);
            } else {

                tradingHolder = (TrandingSearchViewHolder) convertView.getTag();
            }

            if (Consts.IS_DEBUG) {

                Log.e(TAG, "Tranding Name : " + arrListTrandingSearch.get(position));
            }

            tradingHolder.tvTrandingSearch.setText(arrListTrandingSearch.get(position));

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Unlike getSearchResult, this path does not clear the current rows first;
                    // they stay until onPostExecute replaces the adapter.
                    edtSearchSound.setText(arrListTrandingSearch.get(position));

                    if (CommonUtils.isNetworkAvailable(mContext)) {

                        SearchResultAsyncTask resultAsyncTask = new SearchResultAsyncTask(progressWheel, arrListTrandingSearch.get(position));
                        resultAsyncTask.execute();
                    } else {
                        new ToastUtils(mContext).showToast(getResources().getString(R.string.internet_alert));
                    }
                }
            });

            return convertView;
        }

        private class TrandingSearchViewHolder {

            TextView tvTrandingSearch;
        }

    }

    private ResponseReceiver receiver;
    /**
     * Receives the song-complete broadcast and resets every row to the listen icon. It is
     * registered only from a row's play button, so rows and the result adapter already exist when
     * it fires.
     */
    public class ResponseReceiver extends BroadcastReceiver {

        /**
         * Action string the receiver is registered for.
         */
        public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Consts.IS_DEBUG) {

                Log.e(TAG, "Song complete My Sound Fragment");
            }

            if (intent != null) {

                for (int i = 0; i < arrListSearchSound.size(); i++) {

                    SearchSoundModel mChildFolderSoundsModel = arrListSearchSound.get(i);
                    mChildFolderSoundsModel.setPlayingMySound(true);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops background preview whenever the screen leaves the foreground, including when the
     * create screen opens.
     */
    @Override
    public void onPause() {

        super.onPause();

        Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
        mIntent.putExtra("isPlaying", false);
        stopService(mIntent);

    }

    /**
     * Unregisters the receiver and nulls it so the next play tap registers a new one; an exception
     * from unregisterReceiver is logged instead of crashing onStop.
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
     * Updates a rolling 24-hour share counter, then shares the sound at the given position. A
     * cached sound is copied at once; otherwise it is downloaded and copied by
     * DownloadAndCopyFileFromURL. Both paths end in copySoundFile and shareSound, which finishes
     * the activity.
     */
    public void shareByType(String type, int favouriteposition) {

        // A zero timestamp means no window has started yet. Example with share_sound_limit 5: a
        // total of 3, ten hours after the stored time, becomes 4; a total of 5 stays 5; at thirty
        // hours the total resets to 0 and the window restarts now.
        if (Preferences.getPreference_long(this, "current_time") != 0) {

            String oldDate = CommonUtils.MillisecondsToDate(Preferences.getPreference_long(this, "current_time"));
            String currentDate = CommonUtils.MillisecondsToDate(System.currentTimeMillis());

            long checkTimeDiff = CommonUtils.CalculateTimeDifferenceInTermsofHours(oldDate, currentDate);

            if (checkTimeDiff < 24) {

                if (Preferences.getPreference_int(this, "total_sound_limit") < Preferences.getPreference_int(this, "share_sound_limit")) {

                    Preferences.setPreference_int(this, "total_sound_limit", (Preferences.getPreference_int(this, "total_sound_limit") + 1));
                }

            } else {

                Preferences.setPreference_int(this, "total_sound_limit", 0);
                Preferences.setPreference_long(this, "current_time", System.currentTimeMillis());
            }
        } else {

            Preferences.setPreference_int(this, "total_sound_limit", 0);
            Preferences.setPreference_long(this, "current_time", System.currentTimeMillis());
        }

        if (arrListSearchSound != null) {

            SearchSoundModel mChildFolderSoundsModel = arrListSearchSound.get(favouriteposition);
            String soundURl = mChildFolderSoundsModel.getSoundURL();

            if (soundURl != null && soundURl.length() > 0) {

                String fileName = soundURl.substring(soundURl.lastIndexOf('/') + 1, soundURl.length());

                // mkdir makes a single level; mkdirs runs only if that failed and also creates
                // missing parent directories.
                Consts.SDCARD_DIR_COPY_SOUND.mkdir();

                if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {

                    Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
                }

                File sourceFile = new File(Consts.SDCARD_DIR + File.separator + fileName);
                // The copy keeps the cached file's name, placed under the copy directory.
                destFile = new File(Consts.SDCARD_DIR_COPY_SOUND + File.separator + fileName);

                if (sourceFile.exists()) {

                    try {

                        // The dialog is shown before the copy; copySoundFile dismisses it in its
                        // finally block.
                        dialog = new Dialog(AddSoundToWhatsAppActivity.this, R.style.TransparentProgressDialog);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.custom_progress_dialog);
                        dialog.show();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                        copySoundFile(destFile, sourceFile, dialog, type);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {

                    if (CommonUtils.isNetworkAvailable(AddSoundToWhatsAppActivity.this)) {

                        // Downloading needs the network; offline, nothing is copied and the screen
                        // stays open.
                        DownloadAndCopyFileFromURL downloadAndCopyFileFromURL = new DownloadAndCopyFileFromURL(soundURl, fileName, type);
                        downloadAndCopyFileFromURL.execute();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /* Downloads a sound file and then copies it for sharing */
    private class DownloadAndCopyFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {

        /**
         * Cache location of the sound, set in doInBackground.
         */
        private File file = null;
        private boolean isDownloadStatus = false;
        private String DownloadUrl;
        private String fileName, shareType;

        public DownloadAndCopyFileFromURL(String url, String fileName, String shareType) {

            this.DownloadUrl = url;
            this.fileName = fileName;
            this.shareType = shareType;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog stays up for both the download and the copy that follows.
            dialog = new Dialog(AddSoundToWhatsAppActivity.this, R.style.TransparentProgressDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            Consts.SDCARD_DIR.mkdir();

            if (!Consts.SDCARD_DIR.exists()) {

                Consts.SDCARD_DIR.mkdirs();
            }

            file = new File(Consts.SDCARD_DIR, fileName);

            if (!file.exists()) {

                try {

                    // Spaces in the URL are encoded: "a b.mp3" becomes "a%20b.mp3"; other
                    // characters are sent as given.
                    HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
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
                        return true;

                    } else {
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // A failed download leaves no sound to hand back: the dialog is dismissed and the
            // screen stays for another pick. After a download the copy dismisses the dialog and
            // the activity finishes.
            if (!result) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(AddSoundToWhatsAppActivity.this, getResources().getString(R.string.something_wrong_alert), Toast.LENGTH_SHORT).show();
                return;
            }
            Consts.SDCARD_DIR_COPY_SOUND.mkdir();

            if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {

                Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
            }

            try {

                // The source is the cache file this task has just confirmed or written.
                File sourceFile = new File(Consts.SDCARD_DIR, fileName);
                destFile = new File(Consts.SDCARD_DIR_COPY_SOUND, fileName);

                copySoundFile(destFile, sourceFile, dialog, shareType);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the source over the destination in 1 KB chunks and logs open or read errors. The
     * finally block always dismisses the dialog and, when destFile is non-null, passes its URI to
     * shareSound, which ends the activity with that URI.
     */
    private void copySoundFile(File destFile, File sourceFile, Dialog dialog, String shareType) throws IOException {

        if (Consts.IS_DEBUG) {
            Log.i("", "Coping file: " + sourceFile.toString() + " to: " + destFile.toString());
        }

        InputStream inStream = null;
        OutputStream outStream = null;

        try {

            inStream = new FileInputStream(sourceFile);
            outStream = new FileOutputStream(destFile);

            byte[] buffer = new byte[1024];
            int length;
            //copy the file content in bytes

            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

            inStream.close();
            outStream.close();
        } catch (FileNotFoundException e) {

            if (Consts.IS_DEBUG) {

                Log.e("", e.getMessage());
            }
        } catch (IOException e) {

            if (Consts.IS_DEBUG) {

                Log.e("", e.getMessage());
            }
        } finally {

            if (dialog != null && dialog.isShowing()) {

                dialog.dismiss();
            }

            if (destFile != null) {

                // A file URI built from the copy's absolute path.
                Uri soundUri = Uri.fromFile(new File(destFile.getAbsoluteFile().toString()));
                shareSound(soundUri, shareType);
            }
        }
    }

    /**
     * Scans the running services reported by ActivityManager and matches by fully qualified class
     * name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }

        return false;
    }

    /**
     * Plays the cached sound if it exists, otherwise downloads it when online. A running music
     * service is stopped and started again with the new file, so only the latest request plays.
     * Offline, it shows a toast and resets every row to idle so the spinner set by the caller does
     * not stay. isClick and Position are only passed on to the download task.
     */
    public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar, String fileName, String fileUrl, String soundID, boolean isClick, int Position) {

        try {

            Consts.SDCARD_DIR.mkdir();

            if (!Consts.SDCARD_DIR.exists()) {

                Consts.SDCARD_DIR.mkdirs();
            }

            File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
            if (file != null && file.exists()) {

                if (isMyServiceRunning(BackgroundMusicPlayService.class)) {

                    Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
                    stopService(mIntent);
                    mIntent.putExtra("soundfile", file.getAbsolutePath());
                    startService(mIntent);

                } else {

                    Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
                    mIntent.putExtra("soundfile", file.getAbsolutePath());
                    startService(mIntent);
                }

            } else {
                //Not Exists then download into SDCARD
                if (!CommonUtils.isNetworkAvailable(AddSoundToWhatsAppActivity.this)) {

                    new ToastUtils(AddSoundToWhatsAppActivity.this).showToast(getResources().getString(R.string.internet_alert));

                    for (int i = 0; i < arrListSearchSound.size(); i++) {

                        SearchSoundModel mChildFolderSoundsModel = arrListSearchSound.get(i);

                        mChildFolderSoundsModel.setPlayingMySound(true);
                        mChildFolderSoundsModel.setLoading(false);
                    }

                    adapter.notifyDataSetChanged();

                } else {

                    DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(fileUrl, fileName, mProgressBar, mView, soundID, isClick, Position);
                    downloadFileFromURL.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a sound into the cache for preview while the row spinner is shown. On success it
     * starts playback, records the local path in the database row for soundID, and marks the row
     * at Position as playing.
     */
    private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {

        private File file = null;
        private ProgressBar progressBar;
        private String DownloadUrl;
        private String fileName;
        private ImageView ivPlayPause;
        private String soundID;
        private int Position;
        boolean isclick;

        public DownloadFileFromURL(String url, String fileName, ProgressBar progressBar, ImageView ivPlayPause, String soundID, boolean isclick, int Position) {

            this.progressBar = progressBar;
            this.DownloadUrl = url;
            this.fileName = fileName;
            this.ivPlayPause = ivPlayPause;
            this.soundID = soundID;
            this.isclick = isclick;
            this.Position = Position;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            if (progressBar != null) {

                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            Consts.SDCARD_DIR.mkdir();
            if (!Consts.SDCARD_DIR.exists()) {

                Consts.SDCARD_DIR.mkdirs();
            }

            file = new File(Consts.SDCARD_DIR, fileName);

            if (!file.exists()) {

                try {
                    // Same request as the share download, with spaces encoded and the whole body
                    // held in memory.
                    HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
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
                        return true;

                    } else {
                        return false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            if (progressBar != null) {

                progressBar.setVisibility(View.GONE);
            }

            // On failure only the spinner is hidden; the flags and the music service are left
            // untouched.
            if (result) {

                if (Consts.IS_DEBUG) {

                    Log.e(TAG, "Save File Path : " + file.getAbsolutePath());
                }

                try {

                    if (isMyServiceRunning(BackgroundMusicPlayService.class)) {

                        Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
                        stopService(mIntent);

                        mIntent.putExtra("soundfile", file.getAbsolutePath());
                        startService(mIntent);
                    } else {

                        Intent mIntent = new Intent(AddSoundToWhatsAppActivity.this, BackgroundMusicPlayService.class);
                        mIntent.putExtra("soundfile", file.getAbsolutePath());
                        startService(mIntent);
                    }

                    MySoundDatabase mySoundDatabase = new MySoundDatabase(AddSoundToWhatsAppActivity.this);
                    ContentValues mEntites = new ContentValues();
                    mEntites.put("local_path", file.getAbsolutePath());
                    // Saves the local path for this sound id so other screens can find the cached
                    // file.
                    mySoundDatabase.updateColumn(soundID, mEntites);

                    // Only the row at Position changes: its loading flag is cleared and it shows
                    // the pause icon.
                    for (int i = 0; i < arrListSearchSound.size(); i++) {

                        SearchSoundModel mChildFolderSoundsModel = arrListSearchSound.get(i);

                        if (i == Position) {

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
     * Handles the preview-registration answer (request id 19). It parses the body only as JSON and
     * logs it in debug builds. The dialog is dismissed in both the inner and the outer finally, so
     * it closes for every request id and also when parsing fails.
     */
    @Override
    public void onTaskCompleted(String result, int Request_id) {

        try {

            if (Request_id == 19) {

                try {

                    try {

                        JSONObject jobj = new JSONObject(result);

                        if (Consts.IS_DEBUG) {
                            Log.e("create result", result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Opens a mail compose activity, named by explicit package and class, with a fixed recipient,
     * subject and body. If that activity is not installed, the exception is caught and nothing is
     * shown.
     */
    public void sendGmail(String subject, String text) {

        Intent gmailIntent = new Intent();
        gmailIntent.setClassName("com.google.android.gm",
                "com.google.android.gm.ComposeActivityGmail");

        String[] recipients = {"report@reports.example"};
        gmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        gmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        gmailIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivity(gmailIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Builds the row options menu. Share items go through shareByType; report opens a mail draft;
     * favourite flips the flag like the heart button. Returning false from the click handler
     * leaves any further handling to the menu.
     */
    private void showPopupMenu(View view, final SearchSoundModel searchSoundModel, final int favouriteposition) {

        String tag = (String) view.getTag();

        popup = new PopupMenu(AddSoundToWhatsAppActivity.this, view);
        popup.getMenuInflater().inflate(R.menu.popup_favourite, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.menu_share:

                        shareByType(SHARE_BY_MENU, favouriteposition);

                        break;

                    case R.id.menu_share_whatup:

                        shareByType(SHARE_BY_WHATS_UP, favouriteposition);

                        break;

                    case R.id.menu_share_fb:

                        shareByType(SHARE_BY_MENU_FB, favouriteposition);

                        break;

                    case R.id.menu_report:

                        // Example body for title T and uploader U: "Sound: T\nUploader:U\nReason:
                        // ", with the reason left for the user to type.
                        String mailContent = "Sound: " + searchSoundModel.getSoundTitle() + "\nUploader:" + searchSoundModel.getAdminName() + "\nReason: ";
                        sendGmail("Report", mailContent);

                        break;

                    case R.id.menu_fav:

                        try {

                            MySoundDatabase mySoundDatabase = new MySoundDatabase(AddSoundToWhatsAppActivity.this);

                            if (!searchSoundModel.getIs_favorite_sound().equals("") && searchSoundModel.getIs_favorite_sound().equals("1")) {

                                ContentValues mEntites = new ContentValues();

                                mEntites.put("SoundId", searchSoundModel.getSoundId());
                                mEntites.put("Featured", searchSoundModel.getFeatured());
                                mEntites.put("local_path", searchSoundModel.getLocalPath());
                                mEntites.put("language", searchSoundModel.getLanguage());
                                mEntites.put("sound_name", searchSoundModel.getSoundTitle());
                                mEntites.put("sound_url", searchSoundModel.getSoundURL());
                                mEntites.put("added_by", searchSoundModel.getAdminName());
                                mEntites.put("added_date", searchSoundModel.getAddDate());
                                mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
                                mEntites.put("sound_lyrics", searchSoundModel.getSoundLyrics());
                                mEntites.put("is_favorite_sound", "0");
                                mySoundDatabase.InsertIntoOfferListDB(mEntites, searchSoundModel.getSoundId(), false);

                                searchSoundModel.setIs_favorite_sound("0");

                                adapter.notifyDataSetChanged();
                            } else {

                                ContentValues mEntites = new ContentValues();

                                mEntites.put("SoundId", searchSoundModel.getSoundId());
                                mEntites.put("Featured", searchSoundModel.getFeatured());
                                mEntites.put("local_path", searchSoundModel.getLocalPath());
                                mEntites.put("language", searchSoundModel.getLanguage());
                                mEntites.put("sound_name", searchSoundModel.getSoundTitle());
                                mEntites.put("sound_url", searchSoundModel.getSoundURL());
                                mEntites.put("added_by", searchSoundModel.getAdminName());
                                mEntites.put("added_date", searchSoundModel.getAddDate());
                                mEntites.put("is_my_sound", searchSoundModel.getIsMySound());
                                mEntites.put("sound_lyrics", searchSoundModel.getSoundLyrics());
                                mEntites.put("is_favorite_sound", "1");
                                mySoundDatabase.InsertIntoOfferListDB(mEntites, searchSoundModel.getSoundId(), false);

                                searchSoundModel.setIs_favorite_sound("1");

                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Sets RESULT_OK with the file URI as the intent data and finishes, so the activity that
     * started this screen receives the chosen sound in onActivityResult.
     */
    public void shareSound(Uri filepath, final String type) {

        try {

            Intent whatsappIntent = new Intent();
            whatsappIntent.setData(filepath);

            setResult(RESULT_OK, whatsappIntent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
