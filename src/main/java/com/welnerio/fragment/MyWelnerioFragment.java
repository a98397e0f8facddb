/*
 * Shows the user's saved velfies as a searchable list, read once from MyWelnerioDatabase into
 * arrListMyWelnerio when the view is built. Typing in the host activity's search field runs the
 * adapter's filter, which stores the query in search and swaps the adapter's displayed list.
 * getView then colors the matched part of each title through highlight. Tapping a row plays the
 * video when a file with the row's name is in Consts.SDCARD_DIR_VIDIO, and otherwise starts
 * DownloadFileFromURL, whose completion saves the local path in the database, reloads the list,
 * rebuilds the adapter and opens the player. The row menu either opens the share screen or asks to
 * delete, and a confirmed delete removes the row from the database and from both lists.
 */
package com.welnerio.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnerio.db.MyWelnerioDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.WelneRioModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.ui.PlayMyWelnerioVideoActivity;
import com.welnerio.ui.ShareWelnerioActivity;
import com.welnerio.ui.WelnerioMainActivity;
import com.welnerio.utils.CommonUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.Normalizer;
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

/**
 * Lists the velfies stored in MyWelnerioDatabase. Rows can be searched by title, shared or deleted
 * from a popup menu, and played, with a download first when the video is not on disk.
 */
public class MyWelnerioFragment extends Fragment {
    public static final String TAG = MyWelnerioFragment.class.getSimpleName();
    private ListView listviewMyvelfee;
    /**
     * Full set of rows loaded from the database. Filtering always reads from it, delete removes
     * from it, and a finished download replaces it with a fresh database read.
     */
    private ArrayList<WelneRioModel> arrListMyWelnerio;
    /**
     * Opened in initComponent only to load rows and closed right after; later database work in
     * this class opens its own MyWelnerioDatabase.
     */
    private MyWelnerioDatabase myWelnerioDB;
    /**
     * Replaced by a new adapter after each successful download, so code that reads this field,
     * such as the search watcher and deleteNotify, reaches the current adapter.
     */
    private MyWelnerioAdapter myWelnerioAdapter;
    private View viewMyWelnerio;
    private PopupMenu popup;
    /**
     * Last query given to the filter. getView passes each title through highlight, which colors
     * the first match of this text; it starts empty, before any search.
     */
    String search = "";
    private RelativeLayout mainlayout;
    private ImageLoader mImageLoaderMain;
    private DisplayImageOptions optionsMain;
    /**
     * Screen name sent with the analytics event that LoadVideo logs when a row is opened.
     */
    private String screenName = "MyVelfieScreen";
    /**
     * Read from preferences in initComponent and sent with the same analytics event; stays empty
     * until then.
     */
    private String email = "";
    // Added to the activity's search field with this view and removed with it.
    private TextWatcher searchWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container. initComponent needs this view to look up its children before it is returned.
        viewMyWelnerio = inflater.inflate(R.layout.fragment_my_welnerio, null);
        initComponent(viewMyWelnerio);
        return viewMyWelnerio;
    }

    /**
     * Builds the screen state in one pass: it loads rows, wires the adapter, then either shows the
     * empty-state text or enables searching. It needs getActivity() and
     * WelnerioMainActivity.mContext to be set, since it reads preferences and changes the
     * activity's search widgets.
     */
    private void initComponent(View viewMyWelnerio) {
        // Within this class, the stored user email is used only for the analytics call in
        // LoadVideo.
        email = Preferences.getPreference(getActivity(), "user_email");
        mainlayout = (RelativeLayout) viewMyWelnerio.findViewById(R.id.mainlayout);
        listviewMyvelfee = (ListView) viewMyWelnerio
                .findViewById(R.id.listview_my_welnerio);
        arrListMyWelnerio = new ArrayList<WelneRioModel>();
        myWelnerioDB = new MyWelnerioDatabase(getActivity());
        // From here on, the list returned by getAllWelneRio is the object the adapter and the
        // filter share.
        arrListMyWelnerio = myWelnerioDB.getAllWelneRio();
        // The adapter keeps a reference to the same list object as arrListMyWelnerio until a
        // filter result replaces its list; deleteNotify removes from both.
        myWelnerioAdapter = new MyWelnerioAdapter(arrListMyWelnerio);
        // The rows are already in memory, so the database is closed before any view work.
        myWelnerioDB.closeDatabase();
        if (Consts.IS_DEBUG) {
            System.out.println(arrListMyWelnerio.size());

        }
        // Clears the playing and loading flags on every stored row so no progress bar from an
        // earlier visit shows. The adapter sees this because it holds the same list object.
        for (int i = 0; i < arrListMyWelnerio.size(); i++) {
            WelneRioModel model = arrListMyWelnerio.get(i);
            model.setPlaying(false);
            model.setLoading(false);
        }
        listviewMyvelfee.setAdapter(myWelnerioAdapter);

        // With no rows, a centered clickable text takes the list's place and the search icon is
        // hidden, since there is nothing to filter.
        if (arrListMyWelnerio.size() <= 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            TextView tv = new TextView(getActivity());
            tv.setText("Tap to create a velfie");
            tv.setTextSize(20);
            tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(params);
            mainlayout.addView(tv, params);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(),
                            WelnerioMainActivity.class));
                }
            });
            ((WelnerioMainActivity) WelnerioMainActivity.mContext).imgSearch.setVisibility(View.GONE);
        } else {
            ((WelnerioMainActivity) WelnerioMainActivity.mContext).imgSearch.setVisibility(View.VISIBLE);
            ((WelnerioMainActivity) WelnerioMainActivity.mContext).editSearch.addTextChangedListener(searchWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    CommonUtils.showLog(s);
                    // Each keystroke builds a new Filter and queues the whole current text.
                    // Matching runs on the Filter's worker thread and publishResults applies the
                    // result on the UI thread.
                    myWelnerioAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the watcher registered in initComponent so typing in the activity's field no
        // longer filters this screen's adapter once its view is gone. searchWatcher is only
        // assigned when rows existed at load time.
        super.onDestroyView();
        ((WelnerioMainActivity) getActivity()).editSearch.removeTextChangedListener(searchWatcher);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (WelnerioMainActivity.tvActionbarTitle != null)
            WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(
                    R.string.title_section2));
        // The options menu is requested on each resume; menu_hide is the menu this screen
        // contributes.
        setHasOptionsMenu(true);
        // Redraws the rows on return, so a video file saved while away now shows its thumbnail
        // instead of the default one.
        myWelnerioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_hide, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, so none is consumed here and the selection goes on to
        // other handlers.
        return false;
    }

    /**
     * Builds the row's share/delete menu from the values getView captured for that row. Share
     * passes the local path, the tags as feature, the sound id and the timestamp to
     * ShareWelnerioActivity with isRender false. The timestamp must hold only decimal digits,
     * since Long.parseLong throws on anything else. Delete hands the title and position to
     * deleteNotify.
     */
    @SuppressLint("NewApi")
    private void showPopupMenu(View view, final String songName, final String local_path,
                               final int position, final long soundId, final String timestamp, final String feature) {
        popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.popup_share_delete,
                popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_share:
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Share Welnerio");
                        bundle.putString("videopath", local_path);
                        bundle.putString("feature", feature);
                        bundle.putLong("soundID", soundId);
                        bundle.putLong("timestamp", Long.parseLong(timestamp));
                        Intent mIntent = new Intent(getActivity(), ShareWelnerioActivity.class);
                        mIntent.putExtra("isRender", false);
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);

                        break;
                    case R.id.menu_delete:
                        deleteNotify(getActivity(), songName, position);
                        break;
                }
                // Returning false reports the click as not consumed; both handled items have
                // already acted by then.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Asks for confirmation in a dialog that back or an outside tap cannot dismiss, so only Yes or
     * No closes it. The position is an index into the adapter's displayed list, taken when the row
     * was drawn.
     */
    @SuppressWarnings("javadoc")
    public void deleteNotify(Context context, final String soundName, final int position) {
        AlertDialog.Builder alertDialogBuider = new AlertDialog.Builder(
                getActivity());
        alertDialogBuider.setTitle("velfie");
        alertDialogBuider
                .setMessage(
                        "Are you sure you want to delete this sound?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                MyWelnerioDatabase myWelnerioDatabase = new MyWelnerioDatabase(
                                        getActivity());
                                myWelnerioDatabase.deleteMyVelfieID(soundName);
                                myWelnerioDatabase.closeDatabase();
                                // When the deleted row is the last one, the empty-state text is
                                // added after removal, as in initComponent. The database row is
                                // deleted by title before the list is changed. Both branches
                                // remove the row shown at position, from the full list and from
                                // the filtered one.
                                WelneRioModel deleted = myWelnerioAdapter.getItem(position);
                                // Checked on the full list rather than the filtered one, so a
                                // search that shows one of many rows does not bring up the
                                // empty-state text.
                                if (arrListMyWelnerio.size() <= 1) {
                                    arrListMyWelnerio.remove(deleted);
                                    // Removing by object rather than by index keeps both lists
                                    // right even when they are the same list object. In that case
                                    // the second remove finds nothing and changes nothing.
                                    myWelnerioAdapter.fltrListMyWelnerio.remove(deleted);
                                    myWelnerioAdapter.notifyDataSetChanged();
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    TextView tv = new TextView(getActivity());
                                    tv.setText("Tap to create a velfie");
                                    tv.setTextSize(20);
                                    tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
                                    tv.setGravity(Gravity.CENTER);
                                    tv.setLayoutParams(params);
                                    mainlayout.addView(tv, params);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), WelnerioMainActivity.class));
                                        }
                                    });
                                } else {
                                    arrListMyWelnerio.remove(deleted);
                                    myWelnerioAdapter.fltrListMyWelnerio.remove(deleted);
                                    myWelnerioAdapter.notifyDataSetChanged();
                                }
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = alertDialogBuider.create();
        alertDialog.show();
    }

    /**
     * Backs the list. fltrListMyWelnerio is what is currently shown, while filtering always reads
     * from the outer arrListMyWelnerio.
     */
    public class MyWelnerioAdapter extends BaseAdapter implements Filterable {
        private final String TAG = getClass().getSimpleName();
        private LayoutInflater inflater;
        private ArrayList<WelneRioModel> fltrListMyWelnerio;
        private MyViewHolder myViewHolder;

        public MyWelnerioAdapter(ArrayList<WelneRioModel> fltrListMyWelnerio) {
            this.fltrListMyWelnerio = fltrListMyWelnerio;
            inflater = LayoutInflater.from(getActivity());
            initImageLoader();
        }

        @Override
        public int getCount() {
            return fltrListMyWelnerio.size();
        }

        @Override
        public WelneRioModel getItem(int position) {
            return fltrListMyWelnerio.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so the same id names a different row after filtering or
            // deletion.
            return position;
        }

        /**
         * A new Filter is made on each call; its two methods share no state except the outer
         * search field and the lists.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {
                    // publishResults runs on the UI thread and swaps the displayed list. An empty
                    // query hands back arrListMyWelnerio itself, so both fields point at one list
                    // again.
                    fltrListMyWelnerio = (ArrayList<WelneRioModel>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    // Stored before matching so that highlight uses the same text the result was
                    // built from. It is written on the filter thread and read on the UI thread in
                    // getView.
                    search = constraint.toString();
                    FilterResults results = new FilterResults();
                    ArrayList<WelneRioModel> FilteredArrList = new ArrayList<WelneRioModel>();

                    // Falls back to a copy of the displayed rows if the full list is null.
                    if (arrListMyWelnerio == null) {
                        arrListMyWelnerio = new ArrayList<WelneRioModel>(
                                fltrListMyWelnerio);
                    }

            /* if constraint string is null, return the original view else send filtered data */

                    if (constraint == null || constraint.length() == 0) {
                        // An empty query returns the full list object itself, so every row is
                        // shown again.
                        results.count = arrListMyWelnerio.size();
                        results.values = arrListMyWelnerio;
                    } else {
                        constraint = constraint.toString().toLowerCase();

                        // This is a case-insensitive substring match on the title only, and it
                        // keeps the full list's order. For example, the query "RU" becomes "ru",
                        // which keeps "Run fast" and "Brunch" but not "Morning".
                        for (int i = 0; i < arrListMyWelnerio.size(); i++) {
                            String data = arrListMyWelnerio.get(i).getSoundTitle();
                            if (data.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                FilteredArrList.add(arrListMyWelnerio.get(i));
                            }
                        }
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled. A new row is inflated and its children looked up once, then the
            // holder is stored as the view's tag and reused for later positions.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_my_welnerio_list, null);
                myViewHolder = new MyViewHolder();
                myViewHolder.ivWelnerioProfilePic = (ImageView) convertView.findViewById(R.id.iv_my_welnerio_profile_thumb);
                myViewHolder.tvWelnerioDesc = (TextView) convertView.findViewById(R.id.tv_my_welnerio_desc);
                myViewHolder.tvAction = (TextView) convertView.findViewById(R.id.tv_my_welnerio_action);
                myViewHolder.tvWelnerioDate = (TextView) convertView.findViewById(R.id.tv_my_welnerio_date);
                myViewHolder.llVelfieDesc = (LinearLayout) convertView.findViewById(R.id.ll_my_welnerio_desc);
                myViewHolder.rlMyWelnerioVideo = (RelativeLayout) convertView.findViewById(R.id.rl_my_welnerio_thumb);
                myViewHolder.ivOption = (LinearLayout) convertView.findViewById(R.id.iv_my_welnerio_option);
                myViewHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_video_velfie);

                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (MyViewHolder) convertView.getTag();
            }
            final WelneRioModel model = getItem(position);
            // Reset first, because a recycled view may still show the bar from another row.
            myViewHolder.mProgressBar.setVisibility(View.GONE);
            String fileName;
            // The file name is the text after the last '/', taken from the local path when set and
            // otherwise from the video URL. For example, "videos/clip1.mp4" gives "clip1.mp4", and
            // a value with no '/' is used whole because lastIndexOf returns -1 and the substring
            // starts at 0. The path must not be null, since equals is called on it.
            if (!model.getLocalPath().equals("")) {
                fileName = model.getLocalPath().substring(model.getLocalPath().lastIndexOf('/') + 1, model.getLocalPath().length());
            } else {
                fileName = model.getVideoURL().substring(model.getVideoURL().lastIndexOf('/') + 1, model.getVideoURL().length());
            }
            // Only the name is kept: the file is always looked up in Consts.SDCARD_DIR_VIDIO,
            // wherever the local path pointed.
            File fileVelfieVideo = new File(Consts.SDCARD_DIR_VIDIO, fileName);
            if (fileVelfieVideo.exists()) {
                // The video file itself goes to the image loader as a file URI, and the options
                // from initImageLoader show default_thumb while it loads or if it fails.
                mImageLoaderMain.displayImage("file://" + fileVelfieVideo.getAbsolutePath(),
                        myViewHolder.ivWelnerioProfilePic, optionsMain);
            } else {
                myViewHolder.ivWelnerioProfilePic.setImageResource(R.drawable.default_thumb);
                // The bar appears only for a row whose file is missing and whose download
                // LoadVideo has started; onPostExecute clears the flag.
                if (model.isLoading()) {
                    myViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            CommonUtils.showLog(position + "file://" + model.getLocalPath());

            myViewHolder.tvWelnerioDesc.setText(highlight(model.getSoundTitle()));
            myViewHolder.tvAction.setText(model.getTags());
            // The timestamp is stored as text in milliseconds and must parse as a long.
            myViewHolder.tvWelnerioDate.setText(CommonUtils.MillisecondsToDateString(Long.parseLong(model.getTimeStamp())));
            // Both the text block and the thumbnail start playback or a download for this row.
            myViewHolder.llVelfieDesc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoadVideo(model, position);
                }
            });
            myViewHolder.rlMyWelnerioVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoadVideo(model, position);
                }
            });
            // The menu gets this row's values as bound now, including its position in the
            // displayed list.
            myViewHolder.ivOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, model.getSoundTitle(), model.getLocalPath(),
                            position, model.getSoundId(), model.getTimeStamp(), model.getTags());

                }
            });
            return convertView;
        }

        /**
         * Logs an analytics event carrying the title. It then plays the video if a file exists
         * under the same name getView derives, or else marks the row as loading and starts a
         * download. The closing notifyDataSetChanged redraws the rows so the loading row shows its
         * progress bar.
         */
        private void LoadVideo(WelneRioModel model, int position) {
            ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
            AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
            app42Model.setKey("OpenMyVelfieTitle");
            app42Model.setValue(model.getSoundTitle());
            app42List.add(app42Model);
            CommonUtils.analyticsApp42(app42List,
                    "OpenMyVelfie", screenName, email, getActivity());

            CommonUtils.showLog("load video " + position);

            String fileName;
            if (!model.getLocalPath().equals("")) {
                fileName = model.getLocalPath().substring(model.getLocalPath().lastIndexOf('/') + 1, model.getLocalPath().length());
            } else {
                fileName = model.getVideoURL().substring(model.getVideoURL().lastIndexOf('/') + 1, model.getVideoURL().length());
            }
            File fileVelfieVideo = new File(Consts.SDCARD_DIR_VIDIO, fileName);
            if (fileVelfieVideo.exists()) {
                Bundle bundle = new Bundle();
                bundle.putLong("soundID", model.getSoundId());
                bundle.putString("videoPath", fileVelfieVideo.getAbsolutePath());
                bundle.putString("feature", model.getTags());
                bundle.putInt("myWelnerioVID", 102);
                bundle.putLong("timestamp", Long.parseLong(model.getTimeStamp()));
                Intent mIntent = new Intent(getActivity(), PlayMyWelnerioVideoActivity.class);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            } else {
                // Set before the task starts so the redraw below shows the bar.
                model.setLoading(true);
                DownloadFileFromURL downloadFileFromURL =
                        new DownloadFileFromURL(model, fileName, myViewHolder.mProgressBar, position);
                downloadFileFromURL.execute();
            }
            notifyDataSetChanged();
        }

        /**
         * Runs from each adapter constructor. It configures the shared ImageLoader instance with a
         * disk cache under a hidden subfolder and a weakly referenced memory cache, and any
         * exception is printed and ignored.
         */
        private void initImageLoader() {
            try {
                String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
                // Made before getOwnCacheDirectory so the folder exists when the disk cache is
                // built on it.
                new File(CACHE_DIR).mkdirs();

                File cacheDir = StorageUtils.getOwnCacheDirectory(
                        getActivity(), CACHE_DIR);

                // RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT decodes the
                // image reduced by an integer factor, which keeps thumbnails small in memory.
                optionsMain = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).showImageOnLoading(R.drawable.default_thumb)
                        .showImageForEmptyUri(R.drawable.default_thumb)
                        .showImageOnFail(R.drawable.default_thumb)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                        getActivity()).defaultDisplayImageOptions(optionsMain)
                        .diskCache(new UnlimitedDiscCache(cacheDir))
                        .memoryCache(new WeakMemoryCache());

                ImageLoaderConfiguration config = builder.build();
                mImageLoaderMain = ImageLoader.getInstance();
                mImageLoaderMain.init(config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds the row's child views so getView skips findViewById for recycled rows.
         */
        private class MyViewHolder {
            ImageView ivWelnerioProfilePic;
            TextView tvWelnerioDesc, tvAction, tvWelnerioDate;
            LinearLayout llVelfieDesc, ivOption;
            RelativeLayout rlMyWelnerioVideo;
            ProgressBar mProgressBar;
        }

    }

    /**
     * Colors the first place search occurs in text, comparing without case or accents. Matching is
     * done on a normalized copy and the span is applied at the same offsets in the original. This
     * lines up when normalization keeps the length: é becomes e plus a combining mark, and the
     * mark is then stripped. For example, text "Café Run" with search "cafe" matches at 0, so
     * characters 0 to 4, "Café", are colored.
     */
    @SuppressWarnings("null")
    public CharSequence highlight(String text) {
        final String highlight_text = search;
        String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        int start = normalizedText.indexOf(highlight_text.toLowerCase());
        CharSequence highlighted = text;
        if (start >= 0) {
            // highlight the first appearance in the original text,
            // found by searching in the normalized text
            Spannable spannable = new SpannableString(text);
            // Both ends are clamped to the original length, so a match near the end cannot run
            // past it.
            int spanStart = Math.min(start, text.length());
            int spanEnd = Math.min(start + highlight_text.length(), text.length());

            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search)), spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            highlighted = spannable;
        }
        return highlighted;
    }

    /**
     * Background Async Task to download file
     */
    private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {

        private String DownloadUrl;
        private String fileName;
        /**
         * Set in doInBackground and read in onPostExecute to record and check the saved path.
         */
        private File file = null;
        WelneRioModel model;
        private int position;
        private ProgressBar progressBar;

        public DownloadFileFromURL(WelneRioModel model, String fileName, ProgressBar progressBar, int position) {
            CommonUtils.showLog("DownloadFileFromURL "
                    + model + " : "
                    + fileName);
            this.progressBar = progressBar;
            this.model = model;
            this.DownloadUrl = model.getVideoURL();
            this.fileName = fileName;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Returns true when the file already exists or a 200 response was saved; any other
            // status or an exception gives false.
            boolean success =false;
            // create the directory if it does not exist already
            Consts.SDCARD_DIR_VIDIO.mkdir();
            // mkdirs is tried as well because mkdir fails when a parent folder is missing.
            if (!Consts.SDCARD_DIR_VIDIO.exists()) {
                Consts.SDCARD_DIR_VIDIO.mkdirs();
            }
            file = new File(Consts.SDCARD_DIR_VIDIO, fileName);
            if (!file.exists()) {
                try {
                    // The URL is trimmed and its spaces encoded as %20 so HttpGet can parse it;
                    // other characters are passed unchanged.
                    HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse response = httpClient.execute(request);
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        // The whole body is read into memory before the output file is opened, so
                        // a failed read creates no file.
                        byte[] bytes = EntityUtils.toByteArray(entity);
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            } else {
                // An existing file counts as success without any request.
                success = true;
            }
            return success;
        }

        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            CommonUtils.showLog("DownloadFileFromURL DONE "
                    + DownloadUrl + " : "
                    + fileName + result);

            // The bar is hidden whatever the result, and the row no longer shows it when redrawn.
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            model.setLoading(false);
            myWelnerioAdapter.notifyDataSetChanged();
            // The screen was left before the download ended; a file it saved is found by its
            // name on the next play.
            if (getActivity() == null)
                return;
            if (result) {
                // Finds the row by comparing the name at the end of each video URL with fileName.
                // The first match wins, and -1 means none matched, for example when fileName came
                // from a local path with a different name.
                int myPos = -1;
                for (int i = 0; i < arrListMyWelnerio.size(); i++) {
                    WelneRioModel mod = arrListMyWelnerio.get(i);
                    String nm = mod.getVideoURL().substring(mod.getVideoURL().lastIndexOf('/') + 1,
                            mod.getVideoURL().length());
                    if (nm.equals(fileName)) {
                        myPos = i;
                        break;
                    }
                }
                CommonUtils.showLog("new pos: " + myPos + " : "
                        + (myPos != -1 ? String.valueOf(arrListMyWelnerio.get(myPos).getSoundId()) : ""));
                if (myPos != -1) {
                    MyWelnerioDatabase myWelnerioDatabase = new MyWelnerioDatabase(getActivity());
                    ContentValues values = new ContentValues();
                    values.put("local_path", file.getAbsolutePath());
                    // The sound id, as a string, selects the row whose local_path is set to the
                    // saved file.
                    myWelnerioDatabase.updateColumnVelfie(arrListMyWelnerio.get(myPos).getSoundId() + "", values);
                    // The list is reloaded from the database and myPos is reused on it, which
                    // relies on getAllWelneRio returning the rows in the same order.
                    arrListMyWelnerio = myWelnerioDatabase.getAllWelneRio();
                    myWelnerioDatabase.closeDatabase();
                    // A fresh adapter drops any filtered view and shows every row. Because the
                    // search watcher reads the myWelnerioAdapter field, it filters the new adapter
                    // from then on.
                    myWelnerioAdapter = new MyWelnerioAdapter(arrListMyWelnerio);
                    listviewMyvelfee.setAdapter(myWelnerioAdapter);
                    // The player opens only when the file is on disk, and its path comes from the
                    // reloaded row, which now holds the saved path.
                    if (file.exists()) {
                        Bundle bundle = new Bundle();
                        if (Consts.IS_DEBUG) {
                            Log.i("video path", arrListMyWelnerio.get(myPos).getLocalPath());
                        }
                        bundle.putLong("soundID", arrListMyWelnerio.get(myPos).getSoundId());
                        bundle.putString("videoPath", arrListMyWelnerio.get(myPos).getLocalPath());
                        bundle.putInt("myWelnerioVID", 102);
                        bundle.putLong("timestamp", Long.parseLong(arrListMyWelnerio.get(myPos).getTimeStamp()));
                        Intent mIntent = new Intent(getActivity(), PlayMyWelnerioVideoActivity.class);
                        mIntent.putExtras(bundle);
                        startActivity(mIntent);
                    }
                }
            } else {
                if (Consts.IS_DEBUG) {
                    Log.e(getTag(), "Download file issue.");
                }
            }
        }

    }
}
