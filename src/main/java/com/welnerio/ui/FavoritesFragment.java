/*
 * Shows the user's favourite sounds in a list and lets each row be played, expanded, unfavourited,
 * used to create a new item or shared. onCreateView loads the favourites from MySoundDatabase into
 * soundsarray, and the same list object backs GetMySoundsAdapter. Row clicks change SoundModel
 * flags and call notifyDataSetChanged, which redraws the rows from those flags. Playback goes
 * through DownloadSaveFile: it starts BackgroundMusicPlayService on a cached file, or first runs
 * DownloadFileFromURL to fetch it. Sharing goes through shareByType, which applies a daily limit
 * and then runs copySoundFile directly or after DownloadAndCopyFileFromURL, ending in shareSound.
 * ResponseReceiver, registered on the first play tap and unregistered in onStop, resets every row
 * when a song-complete broadcast arrives.
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddFavService;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FavoritesFragment extends Fragment {

    /**
     * The favourites list; the adapter is given this exact object, so rows removed through the
     * adapter also shift the positions that shareByType, the popup menu and the download task read
     * from it.
     */
    private ArrayList<SoundModel> soundsarray=new ArrayList<SoundModel>();
    private GetMySoundsAdapter adapter;
    private ListView listviewMySound;
    /**
     * Null until the first play tap registers it; onStop unregisters it and sets it back to null
     * so a later tap can register it again.
     */
    private ResponseReceiver receiver;
    /**
     * Copy target of the current share, overwritten by each share request in shareByType and in
     * DownloadAndCopyFileFromURL.onPostExecute.
     */
    public File destFile;
    /**
     * Blocking progress dialog shared by shareByType and DownloadAndCopyFileFromURL; copySoundFile
     * or onPostExecute dismisses it.
     */
    private Dialog dialog;
    /**
     * Share type keys; shareSound compares against them ignoring case to pick the share target.
     */
    public final String SHARE_BY_MENU="menu";
    public final String SHARE_BY_WHATS_UP="whatsapp";
    public final String SHARE_BY_MENU_FB="fbmessenger";
    /**
     * Package names checked by CheckApp and set on the send intent so only that app receives the
     * sound.
     */
    private String PK_WHATSAPP="com.whatsapp";
    private String PK_FB_MESSENGER="com.facebook.orca";
    /**
     * screenName and email go with every CommonUtils.analyticsApp42 event in this class; email is
     * read from preferences in onCreateView.
     */
    private String screenName="MyFavourite";
    private String email="";
    private PopupMenu popup;
    private RelativeLayout addsound_lv;


    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Used as a log tag in debug builds.
     */
    public static final String TAG = FavoritesFragment.class
            .getSimpleName();
    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FavoritesFragment newInstance(int sectionNumber) {
        // Stores the section number in the arguments bundle, so it is kept when the fragment is
        // recreated through its empty constructor.
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoritesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite,container, false);
        // The fragment adds no options menu items.
        setHasOptionsMenu(false);

        // The list is cleared here, but the assignment below replaces the field with a fresh list
        // from the database anyway.
        soundsarray.clear();
        email= Preferences.getPreference(getActivity(),"user_email");

        // A new database helper is built for each load; the same pattern is repeated in every
        // handler below that writes to the database.
        MySoundDatabase mySoundDatabase=new MySoundDatabase(getActivity());
        listviewMySound=(ListView)rootView.findViewById(R.id.lv_getallsounds);
        addsound_lv=(RelativeLayout)rootView.findViewById(R.id.addsound_lv);

        // The "1" argument selects the favourite rows; the adapter is then built on this list
        // object.
        soundsarray = mySoundDatabase.getFavorites("1");

        // A 1-pixel divider in the listview_divide_color resource separates the rows.
        ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.listview_divide_color));
        listviewMySound.setDivider(sage);
        listviewMySound.setDividerHeight(1);
        // Without a list no adapter is made; onResume and the receivers call
        // adapter.notifyDataSetChanged, so they depend on this having run.
        if(soundsarray!=null){
            adapter=new GetMySoundsAdapter(getActivity(), soundsarray);
            listviewMySound.setAdapter(adapter);
        }

        // With no favourites, the add-sound placeholder replaces the list; the placeholder click
        // below opens AANewListGridFragment in R.id.container.
        if (soundsarray.size()<=0){
            addsound_lv.setVisibility(View.VISIBLE);
            listviewMySound.setVisibility(View.GONE);
        }
        addsound_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever fragment occupies R.id.container, so this fragment is removed
                // from the screen.
                Fragment fragment = new AANewListGridFragment();
                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setting isPlayingMySound to true on every row makes getView draw the listen_view icon on
        // all of them, so returning to the screen shows nothing as playing.
        if (soundsarray!=null && soundsarray.size()>0){
            for (int i = 0; i < soundsarray.size(); i++) {
                SoundModel model=soundsarray.get(i);
                model.setPlayingMySound(true);
            }
        }
        // Redraws the rows from the reset flags.
        adapter.notifyDataSetChanged();

        //Log Screen in AnalyticsApp42
        Intent intentAnalytics=new Intent(getActivity(), VelfieAnalyticsService.class);
        // Starts the analytics service with the screen name as an extra, once for each time the
        // fragment resumes.
        intentAnalytics.putExtra("analyticsScreen","My Favorite");
        getActivity().startService(intentAnalytics);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops background playback; the isPlaying extra is put on the intent
        // before stopService is called.
        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
        mIntent.putExtra("isPlaying", false);
        getActivity().stopService(mIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering only when non-null avoids unregistering twice; any exception is printed
        // and ignored so onStop always completes.
        try{
            if(receiver!=null){
                getActivity().unregisterReceiver(receiver);
                receiver=null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks whether a service of the given class is running by comparing class names against
     * every service that ActivityManager reports; Integer.MAX_VALUE asks for the whole list.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Plays a sound, downloading it first if it is not cached. The cache file is SDCARD_DIR plus
     * fileName. If it exists, playback starts at once. Otherwise DownloadFileFromURL fetches it
     * and plays it when done, then updates row position. mView is passed to the task, and
     * exceptions are only printed.
     */
    public void DownloadSaveFile(ImageView mView,ProgressBar mProgressBar,String fileName,String fileUrl, String soundID, boolean isClick,int position){
        try{
            // mkdir creates only the last directory level and fails if a parent is missing, so
            // mkdirs is tried next to create the full path.
            Consts.SDCARD_DIR.mkdir();
            if(!Consts.SDCARD_DIR.exists()){
                Consts.SDCARD_DIR.mkdirs();
            }
            File file=new File(Consts.SDCARD_DIR+File.separator+fileName);
            if (file!=null && file.exists()) {
                //for Playing the song
                if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
                    Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                    getActivity().stopService(mIntent);

                    mIntent.putExtra("soundfile", file.getAbsolutePath());
                    getActivity().startService(mIntent);
                } else {
                    Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                    mIntent.putExtra("soundfile", file.getAbsolutePath());
                    getActivity().startService(mIntent);
                }

            }else{
                // The task shows mProgressBar while it downloads; isClick and soundID are passed
                // through to it.
                DownloadFileFromURL downloadFileFromURL=new DownloadFileFromURL(fileUrl,fileName,mProgressBar,mView, soundID, isClick, position);
                downloadFileFromURL.execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Downloads one sound into SDCARD_DIR, then plays it, stores its local path in the database
     * and resets the row at position to the pause icon. doInBackground runs off the UI thread.
     * onPreExecute and onPostExecute run on it and touch the views and soundsarray.
     */
    private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {
        private String DownloadUrl;
        private String fileName;
        private ImageView ivPlayPause;
        private ProgressBar progressBar;
        private File file = null;
        private boolean isDownloadStatus = false;
        private String soundID;
        private int position;
        boolean isclick;

        public DownloadFileFromURL(String DownloadUrl, String fileName, ProgressBar progressBar, ImageView ivPlayPause, String soundID, boolean isclick, int position) {
            this.progressBar = progressBar;
            this.DownloadUrl = DownloadUrl;
            this.fileName = fileName;
            this.ivPlayPause = ivPlayPause;
            this.soundID=soundID;
            this.isclick=isclick;
            this.position=position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar may be null; it is only shown when present.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Boolean mBoolean = false;
            //set the path where we want to save the file
            Consts.SDCARD_DIR.mkdir();
            if(!Consts.SDCARD_DIR.exists()){
                Consts.SDCARD_DIR.mkdirs();
            }
            // The file is named after fileName inside SDCARD_DIR, the same path DownloadSaveFile
            // and the click handlers check for a cached copy.
            file = new File(Consts.SDCARD_DIR, fileName);
            if(!file.exists()){
                try {
                    // Spaces are percent-encoded after trimming, for example " my clip.mp3"
                    // becomes "my%20clip.mp3"; other characters are sent as they are.
                    HttpUriRequest request = new HttpGet(DownloadUrl.trim()
                            .replaceAll(" ", "%20"));
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    // The whole response body is read into memory, then written to the file in one
                    // call.
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        byte[] bytes = EntityUtils.toByteArray(entity);
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        mBoolean = true;
                    } else {
                        mBoolean = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mBoolean = false;
                }

            }else{
                // An existing file counts as success, so onPostExecute plays it without a
                // download.
                mBoolean=true;
            }
            return mBoolean;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // On failure only the progress bar is hidden; the row's loading flag stays set, so
            // getView keeps showing it as loading.
            if (result) {

                if (Consts.IS_DEBUG) {
                    Log.e(getTag(), "Save File Path : "+ file.getAbsolutePath());
                }

                //for Playing the song

                try {
                    // Same start or restart of the playback service as in DownloadSaveFile, now
                    // with the downloaded file.
                    if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
                        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                        getActivity().stopService(mIntent);

                        mIntent.putExtra("soundfile", file.getAbsolutePath());
                        getActivity().startService(mIntent);
                    } else {
                        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                        mIntent.putExtra("soundfile", file.getAbsolutePath());
                        getActivity().startService(mIntent);
                    }

                    // Records where the file was saved against soundID; the returned value is only
                    // logged in debug builds.
                    MySoundDatabase mySoundDatabase=new MySoundDatabase(getActivity());
                    ContentValues mEntites=new ContentValues();
                    mEntites.put("local_path", file.getAbsolutePath());
                    long id=mySoundDatabase.updateColumn(soundID, mEntites);
                    if (Consts.IS_DEBUG) {
                        Log.e(TAG, "Update Flag** : " + id);
                    }

                    // The row at position gets playing=false and loading=false, which getView
                    // draws as the pause_button icon. If rows were removed while downloading,
                    // position may now point to a different sound.
                    for (int i = 0; i < soundsarray.size(); i++) {
                        SoundModel mChildFolderSoundsModel=soundsarray.get(i);

                        if(i==position){

                            mChildFolderSoundsModel.setPlayingMySound(false);
                            mChildFolderSoundsModel.setLoading(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception mException) {
                    mException.printStackTrace();
                }

            } else {
                if (Consts.IS_DEBUG) {
                    Log.e(getTag(), "Download file issue.");
                }
            }
        }

    }

    /**
     * Binds SoundModel rows to row_favsounds_new views. Each row's icon, progress bar and expanded
     * panel come from the model flags isLoading, isPlayingMySound and isExpandView. Click handlers
     * change those flags and call notifyDataSetChanged to redraw.
     */
    public class GetMySoundsAdapter extends BaseAdapter {
        private final String TAG=getClass().getSimpleName();
        private Context mContext;
        public ArrayList<SoundModel> arraygetallsounds;
        private LayoutInflater inflater;
        /**
         * Holder of the most recently bound row; click handlers read this field when clicked, not
         * the holder of the clicked row.
         */
        private MySoundHolder mySoundHolder;


        public GetMySoundsAdapter(Context mContext,ArrayList<SoundModel> arraygetallsounds) {
            this.mContext=mContext;
            this.arraygetallsounds=arraygetallsounds;
            // The inflater is built from the fragment's activity, not from mContext.
            inflater= LayoutInflater.from(getActivity());
        }
        @Override
        public int getCount() {
            return arraygetallsounds.size();
        }

        @Override
        public Object getItem(int position) {
            return arraygetallsounds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are the positions, so they change when a row is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // New views get their child views looked up once and cached in a holder stored as the
            // tag; recycled views reuse that holder.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.row_favsounds_new,null);
                mySoundHolder=new MySoundHolder();

                mySoundHolder.tvsoundtitle =(TextView)convertView.findViewById(R.id.tv_soundtitle);
                FontUtils.setFont(mContext,mySoundHolder.tvsoundtitle, mContext.getResources().getString(R.string.font_droidsans));

                mySoundHolder.tvuploadedBy =(TextView)convertView.findViewById(R.id.tv_uploadedby);
                FontUtils.setFont(mContext,mySoundHolder.tvuploadedBy, mContext.getResources().getString(R.string.font_droidsans));

                mySoundHolder.myPlaySoundLayout =(LinearLayout)convertView.findViewById(R.id.myPlaySoundLayout);
                mySoundHolder.mySoundDetailLayout =(LinearLayout)convertView.findViewById(R.id.ll_sound_detail);

                mySoundHolder.mProgressBar =(ProgressBar)convertView.findViewById(R.id.progress_download_mp3);

                mySoundHolder.img_icon=(ImageView)convertView.findViewById(R.id.img_icon_my_sound);
                mySoundHolder.img_icon.setBackgroundResource(R.drawable.listen_view);
                mySoundHolder.imageFavorite=(ImageView)convertView.findViewById(R.id.img_favourite_sound);
                mySoundHolder.img_options=(ImageView)convertView.findViewById(R.id.img_options_my_sounds);

                mySoundHolder.img_options.setVisibility(View.VISIBLE);
                mySoundHolder.llcreateVelfie =(LinearLayout)convertView.findViewById(R.id.create_velfie_view);
                mySoundHolder.llWhatsapp =(LinearLayout)convertView.findViewById(R.id.whatsup_view);
                mySoundHolder.llFBMessenger =(LinearLayout)convertView.findViewById(R.id.fb_messgenger_view);
                mySoundHolder.llShareOther=(LinearLayout)convertView.findViewById(R.id.share_view);
                mySoundHolder.llExpandView=(LinearLayout)convertView.findViewById(R.id.ll_expand_view);
                mySoundHolder.llExpandView.setVisibility(View.GONE);
                mySoundHolder.viewVerticalDevider=convertView.findViewById(R.id.view_vertical_divider);
                mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);

                convertView.setTag(mySoundHolder);
            }else{
                mySoundHolder = (MySoundHolder) convertView.getTag();
            }


            // Loading shows the progress bar in place of the icon. Otherwise isPlayingMySound true
            // shows listen_view, and false shows pause_button.
            if(arraygetallsounds.get(position).isLoading()){
                mySoundHolder.img_icon.setVisibility(View.INVISIBLE);
                mySoundHolder.mProgressBar.setVisibility(View.VISIBLE);
            }else{
                if(arraygetallsounds.get(position).isPlayingMySound()){
                    mySoundHolder.mProgressBar.setVisibility(View.GONE);
                    mySoundHolder.img_icon.setVisibility(View.VISIBLE);
                    mySoundHolder.img_icon.setBackgroundResource(R.drawable.listen_view);
                }else{
                    mySoundHolder.mProgressBar.setVisibility(View.GONE);
                    mySoundHolder.img_icon.setVisibility(View.VISIBLE);
                    mySoundHolder.img_icon.setBackgroundResource(R.drawable.pause_button);
                }
            }

            //Set Expand View
            if(arraygetallsounds.get(position).isExpandView()){
                // Expansion is redrawn from the model on every bind, because recycled views may
                // still show another row's panel.
                mySoundHolder.llExpandView.setVisibility(View.VISIBLE);
                mySoundHolder.viewVerticalDevider.setVisibility(View.VISIBLE);
            }else{
                mySoundHolder.llExpandView.setVisibility(View.GONE);
                mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);
            }


            mySoundHolder.tvsoundtitle.setText(arraygetallsounds.get(position).getSoundName());
            // The uploader line is the text "Uploaded by " followed by getAddedBy().
            mySoundHolder.tvuploadedBy.setText("Uploaded by "+arraygetallsounds.get(position).getAddedBy());

            //Click on popup menu item
            mySoundHolder.img_options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are set again on each bind so they capture this bind's position.
                    showPopupMenu(view, arraygetallsounds.get(position).getSoundName(), position, arraygetallsounds.get(position).getAddedBy());
                }
            });

            mySoundHolder.imageFavorite.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View view) {
                    // Unfavourites the row: writes is_favorite_sound "0" for the sound ID and
                    // tags, removes the row, stops playback if running, and starts AddFavService
                    // with the same change.
                    SoundModel model=arraygetallsounds.get(position);
                    try{
                        MySoundDatabase mySoundDatabase=new MySoundDatabase(getActivity());
                        ContentValues mEntites=new ContentValues();
                        mEntites.put("is_favorite_sound", "0");
                        // The update is keyed on both sound ID and tags; the returned value is
                        // only logged.
                        long id=mySoundDatabase.updateColumn(arraygetallsounds.get(position).getSoundID(),arraygetallsounds.get(position).getTags(), mEntites);
                        if (Consts.IS_DEBUG) {
                            Log.e(TAG, "Update Flag** : " + id);
                        }
                        model.setIsFavorite("0");
                        if (arraygetallsounds.size() <= 0) {
                            addsound_lv.setVisibility(View.VISIBLE);
                            listviewMySound.setVisibility(View.GONE);
                        }
                        else {
                            // Removing shifts every later row down by one index. The list is
                            // shared with soundsarray, so the fragment's list changes too.
                            arraygetallsounds.remove(position);

                            // Setting the adapter again rebuilds the ListView before
                            // notifyDataSetChanged redraws it.
                            listviewMySound.setAdapter(adapter);
                            notifyDataSetChanged();
                            mySoundHolder.imageFavorite.setBackground(null);

                            // Any running playback is stopped, whichever row it belongs to.
                            if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
                                Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                                getActivity().stopService(mIntent);
                            }
                        }
                        //Call Service for Update
                        Intent addFavService=new Intent(getActivity(), AddFavService.class);
                        // AddFavService receives the sound ID, the flag "0" and the tags under the
                        // key "feature".
                        addFavService.putExtra("SoundId",model.getSoundID());
                        addFavService.putExtra("isFav","0");
                        addFavService.putExtra("feature",model.getTags());
                        getActivity().startService(addFavService);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // This check runs after the removal, so taking out the last row switches the
                    // screen to the add-sound placeholder.
                    if (arraygetallsounds.size() <= 0) {
                        addsound_lv.setVisibility(View.VISIBLE);
                        listviewMySound.setVisibility(View.GONE);
                    }

                }
            });


            mySoundHolder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The file name is the text after the URL's last slash, for example
                    // ".../sounds/clip.mp3" gives "clip.mp3". A URL without a slash gives the
                    // whole string.
                    String fileName = arraygetallsounds.get(position).getSoundUrl().substring(arraygetallsounds.get(position).getSoundUrl().lastIndexOf('/') + 1, arraygetallsounds.get(position).getSoundUrl().length());
//for AnalyticsApp42 Intigration
                    ArrayList<AnalyticsApp42Model> app42List=new ArrayList<AnalyticsApp42Model>();

                    // Logs a SelectMyFavouriteSound event keyed SelectMyFavouriteSoundTitle with
                    // the sound name.
                    AnalyticsApp42Model app42Model=new AnalyticsApp42Model();
                    app42Model.setKey("SelectMyFavouriteSoundTitle");
                    app42Model.setValue(arraygetallsounds.get(position).getSoundName());
                    app42List.add(app42Model);
                    CommonUtils.analyticsApp42(app42List, "SelectMyFavouriteSound",screenName,email,getActivity());


                    // Only the tapped row can end up playing or loading. Every other row is reset
                    // to the listen icon and collapsed.
                    for (int i = 0; i < arraygetallsounds.size(); i++) {
                        SoundModel mChildFolderSoundsModel=arraygetallsounds.get(i);

                        if(i==position){

                            // A true flag means the row shows listen_view, so this branch starts
                            // playback. Loading is set only when the file must be downloaded
                            // first, which shows the progress bar.
                            if(mChildFolderSoundsModel.isPlayingMySound()){
                                File file = new File(Consts.SDCARD_DIR + File.separator + fileName);

                                if (file != null && file.exists()) {
                                    mChildFolderSoundsModel.setPlayingMySound(false);
                                    mChildFolderSoundsModel.setLoading(false);
                                }else{
                                    mChildFolderSoundsModel.setPlayingMySound(false);
                                    mChildFolderSoundsModel.setLoading(true);
                                }

                                // Plays the cached file or starts the download task; the row index
                                // i is passed so the task can reset this row later.
                                DownloadSaveFile(mySoundHolder.img_icon  , mySoundHolder.mProgressBar,fileName,arraygetallsounds.get(position).getSoundUrl(), arraygetallsounds.get(position).getSoundID(), false, i);

                                mySoundHolder.llExpandView.setVisibility(View.VISIBLE);
                                mySoundHolder.viewVerticalDevider.setVisibility(View.VISIBLE);
                                mChildFolderSoundsModel.setExpandView(true);
                            }else{

                                // The tapped row was showing pause_button, so the tap stops the
                                // service and puts the row back to the listen icon.
                                mChildFolderSoundsModel.setPlayingMySound(true);
                                mChildFolderSoundsModel.setLoading(false);
                                Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                                mContext.stopService(mIntent);
                            }

                        }else{
                            mChildFolderSoundsModel.setPlayingMySound(true);
                            mChildFolderSoundsModel.setLoading(false);
                            // These visibility changes go to the holder field, but the
                            // notifyDataSetChanged below redraws every row from the model flags
                            // anyway.
                            mySoundHolder.llExpandView.setVisibility(View.GONE);
                            mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);
                            mChildFolderSoundsModel.setExpandView(false);
                        }
                    }

                    notifyDataSetChanged();

                    // The song-complete receiver is registered once, on the first play tap after
                    // the fragment starts or after onStop removed it.
                    if (receiver == null) {
                        receiver = new ResponseReceiver();
                        IntentFilter filter = new IntentFilter(
                                ResponseReceiver.ACTION_SONG);
                        getActivity().registerReceiver(receiver, filter);
                    }
                }
            });

            mySoundHolder.mySoundDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles expansion of the tapped row and collapses all others, so at most one
                    // row is expanded.
                    for (int i = 0; i < arraygetallsounds.size(); i++) {
                        SoundModel mChildFolderSoundsModel=arraygetallsounds.get(i);

                        if(i==position){

                            if(!mChildFolderSoundsModel.isExpandView()){
                                mySoundHolder.viewVerticalDevider.setVisibility(View.VISIBLE);
                                mySoundHolder.llExpandView.setVisibility(View.VISIBLE);
                                mChildFolderSoundsModel.setExpandView(true);
                            }else{
                                mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);
                                mySoundHolder.llExpandView.setVisibility(View.GONE);
                                mChildFolderSoundsModel.setExpandView(false);
                            }
                        }else{
                            mChildFolderSoundsModel.setExpandView(false);
                            mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);
                            mySoundHolder.llExpandView.setVisibility(View.GONE);
                        }
                    }

                    notifyDataSetChanged();
                }
            });

            // Logs the create event, then either opens CreateWelnerioActivity with the cached file
            // or, if it is missing, runs the same play and download flow as the play tap.
            mySoundHolder.llcreateVelfie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//for AnalyticsApp42 Intigration
                    ArrayList<AnalyticsApp42Model> app42List=new ArrayList<AnalyticsApp42Model>();

                    AnalyticsApp42Model app42Model=new AnalyticsApp42Model();
                    app42Model.setKey("SelectMyFavouriteSoundCreateVelfie");
                    app42Model.setValue(arraygetallsounds.get(position).getSoundName());
                    app42List.add(app42Model);
                    CommonUtils.analyticsApp42(app42List, "SelectMyFavouriteSound",screenName,email,getActivity());

                    String fileName = arraygetallsounds.get(position).getSoundUrl().substring(arraygetallsounds.get(position).getSoundUrl().lastIndexOf('/') + 1, arraygetallsounds.get(position).getSoundUrl().length());
                    File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
                    // The create screen opens only when the sound is cached; it gets the file
                    // path, name, uploader, ID, tags, lyrics and logo URL as extras.
                    if (file.exists()) {
                        Intent mIntent = new Intent(getActivity(),CreateWelnerioActivity.class );
                        mIntent.putExtra("myaudiofile", file.getAbsolutePath());
                        mIntent.putExtra("soundfile",arraygetallsounds.get(position).getSoundName());
                        mIntent.putExtra("uploaded",arraygetallsounds.get(position).getAddedBy());
                        mIntent.putExtra("soundid",arraygetallsounds.get(position).getSoundID());
                        mIntent.putExtra("tags",arraygetallsounds.get(position).getTags());
                        mIntent.putExtra("lyrics",arraygetallsounds.get(position).getSoundLyrics());
                        mIntent.putExtra("logoURL", arraygetallsounds.get(position).getLogoURL());
                        getActivity().startActivity(mIntent);
                    }else{

                        // Same flag changes as the play tap, without expanding the row. The file
                        // does not exist on this path, so the tapped row gets loading set when its
                        // flag is true.
                        for (int i = 0; i < arraygetallsounds.size(); i++) {
                            SoundModel mChildFolderSoundsModel=arraygetallsounds.get(i);

                            if(i==position){

                                if(mChildFolderSoundsModel.isPlayingMySound()){
                                    if (file != null && file.exists()) {
                                        mChildFolderSoundsModel.setPlayingMySound(false);
                                        mChildFolderSoundsModel.setLoading(false);
                                    }else{
                                        mChildFolderSoundsModel.setPlayingMySound(false);
                                        mChildFolderSoundsModel.setLoading(true);
                                    }

                                    DownloadSaveFile(mySoundHolder.img_icon, mySoundHolder.mProgressBar,fileName,arraygetallsounds.get(position).getSoundUrl(), arraygetallsounds.get(position).getSoundID() , false, i);

                                }else{

                                    mChildFolderSoundsModel.setPlayingMySound(true);
                                    mChildFolderSoundsModel.setLoading(false);
                                    Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                                    mContext.stopService(mIntent);
                                }

                            }else{

                                mChildFolderSoundsModel.setPlayingMySound(true);
                                mChildFolderSoundsModel.setLoading(false);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            mySoundHolder.llShareOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The three share views map to the three share types that shareByType checks.
                    shareByType(SHARE_BY_MENU, position);
                }
            });

            mySoundHolder.llWhatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareByType(SHARE_BY_WHATS_UP, position);
                }
            });

            mySoundHolder.llFBMessenger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareByType(SHARE_BY_MENU_FB, position);
                }
            });

            return convertView;
        }

    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private class MySoundHolder{
        TextView tvsoundtitle, tvuploadedBy;
        ImageView imageFavorite,img_icon;
        LinearLayout llcreateVelfie,llWhatsapp,llFBMessenger,llShareOther;
        ImageView img_options;
        LinearLayout myPlaySoundLayout,mySoundDetailLayout, llExpandView;
        ProgressBar mProgressBar;
        View viewVerticalDevider;
    }

    /**
     * Shows the row's overflow menu. The listener captures songName, pos and uploaderName, and the
     * popup is kept in the popup field.
     */
    private void showPopupMenu(View view,String songName, int pos,String uploaderName) {
        popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_favorite, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_create_velfie:
                        // Create expands the chosen row and collapses every other row.
                        for (int i = 0; i < soundsarray.size(); i++) {
                            SoundModel mChildFolderSoundsModel = soundsarray.get(i);

                            if (i == pos) {

                                if (!mChildFolderSoundsModel.isExpandView()) {
                                    mChildFolderSoundsModel.setExpandView(true);
                                } else {
                                    mChildFolderSoundsModel.setExpandView(true);
                                }
                            } else {
                                mChildFolderSoundsModel.setExpandView(false);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.menu_share:
                        shareByType(SHARE_BY_MENU, pos);
                        break;
                    case R.id.menu_share_whatup:
                        shareByType(SHARE_BY_WHATS_UP, pos);
                        break;
                    case R.id.menu_share_fb:
                        shareByType(SHARE_BY_MENU_FB, pos);
                        break;
                    case R.id.menu_report:
                        ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();

                        AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
                        app42Model.setKey("SelectMyFavouriteSoundReport");
                        app42Model.setValue("Report");

                        app42List.add(app42Model);
                        CommonUtils.analyticsApp42(app42List, "SelectMyFavouriteSound", screenName, email, getActivity());

                        // Builds the report body, for example "Sound: Rain\nUploader:Ann\nReason:
                        // ", with the reason left for the user to type.
                        String mailContent = "Sound: " + songName + "\nUploader:" + uploaderName+"\nReason: ";
                        sendGmail("Report", mailContent);

                        break;
                    default:
                        break;
                }

                // Returning false reports every click as not consumed.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Opens a fixed compose activity by explicit class name with one recipient, the subject and
     * the body. If that activity is missing, the exception is caught and nothing happens.
     */
    public void sendGmail(String subject, String text) {
        Intent gmailIntent = new Intent();
        gmailIntent.setClassName("com.google.android.gm",
                "com.google.android.gm.ComposeActivityGmail");

        String[] recipients = new String[]{"report@mail.example"};

        gmailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
        gmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        gmailIntent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            getActivity().startActivity(gmailIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Applies a daily share limit, then shares the cached file or downloads it first. The counter
     * total_sound_limit counts shares in the window that starts at current_time. While under 24
     * hours have passed and the counter is below share_sound_limit, it goes up by one and the
     * share goes ahead. Once 24 hours or more have passed, or if no window exists, the counter
     * becomes 0 and a new window starts now. For example, with a limit of 5, a counter of 5 and 3
     * hours elapsed, the limit toast is shown.
     */
    public void shareByType(String shareType, int favouriteposition) {
        boolean isDownloadSound = false;
        // A stored time of 0 means no window has started yet, which is handled by the final else.
        if (Preferences.getPreference_long(getActivity(), "current_time") != 0) {
            String oldDate = CommonUtils.MillisecondsToDate(Preferences.getPreference_long(getActivity(), "current_time"));
            String currentDate = CommonUtils.MillisecondsToDate(System.currentTimeMillis());

            // The elapsed time is measured between the two times after converting both with
            // MillisecondsToDate, and the hour difference comes from CommonUtils.
            long differenceInHours = CommonUtils.CalculateTimeDifferenceInTermsofHours(oldDate, currentDate);
            if (differenceInHours < 24) {
                if (Preferences.getPreference_int(getActivity(), "total_sound_limit")
                        < Preferences.getPreference_int(getActivity(), "share_sound_limit")) {

                    Preferences.setPreference_int(getActivity(), "total_sound_limit",
                            Preferences.getPreference_int(getActivity(), "total_sound_limit") + 1);
                    isDownloadSound = true;
                }
            } else {
                // A window of 24 hours or more starts again, and this share is allowed.
                Preferences.setPreference_int(getActivity(), "total_sound_limit", 0);
                isDownloadSound = true;
                Preferences.setPreference_long(getActivity(), "current_time", System.currentTimeMillis());
            }
        } else {
            Preferences.setPreference_int(getActivity(), "total_sound_limit", 0);
            isDownloadSound = true;
            Preferences.setPreference_long(getActivity(), "current_time", System.currentTimeMillis());
        }

        if (isDownloadSound) {
            if (soundsarray != null) {

                // favouriteposition indexes soundsarray, the same list the adapter removes rows
                // from.
                SoundModel mChildFolderSoundsModel = soundsarray.get(favouriteposition);
                // The cached file is named after the sound URL's last segment, as the download
                // task saves it, and a missing file is fetched from that URL.
                String soundURl = mChildFolderSoundsModel.getSoundUrl();

                if (soundURl != null && soundURl.length() > 0) {
                    // Takes the same last-segment name the download tasks use, so the cached path
                    // matches.
                    String fileName = soundURl.substring(soundURl.lastIndexOf('/') + 1, soundURl.length());
                    // The copy goes to a separate SDCARD_DIR_COPY_SOUND directory. The file shared
                    // is that copy, not the cached original.
                    Consts.SDCARD_DIR_COPY_SOUND.mkdir();
                    if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
                        Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
                    }
                    File sourceFile = new File(Consts.SDCARD_DIR + File.separator + fileName);
                    destFile = new File(Consts.SDCARD_DIR_COPY_SOUND + File.separator + fileName);

                    // A cached file is copied and shared at once behind the blocking dialog;
                    // otherwise a download runs first if the network is available.
                    if (sourceFile.exists()) {
                        try {

                            // The dialog cannot be cancelled by back or by touching outside it;
                            // copySoundFile dismisses it in its finally block.
                            dialog = new Dialog(getActivity(),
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
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            DownloadAndCopyFileFromURL downloadAndCopyFileFromURL = new DownloadAndCopyFileFromURL(soundURl, fileName, shareType);
                            downloadAndCopyFileFromURL.execute();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

        } else {
            // Shown when the limit is reached within the current 24-hour window; the counter is
            // left unchanged.
            Toast.makeText(getActivity(), "Today download limit is over.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 1024-byte chunks, then shares the copy. A missing source or an I/O error is logged
     * and the method returns early, sharing nothing.
     */
    private void copySoundFile(File destFile, File sourceFile, Dialog dialog, String shareType) throws IOException {
        // Set only after both streams close without error, and checked in the finally block.
        boolean copied = false;
        try {
            if (Consts.IS_DEBUG) {
                Log.i("", "Coping file: " + sourceFile.toString() + " to: " + destFile.toString());
            }

            InputStream inStream = null;
            OutputStream outStream = null;
            try {
                inStream = new FileInputStream(sourceFile);
                outStream = new FileOutputStream(destFile);
                // A read of 0 or -1 ends the loop, so an empty source gives an empty copy that is
                // still shared.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
                inStream.close();
                outStream.close();
                copied = true;

            } catch (FileNotFoundException e) {
                if (Consts.IS_DEBUG) {
                    Log.e("", e.getMessage());
                }
                // Returning here still runs the finally block, which dismisses the dialog.
                return;
            } catch (IOException e) {
                if (Consts.IS_DEBUG) {
                    Log.e("", e.getMessage());
                }
                return;
            }
        } finally {
            // The sound is shared only if the copy succeeded
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (destFile != null && copied) {
                Uri soundUri = Uri.fromFile(new File(destFile.getAbsoluteFile().toString()));
                shareSound(soundUri, shareType);
            }
        }
    }

    /**
     * Sends the file URI to the target named by shareType and logs an analytics event for it. An
     * unknown type does nothing, and any exception is printed.
     */
    public void shareSound(Uri soundUri, String shareType) {
        try {
            // The menu type opens the system chooser, so the user picks any app that accepts the
            // send.
            if (shareType.equalsIgnoreCase(SHARE_BY_MENU)) {

                //for AnalyticsApp42 Intigration
                ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();

                AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
                app42Model.setKey("SelectMyFavouriteSoundShareOn");
                app42Model.setValue("Other");
                app42List.add(app42Model);
                CommonUtils.analyticsApp42(app42List, "SelectMyFavouriteSound", screenName, email, getActivity());
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.setType("audio/*");
                sharingIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            } else if (shareType.equalsIgnoreCase(SHARE_BY_WHATS_UP)) {
                // The package is checked first, because sending to a package that is not installed
                // would fail to find an activity.
                if (CheckApp(getActivity(), PK_WHATSAPP)) {

                    //for AnalyticsApp42 Intigration
                    ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();

                    AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
                    app42Model.setKey("SelectMyFavouriteSoundShareOn");
                    app42Model.setValue("WhatsApp");
                    app42List.add(app42Model);
                    CommonUtils.analyticsApp42(app42List, "SelectMyFavouriteSound", screenName, email, getActivity());
                    Intent whatsappIntent = new Intent();
                    whatsappIntent.setAction(
                            android.content.Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setType("audio/*");
                    whatsappIntent.setPackage(PK_WHATSAPP);
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                    startActivity(whatsappIntent);
                } else {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
            } else if (shareType.equalsIgnoreCase(SHARE_BY_MENU_FB)) {
                if (CheckApp(getActivity(), PK_FB_MESSENGER)) {

                    //for AnalyticsApp42 Intigration
                    ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();

                    AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
                    app42Model.setKey("SelectMyFavouriteSoundShareOn");
                    app42Model.setValue("FacebookMessenger");
                    app42List.add(app42Model);
                    CommonUtils.analyticsApp42(app42List, "SelectMyFavouriteSound", screenName, email, getActivity());

                    Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
                    LaunchIntent.setType("audio/*");
                    LaunchIntent.setPackage(PK_FB_MESSENGER);
                    LaunchIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
                    startActivity(LaunchIntent);

                } else {
                    Toast.makeText(getActivity(), "Please install Facebook messenger", Toast.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the package manager has info for packageName, and false when it throws
     * NameNotFoundException.
     */
    public boolean CheckApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            // Only success or failure matters; the returned PackageInfo is ignored.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Shares a sound that is not yet cached. onPreExecute shows the shared blocking dialog.
     * doInBackground downloads into SDCARD_DIR as DownloadFileFromURL does. onPostExecute copies
     * the file to the share directory and shares it.
     */
    private class DownloadAndCopyFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {
        private String DownloadUrl;
        private String fileName;
        private File file = null;
        private boolean isDownloadStatus = false;
        private String shareType;

        public DownloadAndCopyFileFromURL(String DownloadUrl, String fileName, String shareType) {
            this.DownloadUrl = DownloadUrl;
            this.fileName = fileName;
            this.shareType = shareType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the fragment's dialog field, so copySoundFile can dismiss it later.
            dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Same download rules as DownloadFileFromURL: success for an existing file or a 200
            // response, failure for any other status or an exception.
            Boolean mBoolean = false;
            //set the path where we want to save the file
            Consts.SDCARD_DIR.mkdir();
            if (!Consts.SDCARD_DIR.exists()) {
                Consts.SDCARD_DIR.mkdirs();
            }
            file = new File(Consts.SDCARD_DIR, fileName);
            if (!file.exists()) {
                try {
                    HttpUriRequest request = new HttpGet(DownloadUrl.trim()
                            .replaceAll(" ", "%20"));
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        byte[] bytes = EntityUtils.toByteArray(entity);
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        mBoolean = true;
                    } else {
                        mBoolean = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mBoolean = false;
                }

            } else {
                mBoolean = true;
            }
            return mBoolean;
        }

        /**
         * Copies and shares a downloaded sound; after a failed download it only dismisses the
         * dialog.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The share directory is created before the copy: mkdir first, mkdirs if a parent is
            // missing.
            Consts.SDCARD_DIR_COPY_SOUND.mkdir();
            if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
                Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
            }
            try {

                File sourceFile = new File(Consts.SDCARD_DIR + File.separator + fileName);
                // Sets the fragment's destFile to the copy path under SDCARD_DIR_COPY_SOUND.
                destFile = new File(Consts.SDCARD_DIR_COPY_SOUND + File.separator + fileName);
                if (result)
                    copySoundFile(destFile, sourceFile, dialog, shareType);
                else if (dialog != null)
                    dialog.dismiss();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception es) {
                es.printStackTrace();
            }

        }
    }




    /**
     * Handles the song-complete broadcast. Every row is set back to the listen icon, so no row
     * shows as playing after the track ends.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Consts.IS_DEBUG) {
                Log.e(getTag(), "Song complete My Sound Fragment");
            }
            // The loop resets isPlayingMySound but leaves the loading and expand flags as they
            // are.
            if (intent != null) {
                for (int i = 0; i < soundsarray.size(); i++) {
                    SoundModel model=soundsarray.get(i);
                    model.setPlayingMySound(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
