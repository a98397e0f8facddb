/*
 * Loads the sound catalogue from the server, shows it in an animated expandable list, and plays or
 * downloads the chosen sound. getallsounds posts request 7 through CommonAsyncTask, and
 * onTaskCompleted parses the reply. Top-level files become plain group rows and folders become
 * expandable groups with child rows. Each sound is also written to MySoundDatabase, keeping any
 * favorite flag it already had. Row taps go through DownloadSaveFile, which either starts
 * BackgroundMusicPlayService on a file already in Consts.SDCARD_DIR or downloads the file first
 * and then plays it. The shared list arraygetallsounds, the adapter, the isExpandGroup array and
 * the lazily registered ResponseReceiver tie these paths together; onPause, onResume and onStop
 * keep the service and the play icons in step.
 */
package com.welnerio.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.ChildFolderSoundsModel;
import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.utils.AnimatedExpandableListView;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ProgressWheel;
import com.welnerio.youtube.Youtube_Url;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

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
 * Acts as the callback for both server requests; onTaskCompleted tells them apart by the numeric
 * request id each CommonAsyncTask was built with (7 for the catalogue, 12 for the referral call).
 */
public class AllSoundFragment extends Fragment implements CommonAsyncTask.onAsynctaskCompletedListener<String> {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private final String TAG = AllSoundFragment.class.getSimpleName();

    /**
     * Task for the catalogue request. Its result is handled in the request-id 7 branch of
     * onTaskCompleted.
     */
    private CommonAsyncTask getallsoundsTask;
    private AnimatedExpandableListView listView;
    /**
     * Backing data for the adapter. ExampleAdapter holds this same list object through setData, so
     * the receiver, onResume and the click handlers all change the rows the list shows. It is
     * cleared in onCreateView so that a new view does not add a second copy of the catalogue.
     */
    private ArrayList<GroupFolderSoundsModel> arraygetallsounds = new ArrayList<>();
    private RelativeLayout mainlayout;
    private Context context;
    /**
     * Both start at -1, meaning no position has been chosen yet.
     */
    private int lastExpandedPosition = -1, currentSelectPosition = -1;
    private boolean isexpandedlv = false;
    public boolean isPlayPause = true;
    private CommonAsyncTask getRefferAPI;

    /**
     * Progress dialog for the catalogue request. It is created in getallsounds and dismissed in
     * the finally block of onTaskCompleted.
     */
    private Dialog dialog;
    private ProgressWheel progressBar;
    private ImageView ivCloseButton;
    private VideoView videoview;
    /**
     * Stream URL filled in on a background thread by GetYoutubeURLAsync and read in its
     * onPostExecute. An empty value makes the promo dialog close straight away.
     */
    private String VideoURL = "";
    /**
     * Group expanded last in single-selection mode, or -1 if none. The expand listener uses it to
     * collapse the previous group.
     */
    private int previoutGroup = -1;
    /**
     * Created and registered on the first play tap and unregistered in onStop. Its null state
     * decides whether a tap has to register it again.
     */
    private ResponseReceiver receiver;
    public PopupWindow popupWindowDogs;
    private PopupMenu popup;
    private ExampleAdapter mAdapter;
    /**
     * One flag per group, written by the expand and collapse listeners and read by getGroupView.
     * It is sized once, after the catalogue is parsed.
     */
    private boolean[] isExpandGroup;
    /**
     * When true, group clicks are consumed and several groups may stay open. The shown code never
     * sets it, so single-selection behaviour applies.
     */
    private boolean isMultiselection = false;


    /**
     * Puts the section number in the arguments bundle, which the framework keeps when it
     * re-creates the fragment.
     */
    public static AllSoundFragment newInstance(int sectionNumber) {
        AllSoundFragment fragment = new AllSoundFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public AllSoundFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view creation starts a fresh catalogue fetch, and the list is cleared first so the
        // rows are rebuilt rather than added a second time.
        View rootView = inflater.inflate(R.layout.fragment_allsound_groups, container, false);
        context = getActivity();
        arraygetallsounds.clear();
        mainlayout = (RelativeLayout) rootView.findViewById(R.id.mainlayout);
        getallsounds();

        // The list view is found after the request has been started. onTaskCompleted needs it to
        // be set by the time the result comes back, because that is where the adapter is attached.
        listView = (AnimatedExpandableListView) rootView.findViewById(R.id.myallsoundsListView);
        listView.setGroupIndicator(null);

        // The promo video is shown only if its preference flag is still false and a video id is
        // stored. getPromoVideoDialog sets the flag, so the dialog appears at most once.
        if (!Preferences.getPreference_boolean(getActivity(), "isFirstTimePromoYoutubeVideo") && !Preferences.getPreference(getActivity(), "youtube_video_id").equals("")) {
            getPromoVideoDialog(getActivity());
        }

        // The referral call is made only while a referer key is stored and the call has not yet
        // been recorded. The request-id 12 branch of onTaskCompleted sets is_first_time_reffer, so
        // the call is not repeated.
        if (!Preferences.getPreference(getActivity(), "welnerio_referer_key").equals("") && !Preferences.getPreference_boolean(getActivity(), "is_first_time_reffer")) {
            getRefferAPICalling();
        }

        return rootView;
    }


    /**
     * Converts density-independent units to pixels, rounding to the nearest pixel. For example, 3
     * at density 2.5 gives 7.5 + 0.5 = 8.0, which becomes 8, and 10 at density 1.5 gives 15.5,
     * which truncates to 15.
     */
    public int GetPixelFromDips(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pixels * scale + 0.5f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is a static view on the main activity and may not exist yet, so it is checked
        // before the title is set.
        if (WelnerioMainActivity.tvActionbarTitle != null)
            WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_section1));
        if (arraygetallsounds != null && arraygetallsounds.size() > 0) {
            for (int i = 0; i < arraygetallsounds.size(); i++) {
                for (int j = 0; j < arraygetallsounds.get(i).getItems().size(); j++) {
                    arraygetallsounds.get(i).getItems().get(j).setPlaying(true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a modal progress dialog that cannot be cancelled and posts the stored user id as
     * request 7. With no network it only shows a toast, and no dialog is created.
     */
    private void getallsounds() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            getallsoundsTask = new CommonAsyncTask(getActivity(), this, "key", 7);
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("userId", Preferences.getPreference(context, "user_id"));
            // The dialog stays on screen until onTaskCompleted runs its finally block.
            getallsoundsTask.execute("https://api.sounds.example/rest/v9/api/getAllSound/", mParams, "POST");

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports the stored referer key along with the user id as request 12. No progress dialog is
     * shown for this call.
     */
    private void getRefferAPICalling() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            getRefferAPI = new CommonAsyncTask(getActivity(), this, "key", 12);
            LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
            mParams.put("child_id", Preferences.getPreference(context, "user_id"));
            mParams.put("app_transaction_id", Preferences.getPreference(context, "welnerio_referer_key"));
            getRefferAPI.execute("https://api.sounds.example/rest/v9/api/app_share/", mParams, "POST");

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onTaskCompleted(String result, int Request_id) {
        try {
            if (Request_id == 7) {

                JSONObject mainJsonObj = new JSONObject(result);
                if (!result.equals("") && !result.equals(null)) {
                    // Only a code of "200" builds the list; any other value leaves the list
                    // without an adapter.
                    if (!mainJsonObj.getString("code").equalsIgnoreCase("400") && mainJsonObj.getString("code").equalsIgnoreCase("200")) {

                        MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
                        try {
                            // Each pass runs in one transaction so all its inserts commit
                            // together. yieldIfContendedSafely lets other database users run
                            // between rows. If a row throws, setTransactionSuccessful is skipped
                            // and endTransaction rolls back that pass's inserts, but the models
                            // already added to arraygetallsounds stay in the list.
                            mySoundDatabase.mDatabase.beginTransaction();
                            JSONArray filesJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("files");
                            for (int i = 0; i < filesJsonArray.length(); i++) {
                                JSONObject filesjsonobj = filesJsonArray.getJSONObject(i);
                                GroupFolderSoundsModel model = new GroupFolderSoundsModel();
                                // A top-level file becomes a group row that is not a real folder.
                                // getGroupView gives it a play icon and makes it playable instead
                                // of expandable.
                                model.setIsRealGroupItem(false);
                                model.setSoundFileName(filesjsonobj.getString("SoundName"));
                                model.setSoundTitle(filesjsonobj.getString("SoundTitle"));
                                model.setMusicicon(R.drawable.play_icon);
                                model.setUploadedby(filesjsonobj.getString("Name"));
                                // The ids arrive as strings and are parsed as integers. A value
                                // that is not numeric throws NumberFormatException, which ends
                                // this pass in the catch below.
                                model.setId(Integer.parseInt(filesjsonobj.getString("Id")));
                                model.setSoundID(filesjsonobj.getString("SoundId"));
                                model.setUserId(Integer.parseInt(filesjsonobj.getString("UserId")));
                                model.setFeatured(filesjsonobj.getString("Featured"));

                                SoundModel soundModel = new SoundModel();
                                soundModel.setSoundID(filesjsonobj.getString("SoundId"));
                                soundModel.setSoundName(filesjsonobj.getString("SoundTitle"));
                                soundModel.setSoundUrl(filesjsonobj.getString("SoundName"));
                                soundModel.setTags(filesjsonobj.getString("Featured"));
                                soundModel.setLanguage(filesjsonobj.getString("Language"));
                                soundModel.setAddedBy(filesjsonobj.getString("Name"));
                                soundModel.setAddedDate(filesjsonobj.getString("AddDate"));
                                soundModel.setSoundID(filesjsonobj.getString("SoundId"));

                                // The favorite flag is read from the existing row before
                                // createSound rewrites it, so a catalogue refresh keeps favorites
                                // the user has set. Any value other than "1" is stored as "0".
                                String isFavoriteFlag = mySoundDatabase.isFavorite(soundModel.getSoundID());
                                if (isFavoriteFlag.equals("1"))
                                    soundModel.setIsFavorite("1");
                                else
                                    soundModel.setIsFavorite("0");
                                mySoundDatabase.createSound(soundModel, false);
                                mySoundDatabase.mDatabase.yieldIfContendedSafely();

                                arraygetallsounds.add(model);
                            }
                            mySoundDatabase.mDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            mySoundDatabase.mDatabase.endTransaction();
                            mySoundDatabase.closeDatabase();
                        }


                        try {
                            mySoundDatabase.mDatabase.beginTransaction();

                            // Each folder becomes a real group item. The empty file name, empty
                            // sound id and zero ids mark it as a container, and getGroupView uses
                            // isRealGroupItem to show a folder icon and toggle expansion instead
                            // of playing.
                            JSONArray foldersJsonArray = mainJsonObj.getJSONObject("sound_list").getJSONArray("folders");
                            for (int i = 0; i < foldersJsonArray.length(); i++) {
                                JSONObject foldersjsonobj = foldersJsonArray.getJSONObject(i);

                                GroupFolderSoundsModel model = new GroupFolderSoundsModel();
                                model.setSoundFileName("");
                                model.setSoundTitle(foldersjsonobj.getString("folder_name"));
                                model.setMusicicon(0);
                                model.setIsRealGroupItem(true);
                                model.setUploadedby(foldersjsonobj.getString("Name"));
                                model.setId(0);
                                model.setSoundID("");
                                model.setUserId(0);
                                model.setFeatured(foldersjsonobj.getString("folder_name"));

                                ArrayList<ChildFolderSoundsModel> mchildsList = new ArrayList<ChildFolderSoundsModel>();
                                // A folder without a files key gets an empty child list, so
                                // getRealChildrenCount returns 0 for it.
                                if (foldersjsonobj.has("files")) {
                                    JSONArray MyfilesJsonArray = foldersjsonobj.getJSONArray("files");
                                    for (int j = 0; j < MyfilesJsonArray.length(); j++) {
                                        JSONObject myfilesjsonobj = MyfilesJsonArray.getJSONObject(j);
                                        ChildFolderSoundsModel Childmodel = new ChildFolderSoundsModel();
                                        Childmodel.setSoundFileName(myfilesjsonobj.getString("SoundName"));
                                        Childmodel.setSoundTitle(myfilesjsonobj.getString("SoundTitle"));
                                        // Children start with the play icon. Their playing flag is
                                        // toggled later by row clicks.
                                        Childmodel.setMusicicon(R.drawable.play);
                                        Childmodel.setUploadedby(myfilesjsonobj.getString("Name"));
                                        Childmodel.setId(Integer.parseInt(myfilesjsonobj.getString("Id")));
                                        Childmodel.setUserId(Integer.parseInt(myfilesjsonobj.getString("UserId")));
                                        Childmodel.setFeatured(myfilesjsonobj.getString("Featured"));
                                        Childmodel.setSoundID(myfilesjsonobj.getString("SoundId"));

                                        mchildsList.add(Childmodel);

                                        SoundModel soundModel = new SoundModel();
                                        soundModel.setSoundID(myfilesjsonobj.getString("SoundId"));
                                        soundModel.setSoundName(myfilesjsonobj.getString("SoundTitle"));
                                        soundModel.setSoundUrl(myfilesjsonobj.getString("SoundName"));
                                        soundModel.setTags(myfilesjsonobj.getString("Featured"));
                                        soundModel.setLanguage(myfilesjsonobj.getString("Language"));
                                        soundModel.setAddedBy(myfilesjsonobj.getString("Name"));
                                        soundModel.setAddedDate(myfilesjsonobj.getString("AddDate"));
                                        soundModel.setSoundID(myfilesjsonobj.getString("SoundId"));

                                        String isFavoriteFlag = mySoundDatabase.isFavorite(soundModel.getSoundID());
                                        if (isFavoriteFlag.equals("1"))
                                            soundModel.setIsFavorite("1");
                                        else
                                            soundModel.setIsFavorite("0");
                                        mySoundDatabase.createSound(soundModel, false);
                                        mySoundDatabase.mDatabase.yieldIfContendedSafely();
                                    }
                                }

                                model.setItems(mchildsList);

                                arraygetallsounds.add(model);
                            }
                            mySoundDatabase.mDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            mySoundDatabase.mDatabase.endTransaction();
                            mySoundDatabase.closeDatabase();
                        }


                        // The centred "no data" text is shown only when neither pass added a row.
                        if (arraygetallsounds.size() <= 0) {
                            TextView tv = new TextView(getActivity());
                            tv.setText("NO DATA FOUND ..!");
                            tv.setTextSize(20);
                            tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
                            RelativeLayout.LayoutParams params =
                                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            tv.setGravity(Gravity.CENTER);
                            tv.setLayoutParams(params);
                            mainlayout.addView(tv, params);
                        }

                        // The array length is fixed at the current group count and is passed to
                        // the adapter as the same array. The listeners below write into it and
                        // getGroupView reads it, so groups added later would need a new array.
                        isExpandGroup = new boolean[arraygetallsounds.size()];

                        mAdapter = new ExampleAdapter(getActivity());
                        mAdapter.setData(arraygetallsounds, isExpandGroup);
                        listView.setAdapter(mAdapter);

                        // In single-selection mode a click toggles the group's checked state and
                        // returns false, so the normal expand or collapse still happens.
                        // Unchecking also clears previoutGroup, so the next expansion does not
                        // collapse anything.
                        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                                if (!isMultiselection) {

                                    if (!parent.isItemChecked(groupPosition)) {
                                        parent.setItemChecked(groupPosition, true);
                                    } else {
                                        previoutGroup = -1;
                                        parent.setItemChecked(groupPosition, false);
                                    }
                                }

                                // Returning true consumes the click, which stops the default
                                // expand or collapse when multi-selection is on.
                                return isMultiselection;
                            }

                        });

                        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {


                            @Override
                            public void onGroupExpand(int groupPosition) {
                                // Expansion state is kept here because getGroupView picks its
                                // arrow and background from this array, not from its isExpanded
                                // argument.
                                isExpandGroup[groupPosition] = true;

                                // Keep only one group expanded unless multi-selection is on
                                if (!isMultiselection) {
                                    // For example, if group 2 is open and group 5 is expanded,
                                    // group 2 is collapsed and previoutGroup becomes 5.
                                    if (previoutGroup != -1 && previoutGroup != groupPosition) {
                                        listView.collapseGroup(previoutGroup);
                                    }
                                    previoutGroup = groupPosition;
                                }

                            }


                        });

                        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {


                            @Override
                            public void onGroupCollapse(int groupPosition) {
                                // Only the flag is cleared. previoutGroup keeps its value, so it
                                // may still name a group that is already collapsed.
                                isExpandGroup[groupPosition] = false;

                            }


                        });
                    }
                } else {
                    TextView tv = new TextView(getActivity());
                    tv.setText("NO DATA FOUND ..!");
                    tv.setTextSize(20);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    tv.setGravity(Gravity.CENTER);
                    tv.setLayoutParams(params);
                    mainlayout.addView(tv, params);
                }
            } else if (Request_id == 12) {
                // The flag is set whatever the response holds, so the referral call is made only
                // once.
                Preferences.setPreference(getActivity(), "is_first_time_reffer", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs for every request id and on exceptions. The null and isShowing checks
            // cover request 12, which opens no dialog, and a dialog that is already closed.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * The animated base adapter asks for children through getRealChildView and
     * getRealChildrenCount. setData must run before the adapter is attached, because every count
     * and lookup method reads items directly.
     */
    private class ExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private LayoutInflater inflater;

        boolean[] isGroupExpand;

        ArrayList<TypedArray> imageIntegers = null;
        ArrayList<TypedArray> categryTextColor = null;

        private List<GroupFolderSoundsModel> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps references to the caller's list and array rather than copies, so changes the
         * fragment makes to them show up after notifyDataSetChanged.
         */
        public void setData(List<GroupFolderSoundsModel> items, boolean[] isGroupExpand) {
            this.items = items;
            this.isGroupExpand = isGroupExpand;
        }

        @Override
        public ChildFolderSoundsModel getChild(int groupPosition, int childPosition) {
            // Throws if the group has no child at that position. Callers pass positions that come
            // from getRealChildrenCount.
            return items.get(groupPosition).getItems().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are simply positions within the group.
            return childPosition;
        }

        @Override
        public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            final ChildFolderSoundsModel item = getChild(groupPosition, childPosition);


            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.row_allsounds, parent, false);
                holder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);
                FontUtils.setFont(getActivity(), holder.tvsoundtitle, getResources().getString(R.string.font_droidsans));
                holder.tvsoundtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_xSmall));
                holder.tvsoundtitle.setTypeface(null, Typeface.NORMAL);
                holder.tvsoundtitle.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkgray));

                holder.tvuploadedby = (TextView) convertView.findViewById(R.id.tv_uploadedby);
                FontUtils.setFont(getActivity(), holder.tvuploadedby, getResources().getString(R.string.font_droidsans));
                holder.tvuploadedby.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_xxSmall));
                holder.tvuploadedby.setTypeface(null, Typeface.NORMAL);
                holder.tvuploadedby.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkgray));


                holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download_mp3);
                holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.img_icon.setBackgroundResource(R.drawable.play);
                holder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout);
                holder.llSoundDetail = (LinearLayout) convertView.findViewById(R.id.ll_sound_detail);
                holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
                holder.img_right.setImageResource(R.drawable.side);
                holder.imageFavorite = (ImageView) convertView.findViewById(R.id.img_favorite);
                holder.imageFavorite.setVisibility(View.VISIBLE);
                holder.imageFavorite.setImageResource(R.drawable.dots);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }


            // A true playing flag means idle and shows the play icon. A false flag marks the one
            // row that was started and shows the pause icon.
            if (item.isPlaying()) {
                holder.img_icon.setBackgroundResource(R.drawable.play);
            } else {
                holder.img_icon.setBackgroundResource(R.drawable.pause_button);
            }


            holder.tvsoundtitle.setText(item.getSoundTitle());
            holder.tvuploadedby.setText("Uploaded by " + item.getUploadedby());

            final ChildHolder holder1 = holder;
            holder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Takes the part after the last slash. For example, "a/b/c.mp3" gives "c.mp3",
                    // and a name with no slash gives lastIndexOf -1, so the whole string is used.
                    String fileName = item.getSoundFileName().substring(item.getSoundFileName().lastIndexOf('/') + 1, item.getSoundFileName().length());
                    // Resets every child in the other groups and the siblings in this group to
                    // idle, then toggles the tapped child. An idle child is marked playing and
                    // passed to DownloadSaveFile; a playing child is marked idle and the service
                    // is stopped.
                    for (int i = 0; i < items.size(); i++) {
                        if (i == groupPosition) {
                            for (int j = 0; j < items.get(groupPosition).getItems().size(); j++) {
                                ChildFolderSoundsModel childFolderSoundsModel = items.get(groupPosition).getItems().get(j);
                                if (j == childPosition) {
                                    if (childFolderSoundsModel.isPlaying()) {
                                        childFolderSoundsModel.setPlaying(false);
                                        DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName, item.getSoundFileName(), item.getSoundID());
                                    } else {
                                        childFolderSoundsModel.setPlaying(true);
                                        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                                        context.stopService(mIntent);
                                    }
                                } else {
                                    childFolderSoundsModel.setPlaying(true);
                                }
                            }

                        } else {
                            for (int j = 0; j < items.get(i).getItems().size(); j++) {
                                ChildFolderSoundsModel childFolderSoundsModel = items.get(i).getItems().get(j);
                                childFolderSoundsModel.setPlaying(true);
                            }
                        }
                    }
                    // Redraws the rows so the icons match the flags that were just changed.
                    notifyDataSetChanged();


                    // The receiver is registered on the first play tap, so later completion
                    // broadcasts reset the icons. onStop unregisters it and sets it to null, so
                    // the next tap registers it again.
                    if (receiver == null) {
                            receiver = new ResponseReceiver();
                            IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_SONG);
                            getActivity().registerReceiver(receiver, filter);
                    }

                }
            });

            // When the file is already downloaded, this opens CreateWelnerioActivity with its
            // local path and metadata. Otherwise it calls DownloadSaveFile, which downloads the
            // file and then plays it instead of opening the editor.
            holder.llSoundDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = item.getSoundFileName().substring(item.getSoundFileName().lastIndexOf('/') + 1, item.getSoundFileName().length());
                    File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
                    if (file.exists()) {
                        Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
                        mIntent.putExtra("myaudiofile", file.getAbsolutePath());
                        mIntent.putExtra("soundfile", item.getSoundFileName());
                        mIntent.putExtra("soundTitle", item.getSoundTitle());
                        mIntent.putExtra("uploaded", item.getUploadedby());
                        mIntent.putExtra("soundid", item.getSoundID());
                        mIntent.putExtra("tags", item.getFeatured());
                        context.startActivity(mIntent);
                    } else {
                        DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName, item.getSoundFileName(), item.getSoundID());
                    }
                }
            });

            // The dots icon opens the report/favorite menu for this child's sound.
            holder.imageFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(view, item.getSoundTitle(), item.getUploadedby(), item.getSoundID(), item.getFeatured());

                }
            });

            return convertView;
        }

        /**
         * Builds a menu from popup_favourite. Report writes the sound and uploader into a mail
         * body and hands it to sendGmail. Favorite writes is_favorite_sound = "1" through
         * updateColumn, matched by sound id and tag, and logs the value returned. The handler
         * returns false in both cases.
         */
        private void showPopupMenu(View view, final String songName, final String uploaderName, final String soundID, final String mFeatureTag) {
            String tag = (String) view.getTag();
            popup = new PopupMenu(getActivity(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_favourite, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_report:
                            // The body ends with an empty "Reason: " line for the sender to fill
                            // in.
                            String mailContent = "Sound: " + songName + "\nUploader:" + uploaderName + "\nReason: ";
                            sendGmail("Report", mailContent);
                            break;

                        case R.id.menu_fav:
                            MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
                            ContentValues mEntites = new ContentValues();
                            mEntites.put("is_favorite_sound", "1");
                            long id = mySoundDatabase.updateColumn(soundID, mFeatureTag, mEntites);
                            Log.e(TAG, "Update Flag** : " + id);
                            break;
                    }
                    return false;
                }
            });

            popup.show();
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // For a top-level file row this reads the same getItems list that onResume and the
            // click loops walk through.
            return items.get(groupPosition).getItems().size();
        }

        @Override
        public GroupFolderSoundsModel getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            try {
                final GroupHolder holder;
                final GroupFolderSoundsModel item = getGroup(groupPosition);
                if (convertView == null) {
                    holder = new GroupHolder();
                    // These lists are replaced whenever a new group view is inflated.
                    imageIntegers = new ArrayList<TypedArray>();
                    categryTextColor = new ArrayList<TypedArray>();

                    convertView = inflater.inflate(R.layout.row_allsounds, parent, false);

                    holder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);
                    FontUtils.setFont(getActivity(), holder.tvsoundtitle, getResources().getString(R.string.font_droidsans));

                    holder.tvuploadedby = (TextView) convertView.findViewById(R.id.tv_uploadedby);
                    FontUtils.setFont(getActivity(), holder.tvuploadedby, getResources().getString(R.string.font_droidsans));

                    holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);

                    holder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout);

                    holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download_mp3);

                    holder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
                    convertView.setTag(holder);

                } else {
                    holder = (GroupHolder) convertView.getTag();
                }

                // Expansion is read from the shared array kept by the fragment's expand and
                // collapse listeners.
                if (isGroupExpand[groupPosition]) {

                    holder.img_right.setImageResource(R.drawable.down);
                    convertView.setBackgroundColor(Color.parseColor("#dae2e8"));

                    holder.tvsoundtitle.setBackgroundColor(Color.parseColor("#dae2e8"));
                    notifyDataSetChanged();

                } else {
                    holder.img_right.setImageResource(R.drawable.side);
                    convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    holder.tvsoundtitle.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    notifyDataSetChanged();
                }


                // A real folder gets the folder icon and a bold title in the indicator colour. A
                // top-level sound gets the play icon and a normal grey title. playTextView is
                // hidden in both cases.
                if (item.isIsRealGroupItem()) {
                    convertView.findViewById(R.id.playTextView).setVisibility(View.GONE);
                    holder.img_icon.setImageResource(R.drawable.folder_business);
                    holder.tvsoundtitle.setText(item.getSoundTitle());
                    holder.tvsoundtitle.setTypeface(null, Typeface.BOLD);
                    holder.tvsoundtitle.setTextColor(getActivity().getResources().getColor(R.color.tab_indicator_color));
                } else {
                    convertView.findViewById(R.id.playTextView).setVisibility(View.GONE);
                    holder.tvsoundtitle.setVisibility(View.VISIBLE);
                    holder.img_icon.setImageResource(R.drawable.play);
                    holder.tvsoundtitle.setText(item.getSoundTitle());
                    holder.tvsoundtitle.setTypeface(null, Typeface.NORMAL);
                    holder.tvsoundtitle.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkgray));
                }

                holder.tvuploadedby.setText("Uploaded by " + item.getUploadedby());

                final GroupHolder holder1 = holder;
                // Only a row that is not a real folder responds. It resets the children's playing
                // flags, starts its own file through DownloadSaveFile and registers the completion
                // receiver if needed. Taps on a folder row do nothing here.
                holder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!item.isIsRealGroupItem()) {
                            String fileName = item.getSoundFileName().substring(item.getSoundFileName().lastIndexOf('/') + 1, item.getSoundFileName().length());
                            File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
                            for (int i = 0; i < items.size(); i++) {
                                if (i == groupPosition) {
                                    for (int j = 0; j < items.get(groupPosition).getItems().size(); j++) {
                                        ChildFolderSoundsModel childFolderSoundsModel = items.get(groupPosition).getItems().get(j);
                                        if (j == groupPosition) {
                                            if (childFolderSoundsModel.isPlaying()) {
                                                childFolderSoundsModel.setPlaying(false);
                                                DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName, item.getSoundFileName(), item.getSoundID());
                                            } else {
                                                childFolderSoundsModel.setPlaying(true);
                                                Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                                                context.stopService(mIntent);
                                            }
                                        } else {
                                            childFolderSoundsModel.setPlaying(true);
                                        }
                                    }

                                } else {
                                    for (int j = 0; j < items.get(i).getItems().size(); j++) {
                                        ChildFolderSoundsModel childFolderSoundsModel = items.get(i).getItems().get(j);
                                        childFolderSoundsModel.setPlaying(true);
                                    }
                                }
                            }

                            notifyDataSetChanged();

                            // Plays the group's own file, downloading it first when it is missing
                            // from Consts.SDCARD_DIR.
                            DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName, item.getSoundFileName(), item.getSoundID());

                            if (receiver == null) {
                                receiver = new ResponseReceiver();
                                IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_SONG);
                                getActivity().registerReceiver(receiver, filter);
                            }

                        }
                    }
                });


                // On a sound row, a title tap opens the editor or downloads the file, in the same
                // way as the child detail area. On a folder row it toggles expansion directly and
                // scrolls to the group when it opens, and the listener then removes itself until
                // the next getGroupView bind attaches it again.
                holder.tvsoundtitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!item.isIsRealGroupItem()) {
                            String fileName = item.getSoundFileName().substring(item.getSoundFileName().lastIndexOf('/') + 1, item.getSoundFileName().length());
                            File file = new File(Consts.SDCARD_DIR + File.separator + fileName);

                            if (file.exists()) {
                                Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
                                mIntent.putExtra("myaudiofile", file.getAbsolutePath());
                                mIntent.putExtra("soundfile", item.getSoundFileName());
                                mIntent.putExtra("soundTitle", item.getSoundTitle());
                                mIntent.putExtra("uploaded", item.getUploadedby());
                                mIntent.putExtra("soundid", item.getSoundID());
                                mIntent.putExtra("tags", item.getFeatured());
                                context.startActivity(mIntent);
                            } else {
                                DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName, item.getSoundFileName(), item.getSoundID());
                            }
                        } else {
                            if (listView.isGroupExpanded(groupPosition)) {
                                listView.collapseGroup(groupPosition);
                                v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            } else {

                                listView.expandGroup(groupPosition);
                                // setSelection scrolls the list so the newly expanded group is
                                // visible.
                                listView.setSelection(groupPosition);

                                v.setBackgroundColor(Color.parseColor("#dae2e8"));
                            }
                            holder1.tvsoundtitle.setOnClickListener(null);
                        }
                    }
                });


                if (!item.isIsRealGroupItem()) {
                    // The uploader line is clickable only on sound rows. For folders it is cleared
                    // so a recycled view does not keep the handler from a sound row.
                    holder.tvuploadedby.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!item.isIsRealGroupItem()) {
                                String fileName = item.getSoundFileName().substring(item.getSoundFileName().lastIndexOf('/') + 1, item.getSoundFileName().length());
                                File file = new File(Consts.SDCARD_DIR + File.separator + fileName);

                                if (file.exists()) {
                                    Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
                                    mIntent.putExtra("myaudiofile", file.getAbsolutePath());
                                    mIntent.putExtra("soundfile", item.getSoundFileName());
                                    mIntent.putExtra("soundTitle", item.getSoundTitle());
                                    mIntent.putExtra("uploaded", item.getUploadedby());
                                    mIntent.putExtra("soundid", item.getSoundID());
                                    mIntent.putExtra("tags", item.getFeatured());
                                    context.startActivity(mIntent);
                                } else {
                                    DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName, item.getSoundFileName(), item.getSoundID());
                                }

                            }
                        }
                    });
                } else {
                    holder.tvuploadedby.setOnClickListener(null);
                }
            } catch (Exception e) {
                // A failure while binding is only logged, and the view, which may be only partly
                // bound, is still returned.
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * If the file already exists locally, the music service is started with its absolute path.
         * A running service is stopped first so the new start carries the new soundfile extra. If
         * the file is missing, a download task is started with isFavorite false, so the sound
         * plays once the download finishes.
         */
        public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar, String fileName, String fileUrl, String soundID) {
            try {
                File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
                if (file != null && file.exists()) {
                    if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
                        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                        context.stopService(mIntent);
                        mIntent.putExtra("soundfile", file.getAbsolutePath());
                        context.startService(mIntent);
                    } else {
                        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                        mIntent.putExtra("soundfile", file.getAbsolutePath());
                        context.startService(mIntent);
                    }
                } else {
                    DownloadFileFromURL mDownloadFile = new DownloadFileFromURL(fileUrl, fileName, mProgressBar, mView, soundID, false);
                    mDownloadFile.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Downloads one sound into Consts.SDCARD_DIR off the main thread. The progress bar is shown
     * during the download and hidden afterwards. Unless isFavorite is set, playback starts once
     * the file is available, and the adapter is refreshed on success.
     */
    private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {
        private ImageView ivPlayPause;
        private String DownloadUrl, fileName;
        private ProgressBar progressBar;
        private String soundID;
        private boolean isDownloadStatus = false, isFavorite;
        private File file = null;

        public DownloadFileFromURL(String DownloadUrl, String fileName, ProgressBar progressBar, ImageView ivPlayPause, String soundID, boolean isFavorite) {
            this.progressBar = progressBar;
            this.DownloadUrl = DownloadUrl;
            this.fileName = fileName;
            this.ivPlayPause = ivPlayPause;
            this.soundID = soundID;
            this.isFavorite = isFavorite;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... arg0) {
            boolean flag = false;
            // mkdir creates only the last directory. If that was not enough because parent
            // directories were missing, mkdirs creates the whole path.
            Consts.SDCARD_DIR.mkdir();
            if (!Consts.SDCARD_DIR.exists()) {
                Consts.SDCARD_DIR.mkdirs();
            }

            file = new File(Consts.SDCARD_DIR, fileName);
            // If the file is already there, the network is skipped and true is returned, which
            // still leads to playback in onPostExecute.
            if (!file.exists()) {
                try {
                    // Only spaces are encoded, so "my song.mp3" becomes "my%20song.mp3" and all
                    // other characters are sent unchanged.
                    HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();

                    // Only an HTTP 200 response writes the file. Any other status, or any
                    // exception, returns false, and onPostExecute then only hides the progress
                    // bar.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        // The whole response body is read into memory before anything is written
                        // to disk.
                        byte[] bytes = EntityUtils.toByteArray(entity);

                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();

                        flag = true;
                    } else {
                        flag = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                }
            } else {
                flag = true;
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            try {
                if (result) {
                    if (!isFavorite) {
                        if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
                            Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                            context.stopService(mIntent);
                            mIntent.putExtra("soundfile", file.getAbsolutePath());
                            context.startService(mIntent);
                        } else {
                            Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
                            mIntent.putExtra("soundfile", file.getAbsolutePath());
                            context.startService(mIntent);
                        }
                    }
                    // Redraws the rows after a successful download, even when isFavorite
                    // suppressed playback.
                    mAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Holds the child row's views, looked up once at inflate time and stored with setTag so
     * recycled views skip findViewById.
     */
    private static class ChildHolder {
        TextView tvsoundtitle, tvuploadedby;
        ImageView img_icon, img_right, imageFavorite;
        LinearLayout myPlaySoundLayout;
        LinearLayout llSoundDetail;
        ProgressBar mProgressBar;
    }

    /**
     * Same as ChildHolder for group rows, without the favorite icon or the detail area.
     */
    private static class GroupHolder {
        TextView tvsoundtitle, tvuploadedby;
        ImageView img_icon, img_right;
        LinearLayout myPlaySoundLayout;
        ProgressBar mProgressBar;
    }

    @Override
    public void onPause() {
        super.onPause();
        Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
        mIntent.putExtra("isPlaying", false);
        context.stopService(mIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the running-services list and compares class names, returning on the first match. On
     * newer platform versions getRunningServices lists only the caller's own services, which is
     * enough for this check on the app's own service.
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
     * Builds a dialog with no dimming, starts resolving the video URL in the background, and shows
     * the dialog at once with a spinner. The shown-once preference is set before playback begins,
     * so it stays set even if the video never plays. The videoview and progressBar fields set here
     * are used later by GetYoutubeURLAsync.
     */
    public void getPromoVideoDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.TransparentDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(R.layout.youtube_player);
        dialog.setCancelable(true);

        ivCloseButton = (ImageView) dialog.findViewById(R.id.iv_display_close);
        videoview = (VideoView) dialog.findViewById(R.id.youtubeplayerview);
        progressBar = (ProgressWheel) dialog.findViewById(R.id.progressBar_promo_video);
        // The spinner stays visible until the video is prepared. An empty URL closes the dialog
        // instead.
        progressBar.setVisibility(View.VISIBLE);

        GetYoutubeURLAsync youtubeURLAsync = new GetYoutubeURLAsync(getActivity(), dialog);
        youtubeURLAsync.execute();

        Preferences.setPreference(getActivity(), "isFirstTimePromoYoutubeVideo", true);
        ivCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Turns the stored video id into a playable URL in doInBackground, storing the first result in
     * the fragment's VideoURL field. onPostExecute then plays it in the dialog's VideoView or
     * closes the dialog.
     */
    private class GetYoutubeURLAsync extends AsyncTask<Void, Integer, Void> {
        private Youtube_Url video_Algo = new Youtube_Url();
        private Dialog dialogAsync;
        private Context context;

        public GetYoutubeURLAsync(Context context, Dialog dialogAsync) {
            this.context = context;
            this.dialogAsync = dialogAsync;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (Preferences.getPreference(getActivity(), "youtube_video_id") == null && Preferences.getPreference(getActivity(), "youtube_video_id").equals("")) {
                if (Consts.IS_DEBUG)
                    Log.e(TAG, "Url : " + Preferences.getPreference(getActivity(), "youtube_video_id"));
            } else {
                // Only the first URL returned is used.
                String[] videoInfoUrls = video_Algo.getVideoUrls(Preferences.getPreference(getActivity(), "youtube_video_id"));
                VideoURL = videoInfoUrls[0];
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
            if (Consts.IS_DEBUG)
                Log.e(TAG, "Progress update :");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // With no URL there is nothing to play, so the dialog is dismissed straight away.
                if (VideoURL != null && VideoURL.length() > 0) {

                    Uri video = Uri.parse(VideoURL);
                    videoview.setVideoURI(video);
                    // Places the video surface above the dialog's window so it is not hidden
                    // behind it.
                    videoview.setZOrderOnTop(true);
                    videoview.requestFocus();

                    // Playback starts only once the media is prepared, which also hides the
                    // spinner. The dialog closes by itself when the video ends.
                    videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            progressBar.setVisibility(View.GONE);
                            videoview.start();
                        }
                    });
                    videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            dialogAsync.dismiss();
                        }
                    });

                } else {
                    dialogAsync.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Targets one mail app's compose activity by explicit class name, with recipient, subject and
     * body as extras. If that app is not installed, ActivityNotFoundException is caught and
     * ignored, so nothing happens and the user is not told.
     */
    public void sendGmail(String subject, String text) {
        Intent gmailIntent = new Intent();
        gmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        String[] recipients = new String[]{"report@reports.example"};
        gmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        try {
            getActivity().startActivity(gmailIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }


    /**
     * Registered only at runtime from the play handlers. Any non-null intent matching ACTION_SONG
     * resets every child row to idle and redraws the list.
     */
    public class ResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action matters; the intent's extras are never read.
            if (intent != null) {
                for (int i = 0; i < arraygetallsounds.size(); i++) {
                    for (int j = 0; j < arraygetallsounds.get(i).getItems().size(); j++) {
                        arraygetallsounds.get(i).getItems().get(j).setPlaying(true);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


}
