/*
 * Shows the sounds of one folder, read from a local database, as a searchable list whose rows can
 * be played, expanded into share and create actions, favourited or reported. Playback goes through
 * DownloadSaveFile and DownloadFileFromURL, which keep files in Consts.SDCARD_DIR and start
 * BackgroundMusicPlayService. Each row's playing, loading and expanded flags live on model objects
 * that arraygetallsounds and the adapter share, and every handler changes those flags and then
 * calls notifyDataSetChanged so getView redraws. Sharing goes through shareByType, which applies a
 * daily counter and copies the stored file, downloading it first if needed, into
 * Consts.SDCARD_DIR_COPY_SOUND before shareSound sends it. On creation the fragment may also post
 * a referral and, when the folder's video flag is "Y", fetch and play a promo video in a dialog.
 * The banner load in onActivityCreated uses the views and image loader that onCreateView sets up.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.http.RestClient;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.ChildFolderSoundsModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddFavService;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.CreateVelfieStatusService;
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
import java.text.Normalizer;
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
import org.json.JSONObject;

/**
 * Lists the sounds of the folder named by the "folder_name" argument, and receives CommonAsyncTask
 * completions for the referral call (request id 12) and the create call (request id 19) in
 * onTaskCompleted. The host must be AllSoundListMainActivity, because onCreateView casts its
 * static mContext to reach imgSearch and editSearch.
 */
public class AllSoundNewFragment extends Fragment implements CommonAsyncTask.onAsynctaskCompletedListener<String> {

	/**
	 * Log tag for the debug Log calls that use TAG.
	 */
	public static final String TAG = "AllSoundFragment";
	RelativeLayout headerLayout;
	/**
	 * Header height in pixels, written by both image loader callbacks in onActivityCreated and
	 * then applied to headerLayout.
	 */
	int height;
	private ImageLoader mImageLoaderMain;
	private Context context;
	private ProgressWheel progressBar;
	/**
	 * Progress dialog shared by shareByType, DownloadAndCopyFileFromURL and velfiecreated. Each of
	 * them replaces it, and copySoundFile or onTaskCompleted dismisses whichever dialog is
	 * current.
	 */
	private Dialog dialog;
	private CommonAsyncTask getRefferAPI;
	private RelativeLayout mainlayout;
	MySoundDatabase mySoundDatabase;
	/**
	 * Copy target of the latest share, set by shareByType and again by
	 * DownloadAndCopyFileFromURL.onPostExecute before the copy.
	 */
	public File destFile;
	private CommonAsyncTask velfieCreatedTask;
	private CardListArrayAdapter mAdapter;
	public boolean isPlayPause = true;
	private ListView myallsoundsListView;
	/**
	 * Rows loaded from MySoundDatabase for this folder. The adapter is built on this same list
	 * instance, so flags set through adapter items change these objects too. ResponseReceiver,
	 * DownloadSaveFile and onResume reset playback flags through this list.
	 */
	private ArrayList<ChildFolderSoundsModel> arraygetallsounds = new ArrayList<ChildFolderSoundsModel>();
	ImageView SoundCategoryImageView;
	private ImageView ivCloseButton;
	private TextView tvAdsTitle;
	boolean isFavoritemenu = false;
	/**
	 * Request code given to MessengerUtils.shareToMessenger when the fragment starts a new share
	 * instead of answering a pick.
	 */
	private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
	/**
	 * Both are set in onActivityCreated only when the host activity's intent action is
	 * ACTION_PICK. A true mPicking switches onMessengerButtonClicked to finishShareToMessenger.
	 */
	private MessengerThreadParams mThreadParams;
	private boolean mPicking;

	/**
	 * Channel names passed from row taps and popup items to shareByType; shareSound compares them
	 * case-insensitively.
	 */
	public final String SHARE_BY_MENU = "menu";
	public final String SHARE_BY_WHATS_UP = "whatsapp";
	public final String SHARE_BY_MENU_FB = "fbmessenger";
	/**
	 * Package names checked with CheckApp before a targeted share. PK_WHATSAPP is also set as the
	 * intent's package, so that share opens no chooser.
	 */
	private String PK_WHATSAPP = "com.whatsapp";
	private String PK_FB_MESSENGER = "com.facebook.orca";
	private DisplayImageOptions optionsMain;
	private VideoView videoview;
	private String VideoURL = "";
	private PopupMenu popup;
	/**
	 * Ids of the favourite menu items that SetMenu adds at runtime. The popup listener matches
	 * them in the same switch as the inflated R.id values, so they must not clash with those ids.
	 */
	public final int FAVORITE = 4;
	public final int UNFAVORITE = 5;

	/**
	 * Registered on the first play tap and unregistered in onStop. Null means not registered,
	 * which is what the play tap checks before registering.
	 */
	private ResponseReceiver receiver;

	/**
	 * Builds the list from the database, then starts the side work: a promo video when online and
	 * the folder's video flag is "Y", the referral call, and the search watcher. getArguments must
	 * be non-null and carry "folder_name". With an empty list no adapter is set and mAdapter stays
	 * null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_allsound, container, false);
		mainlayout = (RelativeLayout) rootView.findViewById(R.id.mainlayout);
		myallsoundsListView = (ListView) rootView.findViewById(R.id.myallsoundsListView);
		// setDividerHeight must come after setDivider, because setDivider takes its height from
		// the drawable and a ColorDrawable has no intrinsic height.
		ColorDrawable sage = new ColorDrawable(getResources().getColor(R.color.listview_divide_color));
		myallsoundsListView.setDivider(sage);
		myallsoundsListView.setDividerHeight(1);
		context = getActivity();
		arraygetallsounds.clear();
		initImageLoader();
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);
		SoundCategoryImageView = (ImageView) rootView.findViewById(R.id.SoundCategoryImageView);

		TextView SoundCategoryNameTextView = (TextView) rootView.findViewById(R.id.SoundCategoryNameTextView);

		SoundCategoryNameTextView.setText(getArguments().getString("folder_name"));

		mySoundDatabase = new MySoundDatabase(getActivity());
		arraygetallsounds = mySoundDatabase.getAllParentChildDataWithFeatured(getArguments().getString("folder_name"));
		// Each row starts with playing true and loading false, which getView draws as the idle
		// listen_view icon.
		if (arraygetallsounds != null && arraygetallsounds.size() > 0) {
			for (int i = 0; i < arraygetallsounds.size(); i++) {
				ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
				childFolderSoundsModel.setPlaying(true);
				childFolderSoundsModel.setLoading(false);
			}
		}

		// An empty folder hides the host's search icon and places a centred message over the list
		// instead of setting an adapter.
		if (arraygetallsounds != null && arraygetallsounds.size() <= 0) {
			((AllSoundListMainActivity) AllSoundListMainActivity.mContext).imgSearch.setVisibility(View.GONE);
			TextView tv = new TextView(getActivity());
			tv.setText("NO DATA FOUND ..!");
			tv.setTextSize(20);
			tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(params1);
			mainlayout.addView(tv, params1);

		} else {
			((AllSoundListMainActivity) AllSoundListMainActivity.mContext).imgSearch.setVisibility(View.VISIBLE);
			mAdapter = new CardListArrayAdapter(getActivity(), R.layout.view_share_sound_expand, arraygetallsounds);
			myallsoundsListView.setAdapter(mAdapter);
		}

		// The video flag is read from the database for this folder. Only "Y", in any case, opens
		// the promo dialog, and an empty value skips it. Offline, only the internet toast is
		// shown.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			if (!TextUtils.isEmpty(mySoundDatabase.getIsVideoDisplay(getArguments().getString("folder_name")))) {
				if (Consts.IS_DEBUG) {
					Log.e(TAG,
							"Is Folder Display: "
									+ mySoundDatabase.getIsVideoDisplay(getArguments().getString("folder_name")));
				}

				if (mySoundDatabase.getIsVideoDisplay(getArguments().getString("folder_name")).equalsIgnoreCase("Y")) {
					getAdsVideoDialog(getActivity(), getArguments().getString("folder_name"));
				}

			}
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
		// The referral call runs only when a referer key is stored and is_first_time_reffer is
		// still false. onTaskCompleted sets that flag for request 12, so views created after a
		// completed call skip it.
		if (!Preferences.getPreference(getActivity(), "welnerio_referer_key").equals("")) {

			if (!Preferences.getPreference_boolean(getActivity(), "is_first_time_reffer")) {

				getRefferAPICalling();
			}
		}

		Preferences.setPreference(getActivity(), "share_sound", false);

		((AllSoundListMainActivity) AllSoundListMainActivity.mContext).editSearch
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						CommonUtils.showLog(s);
						// The size check keeps an empty folder, which has no adapter, from running
						// the filter. Each keystroke in the host's editSearch runs the adapter's
						// Filter, which also stores the text for highlight.
						if (arraygetallsounds == null || arraygetallsounds.size() > 0) {
							mAdapter.getFilter().filter(s.toString());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}

				});
		return rootView;
	}

	/**
	 * Reads the Messenger pick state from the host intent, logs the header size once after layout,
	 * and loads the folder banner whose size then sets the header height.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getActivity().getIntent();
		if (Intent.ACTION_PICK.equals(intent.getAction())) {
			mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
			mPicking = true;
		}
		// The listener removes itself on its first call, so the size is logged once. Below
		// JELLY_BEAN the older method name is used, because removeOnGlobalLayoutListener is not
		// available there.
		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				if (Consts.IS_DEBUG) {

					Log.e(TAG, "height : " + headerLayout.getHeight() + " width " + headerLayout.getWidth());
				}
			}
		});

		// The "banner_url" argument is appended to a fixed media host. The callbacks size the
		// header to the banner's aspect ratio.
		mImageLoaderMain.displayImage("http://media.soundapp.example" + getArguments().getString("banner_url"),
				SoundCategoryImageView, optionsMain, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {

							// Scales the bitmap to the header width, keeping its ratio, in integer
							// arithmetic. For example, a 640x360 bitmap in a 1080-pixel-wide
							// header gives 360*1080/640 = 607.
							height = (loadedImage.getHeight() * headerLayout.getWidth()) / loadedImage.getWidth();
							ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
							layoutParams.height = height;
							headerLayout.setLayoutParams(layoutParams);

						} else {
							// Without a bitmap the header uses a 370:480 height-to-width ratio, so
							// a width of 1080 gives 832.
							height = (headerLayout.getWidth() * 370) / 480;
							ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
							layoutParams.height = height;
							headerLayout.setLayoutParams(layoutParams);
						}
						SoundCategoryImageView.setBackgroundColor(Color.BLACK);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);

						// Before the banner arrives, the header is sized from the banner_default
						// drawable scaled to the display width. A 720x300 drawable on a 1080-pixel
						// display gives 1080*300/720 = 450. A result of 0 falls back to 90 pixels.
						Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
						Point mPoint = CommonUtils.getDisplaySize(mDisplay);
						BitmapDrawable bd = (BitmapDrawable) getActivity().getResources().getDrawable(
								R.drawable.banner_default);
						int heightd = bd.getBitmap().getHeight();
						int widthd = bd.getBitmap().getWidth();
						height = (mPoint.x * heightd) / widthd;
						if (height == 0) {
							height = 90;
						}
						ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
						layoutParams.height = height;
						headerLayout.setLayoutParams(layoutParams);
					}

				});

		
	}

	/**
	 * Creates the cache folder and builds display options that show banner_default while loading,
	 * for an empty URI and on failure. It then initialises the shared ImageLoader singleton with
	 * an unlimited disk cache and a weak-reference memory cache. Any exception is printed and the
	 * method returns.
	 */
	private void initImageLoader() {
		try {

			String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();
			File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(), CACHE_DIR);

			// RGB_565 uses two bytes per pixel and IN_SAMPLE_INT decodes with integer subsampling,
			// which keeps decoded banners small.
			optionsMain = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.showImageOnLoading(R.drawable.banner_default).showImageForEmptyUri(R.drawable.banner_default)
					.showImageOnFail(R.drawable.banner_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getActivity())
					.defaultDisplayImageOptions(optionsMain).diskCache(new UnlimitedDiscCache(cacheDir))
					.memoryCache(new WeakMemoryCache());

			ImageLoaderConfiguration config = builder.build();

			mImageLoaderMain = ImageLoader.getInstance();
			mImageLoaderMain.init(config);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws each sound row and wires every row action. getCount and getItem read fltrgetallsounds,
	 * so positions given to click handlers, shareByType and DownloadFileFromURL count in the
	 * filtered list, not in arraygetallsounds. Filtered lists hold the same model objects as the
	 * original list, so flag changes show in both.
	 */
	public class CardListArrayAdapter extends ArrayAdapter<ChildFolderSoundsModel> implements Filterable {
		private ArrayList<ChildFolderSoundsModel> mOriginalValues = new ArrayList<ChildFolderSoundsModel>();
		Context mcContext;
		LayoutInflater inflater;
		private ArrayList<ChildFolderSoundsModel> fltrgetallsounds = new ArrayList<ChildFolderSoundsModel>();

		/**
		 * Both lists start as the caller's list instance. getView inflates its own layout, so the
		 * resource id passed to super is not the one used for rows.
		 */
		public CardListArrayAdapter(Context context, int textViewResourceId, ArrayList<ChildFolderSoundsModel> mArrayList) {
			super(context, textViewResourceId, mArrayList);
			mcContext = context;
			mOriginalValues = mArrayList;
			fltrgetallsounds = mArrayList;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Overridden so the ListView sees the filtered size instead of ArrayAdapter's internal
		 * list.
		 */
		@Override
		public int getCount() {
			return fltrgetallsounds.size();
		}

		@Override
		public ChildFolderSoundsModel getItem(int index) {
			return fltrgetallsounds.get(index);
		}

		/**
		 * A new Filter is built on every call. performFiltering runs off the UI thread, and
		 * publishResults runs on it, swapping fltrgetallsounds and redrawing.
		 */
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					fltrgetallsounds = (ArrayList<ChildFolderSoundsModel>) results.values;
					notifyDataSetChanged();
				}

				// Stores the constraint in the fragment's search field for highlight. An empty
				// constraint restores the full list. Otherwise titles are matched as
				// case-insensitive substrings: "rain" keeps "Rainy Day" and drops "Sunny".
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					search = constraint.toString();
					FilterResults results = new FilterResults();
					ArrayList<ChildFolderSoundsModel> FilteredArrList = new ArrayList<ChildFolderSoundsModel>();

					if (mOriginalValues == null) {
						mOriginalValues = new ArrayList<ChildFolderSoundsModel>(fltrgetallsounds);
					}
					if (constraint == null || constraint.length() == 0) {
						results.count = mOriginalValues.size();
						results.values = mOriginalValues;

					} else {
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < mOriginalValues.size(); i++) {
							String data = mOriginalValues.get(i).getSoundTitle();
							if (data.toLowerCase().contains(constraint.toString().toLowerCase())) {
								FilteredArrList.add(mOriginalValues.get(i));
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

		/**
		 * Reuses rows through ChildHolder, then draws each row from its model's flags. Loading
		 * shows the progress bar; otherwise isPlaying true draws listen_view and false draws
		 * pause_button. Listeners are reset on every bind so they capture this row's position and
		 * card. The direct visibility changes on holder1 in the handlers last only until the next
		 * notifyDataSetChanged redraws from the flags.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChildHolder holder;

			// Fonts, default icons and the collapsed state are applied only when a row is
			// inflated. A reused row gets its real state from the code below.
			if (convertView == null) {
				holder = new ChildHolder();
				convertView = inflater.inflate(R.layout.view_share_sound_expand_new, parent, false);

				holder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);
				FontUtils.setFont(getActivity(), holder.tvsoundtitle, getResources().getString(R.string.font_droidsans));
				holder.tvuploadedby = (TextView) convertView.findViewById(R.id.tv_uploadedby);
				FontUtils.setFont(getActivity(), holder.tvuploadedby, getResources().getString(R.string.font_droidsans));
				holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download_mp3);
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.img_icon.setBackgroundResource(R.drawable.listen_view);
				holder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout);
				holder.llSoundDetail = (LinearLayout) convertView.findViewById(R.id.ll_sound_detail_sub);
				holder.img_options = (ImageView) convertView.findViewById(R.id.img_options);
				holder.img_options.setImageResource(R.drawable.dots);
				holder.imgCreateVelfie = (ImageView) convertView.findViewById(R.id.img_create_velfie);
				holder.llMainExpandView = (LinearLayout) convertView.findViewById(R.id.ll_expand_view);
				holder.llMainExpandView.setVisibility(View.GONE);
				holder.viewCreateVelfie = (LinearLayout) convertView.findViewById(R.id.create_velfie_view);
				holder.viewShare = (LinearLayout) convertView.findViewById(R.id.share_view);
				holder.viewSoundOnWhatsup = (LinearLayout) convertView.findViewById(R.id.whatsup_view);
				holder.viewSoundOnFB = (LinearLayout) convertView.findViewById(R.id.fb_messgenger_view);
				holder.viewFavorites = (LinearLayout) convertView.findViewById(R.id.sound_favorite_view);
				holder.viewReport = (LinearLayout) convertView.findViewById(R.id.report_view);
				holder.imageFavorite = (ImageView) convertView.findViewById(R.id.img_sound_favorite_view);
				holder.imageFavorite.bringToFront();
				holder.imgLineLeft = convertView.findViewById(R.id.view_vertical_divider);
				holder.imgLineLeft.setVisibility(View.GONE);
				convertView.setTag(holder);

			} else
				holder = (ChildHolder) convertView.getTag();

			final ChildFolderSoundsModel card = getItem(position);

			CommonUtils.showLog(position + "---------------\n" + "is loading: " + card.isLoading() + "\n"
					+ "is playing: " + card.isPlaying());

			if (card.isLoading()) {
				holder.img_icon.setVisibility(View.INVISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
			} else if (card.isPlaying()) {
				holder.mProgressBar.setVisibility(View.GONE);
				holder.img_icon.setVisibility(View.VISIBLE);
				holder.img_icon.setBackgroundResource(R.drawable.listen_view);
			} else {
				holder.mProgressBar.setVisibility(View.GONE);
				holder.img_icon.setVisibility(View.VISIBLE);
				holder.img_icon.setBackgroundResource(R.drawable.pause_button);
			}

			// "1" marks a favourite. Any other string, including "", draws the empty heart.
			if (!card.isIs_favorite_sound().equals("") && card.isIs_favorite_sound().equals("1")) {
				holder.imageFavorite.setImageResource(R.drawable.heart_fill_new);
			} else {
				holder.imageFavorite.setImageResource(R.drawable.heart_new);
			}

			if (card.isExpandView()) {
				holder.llMainExpandView.setVisibility(View.VISIBLE);
				holder.imgLineLeft.setVisibility(View.VISIBLE);
			} else {
				holder.llMainExpandView.setVisibility(View.GONE);
				holder.imgLineLeft.setVisibility(View.GONE);
			}
			// playTextView is looked up on every bind instead of being held in ChildHolder, and it
			// is always hidden.
			convertView.findViewById(R.id.playTextView).setVisibility(View.GONE);
			holder.tvsoundtitle.setVisibility(View.VISIBLE);
			// Titles go through highlight so the current search text is coloured.
			holder.tvsoundtitle.setText(highlight(card.getSoundTitle()));
			holder.tvuploadedby.setText("Uploaded by " + card.getUploadedby());
		
			// Final copy so the listeners below can reach this row's views.
			final ChildHolder holder1 = holder;

			// On an idle row, a tap plays the stored file, or starts a download that plays when
			// done, and expands the row; every other row is set idle and collapsed. On a playing
			// row, a tap stops BackgroundMusicPlayService and marks the row idle. An analytics
			// event with the title is sent first, and the email stored here is reused by later
			// analytics calls.
			holder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					email = Preferences.getPreference(getActivity(), "user_email");
					ArrayList<AnalyticsApp42Model> list = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model model = new AnalyticsApp42Model();
					model.setKey("ListenSoundTitle");
					model.setValue(card.getSoundTitle());
					list.add(model);
					CommonUtils.analyticsApp42(list, "ListenSound", screenName, email, getActivity());

					// The local name is the last path segment of the sound URL, so
					// ".../sounds/bell.mp3" gives "bell.mp3". With no slash, lastIndexOf returns
					// -1 and the whole string is kept.
					String fileName = card.getSoundFileName().substring(
							card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());

					for (int i = 0; i < fltrgetallsounds.size(); i++) {

						ChildFolderSoundsModel mChildFolderSoundsModel = fltrgetallsounds.get(i);
						if (i == position) {

							if (mChildFolderSoundsModel.isPlaying()) {

								DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName,
										card.getSoundFileName(), card.getSoundID(), i, false);

								// Right after DownloadSaveFile, a file already on disk means
								// playback was started, so the row shows pause. A missing file
								// means a download is running, so the row shows the spinner.
								File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
								if (file != null && file.exists()) {
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(false);
								} else {
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(true);
								}
								holder1.llMainExpandView.setVisibility(View.VISIBLE);
								holder1.imgLineLeft.setVisibility(View.VISIBLE);
								mChildFolderSoundsModel.setExpandView(true);
							} else {
								mChildFolderSoundsModel.setPlaying(true);
								mChildFolderSoundsModel.setLoading(false);
								Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
								context.stopService(mIntent);
							}

						} else {

							mChildFolderSoundsModel.setPlaying(true);
							mChildFolderSoundsModel.setLoading(false);
							holder1.imgLineLeft.setVisibility(View.GONE);
							holder1.llMainExpandView.setVisibility(View.GONE);
							mChildFolderSoundsModel.setExpandView(false);
						}
					}
					notifyDataSetChanged();
					// The receiver resets all rows to idle on ACTION_SONG. Registering only when
					// it is null avoids stacking receivers across taps.
					if (receiver == null) {
						receiver = new ResponseReceiver();
						IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_SONG);
						getActivity().registerReceiver(receiver, filter);
					}

				}

			});
			// Detail tap: the first tap on a collapsed row expands it and plays or downloads the
			// sound. isFromSound is true, so the download leaves the other rows' expansion alone.
			// A tap on an expanded row collapses it and opens the editor if the file is already
			// stored.
			holder.llSoundDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String fileName = card.getSoundFileName().substring(
							card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());

					for (int i = 0; i < fltrgetallsounds.size(); i++) {
						ChildFolderSoundsModel mChildFolderSoundsModel = fltrgetallsounds.get(i);

						if (i == position) {

							if (!mChildFolderSoundsModel.isExpandView()) {

								holder1.llMainExpandView.setVisibility(View.VISIBLE);
								holder1.imgLineLeft.setVisibility(View.VISIBLE);
								mChildFolderSoundsModel.setExpandView(true);
								if (mChildFolderSoundsModel.isPlaying()) {
									File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
									if (file != null && file.exists()) {
										mChildFolderSoundsModel.setPlaying(false);
										mChildFolderSoundsModel.setLoading(false);
									} else {
										DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileName,
												card.getSoundFileName(), card.getSoundID(), i, true);
										mChildFolderSoundsModel.setPlaying(false);
										mChildFolderSoundsModel.setLoading(true);
									}
									holder1.llMainExpandView.setVisibility(View.VISIBLE);
									holder1.imgLineLeft.setVisibility(View.VISIBLE);
									mChildFolderSoundsModel.setExpandView(true);
								} else {
									// A row that is playing is stopped and set idle, although it
									// is still expanded above.
									mChildFolderSoundsModel.setPlaying(true);
									mChildFolderSoundsModel.setLoading(false);
									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
									context.stopService(mIntent);
								}
								notifyDataSetChanged();
							} else {

								holder1.llMainExpandView.setVisibility(View.GONE);
								holder1.imgLineLeft.setVisibility(View.GONE);
								mChildFolderSoundsModel.setExpandView(false);
								
								  // The extras and the preview status intent are the same as in
								  // the create handlers below. Any change to the editor's keys
								  // must be made in all four handlers that open
								  // CreateWelnerioActivity.
								  File file = new File(Consts.SDCARD_DIR +
								  File.separator + fileName); if (file.exists()) {
								  Intent mIntent = new Intent(getActivity(),
								  CreateWelnerioActivity.class);
								  mIntent.putExtra("myaudiofile",
								  file.getAbsolutePath());
								  mIntent.putExtra("soundfile",
								  card.getSoundFileName());
								  mIntent.putExtra("soundTitle",
								  card.getSoundTitle());
								  mIntent.putExtra("uploaded",
								  card.getUploadedby());
								  mIntent.putExtra("soundid", card.getSoundID());
								 	mIntent.putExtra("tags", card.getFeatured());
								  mIntent.putExtra("lyrics",
								  card.getSoundLyrics());
								  mIntent.putExtra("logoURL",
								  card.getLogoURL());
								  context.startActivity(mIntent);
								 
								  Intent velfieCreatedLog = new Intent(getActivity(),
								  CreateVelfieStatusService.class);
								  velfieCreatedLog.putExtra("SoundID",
										  card.getSoundID());
								  velfieCreatedLog.putExtra("type", "preview");
								  velfieCreatedLog.putExtra("appType", "");
								  getActivity().startService(velfieCreatedLog);
									
								  }
							}
						} else {

							// Every other row collapses, so at most one row in the filtered list
							// stays expanded after this tap.
							mChildFolderSoundsModel.setExpandView(false);
							holder1.imgLineLeft.setVisibility(View.GONE);
							holder1.llMainExpandView.setVisibility(View.GONE);

						}
					}
					notifyDataSetChanged();
				}
			});

			// When the sound is stored, the tap opens CreateWelnerioActivity and starts
			// CreateVelfieStatusService with type "preview". When it is missing, the tap starts a
			// download that plays when done, and DownloadFileFromURL then expands this row and
			// collapses the rest; the editor is not opened on that tap. Other rows are set idle
			// here but keep their expansion. email is "" until a play tap has read it.
			holder.imgCreateVelfie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<AnalyticsApp42Model> list;
					AnalyticsApp42Model model;

					list = new ArrayList<AnalyticsApp42Model>();
					model = new AnalyticsApp42Model();
					model.setKey("CreateVelfieTitle");
					model.setValue(card.getSoundTitle());
					list.add(model);

					CommonUtils.analyticsApp42(list, "CreateVelfie", screenName, email, getActivity());
					String fileName = card.getSoundFileName().substring(
							card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
					File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
					if (!file.exists()) {

						String fileNameDownload = card.getSoundFileName().substring(
								card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());

						for (int i = 0; i < fltrgetallsounds.size(); i++) {
							ChildFolderSoundsModel mChildFolderSoundsModel = fltrgetallsounds.get(i);
							if (i == position) {
								if (mChildFolderSoundsModel.isPlaying()) {
									DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileNameDownload,
											card.getSoundFileName(), card.getSoundID(), i, false);
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(true);
								} else {
									mChildFolderSoundsModel.setPlaying(true);
									mChildFolderSoundsModel.setLoading(false);
									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
									context.stopService(mIntent);
								}
							} else {
								mChildFolderSoundsModel.setPlaying(true);
								mChildFolderSoundsModel.setLoading(false);
							}
						}
						notifyDataSetChanged();
					} else {

						// The extras below are the sound's fields passed to CreateWelnerioActivity
						// under fixed keys. The key names are what the editor reads.
						Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
						mIntent.putExtra("myaudiofile", file.getAbsolutePath());
						mIntent.putExtra("soundfile", card.getSoundFileName());
						mIntent.putExtra("soundTitle", card.getSoundTitle());
						mIntent.putExtra("uploaded", card.getUploadedby());
						mIntent.putExtra("soundid", card.getSoundID());
						mIntent.putExtra("tags", card.getFeatured());
						mIntent.putExtra("lyrics", card.getSoundLyrics());
						mIntent.putExtra("logoURL", card.getLogoURL());
						context.startActivity(mIntent);
						
						Intent velfieCreatedLog = new Intent(getActivity(), CreateVelfieStatusService.class);
						velfieCreatedLog.putExtra("SoundID", card.getSoundID());
						velfieCreatedLog.putExtra("type", "preview");
						velfieCreatedLog.putExtra("appType", "");
						getActivity().startService(velfieCreatedLog);
					}

				}
			});
			// Same behaviour as the create icon above, reached from the create view inside the
			// expanded area.
			holder.viewCreateVelfie.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<AnalyticsApp42Model> list;
					AnalyticsApp42Model model;

					list = new ArrayList<AnalyticsApp42Model>();
					model = new AnalyticsApp42Model();
					model.setKey("CreateVelfieTitle");
					model.setValue(card.getSoundTitle());
					list.add(model);

					CommonUtils.analyticsApp42(list, "CreateVelfie", screenName, email, getActivity());

					String fileName = card.getSoundFileName().substring(
							card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
					File file = new File(Consts.SDCARD_DIR + File.separator + fileName);
					if (!file.exists()) {

						String fileNameDownload = card.getSoundFileName().substring(
								card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());

						for (int i = 0; i < fltrgetallsounds.size(); i++) {
							ChildFolderSoundsModel mChildFolderSoundsModel = fltrgetallsounds.get(i);
							if (i == position) {
								if (mChildFolderSoundsModel.isPlaying()) {
									DownloadSaveFile(holder1.img_icon, holder1.mProgressBar, fileNameDownload,
											card.getSoundFileName(), card.getSoundID(), i, false);
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(true);
								} else {
									mChildFolderSoundsModel.setPlaying(true);
									mChildFolderSoundsModel.setLoading(false);
									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
									context.stopService(mIntent);
								}
							} else {
								mChildFolderSoundsModel.setPlaying(true);
								mChildFolderSoundsModel.setLoading(false);
							}
						}
						notifyDataSetChanged();
					} else {

						Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
						mIntent.putExtra("myaudiofile", file.getAbsolutePath());
						mIntent.putExtra("soundfile", card.getSoundFileName());
						mIntent.putExtra("soundTitle", card.getSoundTitle());
						mIntent.putExtra("uploaded", card.getUploadedby());
						mIntent.putExtra("soundid", card.getSoundID());
						mIntent.putExtra("tags", card.getFeatured());
						mIntent.putExtra("lyrics", card.getSoundLyrics());
						mIntent.putExtra("logoURL", card.getLogoURL());
						context.startActivity(mIntent);
						Intent velfieCreatedLog = new Intent(getActivity(), CreateVelfieStatusService.class);
						velfieCreatedLog.putExtra("SoundID", card.getSoundID());
						velfieCreatedLog.putExtra("type", "preview");
						velfieCreatedLog.putExtra("appType", "");
						getActivity().startService(velfieCreatedLog);
					}
				}

			});

			// The three share views pass this row's filtered-list position to shareByType, each
			// with its own channel constant.
			holder.viewShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					shareByType(SHARE_BY_MENU, position);
				}

			});

			holder.viewSoundOnWhatsup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareByType(SHARE_BY_WHATS_UP, position);
				}
			});

			// This view sends a ShareASound analytics event before the share starts.
			holder.viewSoundOnFB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<AnalyticsApp42Model> list;
					AnalyticsApp42Model model;

					list = new ArrayList<AnalyticsApp42Model>();
					model = new AnalyticsApp42Model();
					model.setKey("ShareASoundBy");
					model.setValue("FacebookMessenger");
					list.add(model);

					CommonUtils.analyticsApp42(list, "ShareASound", screenName, email, getActivity());

					shareByType(SHARE_BY_MENU_FB, position);
				}
			});

			// The popup receives the row's fields and filtered-list position. Which favourite item
			// it offers depends on the flag passed here.
			holder.img_options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					showPopupMenu(view, card.getSoundTitle(), card.getUploadedby(), card.getSoundID(), position,
							card.isIs_favorite_sound(), card.getFeatured());

				}
			});

			// Toggles the favourite flag: updates the database row keyed by sound id and featured
			// tag, updates the model, redraws, then starts AddFavService with the new "0" or "1".
			// If any step throws, the rest of that branch is skipped and the exception is printed.
			holder.imageFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
						if (!card.isIs_favorite_sound().equals("") && card.isIs_favorite_sound().equals("1")) {
							ContentValues mEntites = new ContentValues();
							mEntites.put("is_favorite_sound", "0");
							long id = mySoundDatabase.updateColumn(card.getSoundID(), card.getFeatured(), mEntites);
							if (Consts.IS_DEBUG) {

								Log.e(TAG, "Update Flag** : " + id);
							}
							fltrgetallsounds.get(position).setIs_favorite_sound("0");
							notifyDataSetChanged();
							Intent addFavService = new Intent(getActivity(), AddFavService.class);
							addFavService.putExtra("SoundId", card.getSoundID());
							addFavService.putExtra("isFav", "0");
							addFavService.putExtra("feature", card.getFeatured());
							getActivity().startService(addFavService);
						} else {
							ContentValues mEntites = new ContentValues();
							mEntites.put("is_favorite_sound", "1");
							long id = mySoundDatabase.updateColumn(card.getSoundID(), card.getFeatured(), mEntites);
							if (Consts.IS_DEBUG) {

								Log.e(TAG, "Update Flag** : " + id);
							}
							fltrgetallsounds.get(position).setIs_favorite_sound("1");
							notifyDataSetChanged();
							Intent addFavService = new Intent(getActivity(), AddFavService.class);
							addFavService.putExtra("SoundId", card.getSoundID());
							addFavService.putExtra("isFav", "1");
							addFavService.putExtra("feature", card.getFeatured());
							getActivity().startService(addFavService);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// The uploader text runs the same expand, play and editor logic as the detail tap
			// above.
			holder.tvuploadedby.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String fileName = card.getSoundFileName().substring(
							card.getSoundFileName().lastIndexOf('/') + 1,
							card.getSoundFileName().length());

					for (int i = 0; i < fltrgetallsounds.size(); i++) {
						ChildFolderSoundsModel mChildFolderSoundsModel = fltrgetallsounds
								.get(i);

						if (i == position) {

							if (!mChildFolderSoundsModel.isExpandView()) {

								holder1.llMainExpandView
										.setVisibility(View.VISIBLE);
								holder1.imgLineLeft.setVisibility(View.VISIBLE);
								mChildFolderSoundsModel.setExpandView(true);
								if (mChildFolderSoundsModel.isPlaying()) {
									File file = new File(
											Consts.SDCARD_DIR
													+ File.separator
													+ fileName);
									if (file != null && file.exists()) {
										mChildFolderSoundsModel
												.setPlaying(false);
										mChildFolderSoundsModel
												.setLoading(false);
									} else {
										DownloadSaveFile(holder1.img_icon,
												holder1.mProgressBar, fileName,
												card.getSoundFileName(),
												card.getSoundID(), i, true);
										mChildFolderSoundsModel
												.setPlaying(false);
										mChildFolderSoundsModel.setLoading(true);
									}
									holder1.llMainExpandView
											.setVisibility(View.VISIBLE);
									holder1.imgLineLeft
											.setVisibility(View.VISIBLE);
									mChildFolderSoundsModel.setExpandView(true);
								} else {
									mChildFolderSoundsModel.setPlaying(true);
									mChildFolderSoundsModel.setLoading(false);
									Intent mIntent = new Intent(getActivity(),
											BackgroundMusicPlayService.class);
									context.stopService(mIntent);
								}
								notifyDataSetChanged();
							} else {

								holder1.llMainExpandView.setVisibility(View.GONE);
								holder1.imgLineLeft.setVisibility(View.GONE);
								mChildFolderSoundsModel.setExpandView(false);
								
								  File file = new File(Consts.SDCARD_DIR +
								  File.separator + fileName); if (file.exists()) {
								  Intent mIntent = new Intent(getActivity(),
								  CreateWelnerioActivity.class);
								  mIntent.putExtra("myaudiofile",
								  file.getAbsolutePath());
								  mIntent.putExtra("soundfile",
								  card.getSoundFileName());
								  mIntent.putExtra("soundTitle",
								  card.getSoundTitle());
								  mIntent.putExtra("uploaded",
								  card.getUploadedby());
								  mIntent.putExtra("soundid", card.getSoundID());
								  mIntent.putExtra("tags", card.getFeatured());
								  mIntent.putExtra("lyrics",
								  card.getSoundLyrics());
								  mIntent.putExtra("logoURL",
								  card.getLogoURL());
								  context.startActivity(mIntent);
								 
								  Intent velfieCreatedLog = new Intent(getActivity(),
								  CreateVelfieStatusService.class);
								  velfieCreatedLog.putExtra("SoundID",
										  card.getSoundID());
								  velfieCreatedLog.putExtra("type", "preview");
								  velfieCreatedLog.putExtra("appType", "");
								  getActivity().startService(velfieCreatedLog);
								 
								  }
							}
						} else {

							mChildFolderSoundsModel.setExpandView(false);
							holder1.imgLineLeft.setVisibility(View.GONE);
							holder1.llMainExpandView.setVisibility(View.GONE);

						}
					}
					notifyDataSetChanged();
				}

			});
			return convertView;
		}

		/**
		 * Views found once per inflated row and kept in that row's tag.
		 */
		private class ChildHolder {
			TextView tvsoundtitle;
			TextView tvuploadedby;
			LinearLayout myPlaySoundLayout, llMainExpandView, llSoundDetail, viewCreateVelfie, viewShare,
					viewSoundOnWhatsup, viewSoundOnFB, viewFavorites, viewReport;
			ImageView img_icon, img_options, imgCreateVelfie, imageFavorite;
			ProgressBar mProgressBar;
			private View imgLineLeft;
		}

		/**
		 * Colours the first match of search in s. The title is NFD-normalised, stripped of
		 * combining marks and lower-cased before matching, so "cafe" finds "Café": "café"
		 * decomposes to "cafe" plus an accent mark, the mark is dropped, the match starts at 0 and
		 * the span covers 0 to 4 of the original. Both span ends are clamped to the length of s.
		 */
		public CharSequence highlight(String s) {
			CharSequence sequence = s;
			CommonUtils.showLog("highlight: " + search + " : " + s);
			String normalizedText = Normalizer.normalize(s, Normalizer.Form.NFD)
					.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
			int start = normalizedText.indexOf(search.toLowerCase());
			if (start >= 0) {
				Spannable highlighted = new SpannableString(s);
				int spanStart = Math.min(start, s.length());
				int spanEnd = Math.min(start + search.length(), s.length());
				highlighted.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search)), spanStart,
						spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = normalizedText.indexOf(search, spanEnd);
				sequence = highlighted;
			}
			return sequence;
		}
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
	 * example, 11 dp at density 1.5 gives 16.5 + 0.5 = 17.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Playback was stopped in onPause, so every row is reset to idle on return. The list is read
	 * from the database again only when the is_new_data_downloaded flag is set, and handed to a new
	 * adapter; the flag is cleared afterwards.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// activateApp here pairs with deactivateApp in onPause.
		AppEventsLogger.activateApp(getActivity());
		// The title view is a static field on WelnerioMainActivity and is set only when that
		// activity has created it.
		if (WelnerioMainActivity.tvActionbarTitle != null) {
			WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_section1));
		}

		if (Preferences.getPreference_boolean(getActivity(), "is_new_data_downloaded")) {
			MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
			arraygetallsounds = mySoundDatabase.getAllParentChildDataWithFeatured(getArguments().getString(
					"folder_name"));
			mAdapter = new CardListArrayAdapter(getActivity(), R.layout.view_share_sound_expand, arraygetallsounds);
			myallsoundsListView.setAdapter(mAdapter);
			Preferences.setPreference(context, "is_new_data_downloaded", false);
		}

		if (arraygetallsounds != null && arraygetallsounds.size() > 0) {

			for (int i = 0; i < arraygetallsounds.size(); i++) {
				ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
				childFolderSoundsModel.setPlaying(true);
				childFolderSoundsModel.setLoading(false);
			}

			mAdapter.notifyDataSetChanged();
		}

		// start service for analytics
		Intent intentAnalytics = new Intent(getActivity(), VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Sound Listing");
		getActivity().startService(intentAnalytics);

	}

	/**
	 * Posts the user id and the stored referer key as request 12. The result reaches
	 * onTaskCompleted, which marks the referral as sent. Offline, only a toast is shown, and the
	 * next onCreateView tries again.
	 */
	private void getRefferAPICalling() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {

			getRefferAPI = new CommonAsyncTask(getActivity(), this, "key", 12);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("child_id", Preferences.getPreference(context, "user_id"));
			mParams.put("app_transaction_id", Preferences.getPreference(context, "welnerio_referer_key"));
			getRefferAPI.execute("http://api.soundapp.example/rest/v9/api/app_share/", mParams, "POST");
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request 12 sets is_first_time_reffer to true, whatever the response holds. Request 19 parses
	 * the response only for logging and dismisses the progress dialog. Other ids do nothing except
	 * the final dismiss, which runs for every call.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {
		try {
			switch (Request_id) {
			case 12:

				try {
					Preferences.setPreference(getActivity(), "is_first_time_reffer", true);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 19:
				try {
					JSONObject mainResponse = new JSONObject(result);
					if (Consts.IS_DEBUG) {
						Log.e("create result", result);
					}
				} catch (Exception e) {
					e.printStackTrace();

				} finally {

					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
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
	 * Sends the URI through the Messenger SDK with a fixed metadata string. When the host was
	 * opened with ACTION_PICK, the share completes that pick; otherwise a new share starts with
	 * REQUEST_CODE_SHARE_TO_MESSENGER.
	 */
	private void onMessengerButtonClicked(Uri uri) {
		Log.e("uri",""+uri);
		ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(uri, "video/mp4")
				.setMetaData("{ \"image\" : \"tree\" }").build();
		
		if (mPicking) {
			MessengerUtils.finishShareToMessenger(getActivity(), shareToMessengerParams);
		} else {
			MessengerUtils.shareToMessenger(getActivity(), REQUEST_CODE_SHARE_TO_MESSENGER,
					shareToMessengerParams);
		}
	}

	/**
	 * Stops BackgroundMusicPlayService whenever the fragment pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(getActivity());
		Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
		mIntent.putExtra("isPlaying", false);
		context.stopService(mIntent);
	}

	/**
	 * On every ACTION_SONG broadcast, resets all rows to idle and redraws. It walks
	 * arraygetallsounds, which holds the same objects as the filtered list.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				for (int i = 0; i < arraygetallsounds.size(); i++) {
					ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
					childFolderSoundsModel.setPlaying(true);
					childFolderSoundsModel.setLoading(false);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Unregisters the receiver and sets it to null, so the next play tap registers a new one. An
	 * exception from unregistering is printed.
	 */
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
	 * Plays fileName from Consts.SDCARD_DIR when it is stored. Otherwise it downloads fileUrl with
	 * DownloadFileFromURL, which plays the file when done. A running service is stopped and then
	 * started again with the new soundfile extra. Offline, a toast is shown and all rows return to
	 * idle. position is the filtered-list position that DownloadFileFromURL uses to find the row.
	 */
	public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar, String fileName, String fileUrl,
			String soundID, int position, boolean isFromSound) {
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
				if (CommonUtils.isNetworkAvailable(getActivity())) {
					DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(fileUrl, fileName, mProgressBar,
							mView, soundID, false, position, isFromSound);
					downloadFileFromURL.execute();
				} else {
					new ToastUtils(getActivity()).showToast(getResources().getString(R.string.internet_alert));

					for (int i = 0; i < arraygetallsounds.size(); i++) {
						ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
						childFolderSoundsModel.setPlaying(true);
						childFolderSoundsModel.setLoading(false);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one sound into Consts.SDCARD_DIR and, on success, starts playback unless
	 * isFavorite is set, then marks the row at Position as playing. The progress bar is shown
	 * before the work and hidden after it, whatever the result.
	 */
	private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {
		private String DownloadUrl, fileName;
		private ProgressBar progressBar;
		private ImageView ivPlayPause;
		private String soundID;
		/**
		 * DownloadSaveFile always passes false, so a successful download started there always
		 * starts playback.
		 */
		private boolean isFavorite;
		private int Position;
		private File file = null;
		/**
		 * True for the detail and uploader taps; onPostExecute then changes no row's expansion.
		 */
		private boolean isFromSound = false;

		public DownloadFileFromURL(String DownloadUrl, String fileName, ProgressBar progressBar, ImageView ivPlayPause,
				String soundID, boolean isFavorite, int Position, boolean isFromSound) {
			this.progressBar = progressBar;
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
			this.ivPlayPause = ivPlayPause;
			this.soundID = soundID;
			this.isFavorite = isFavorite;
			this.Position = Position;
			this.isFromSound = isFromSound;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * A file already present counts as success without any request. Spaces in the URL become
		 * %20 before the GET, and the whole body is read into memory and written at once. Any
		 * status other than 200, or any exception, returns false.
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {

			// mkdir is tried first; mkdirs then also creates any missing parent folders.
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists()) {
				Consts.SDCARD_DIR.mkdirs();
			}

			file = new File(Consts.SDCARD_DIR, fileName);

			if (!file.exists()) {
				try {
					HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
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

					// Rows are matched by identity with the adapter's item at Position, because
					// Position counts in the filtered list while this loop walks the full one. For
					// example, if the filter shows B and C, Position 1 is C, so C (index 2 in the
					// full list) is set to pause.
					for (int i = 0; i < arraygetallsounds.size(); i++) {
						ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(i);
						if (mChildFolderSoundsModel == mAdapter.getItem(Position)) {
							mChildFolderSoundsModel.setPlaying(false);
							mChildFolderSoundsModel.setLoading(false);
							if (!isFromSound) {
								mChildFolderSoundsModel.setExpandView(true);
							}
						} else {
							if (!isFromSound) {
								mChildFolderSoundsModel.setExpandView(false);
							}
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scans every running service, with a limit of Integer.MAX_VALUE, and compares each class name
	 * with serviceClass.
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
	 * Last filter text, written by performFiltering and read by highlight on every bind. It is ""
	 * before any search.
	 */
	String search = "";
	private String screenName = "SoundList";
	/**
	 * Read from preferences on each play tap. Analytics calls made before the first play tap pass
	 * "".
	 */
	private String email = "";

	/**
	 * Opens the compose activity named by setClassName with a fixed recipient, subject and body.
	 * If that activity is not installed, the exception is caught and nothing happens.
	 */
	public void sendGmail(String subject, String text) {
		Intent gmailIntent = new Intent();
		gmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

		gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "report@soundapp.example" });
		gmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		gmailIntent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			getActivity().startActivity(gmailIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Builds the row's overflow menu from the inflated items plus the Favorite or Unfavorite item
	 * that SetMenu adds. Share items go to shareByType. Favourite items update the database, the
	 * model and AddFavService in the same way as the heart icon. Create expands this row only, and
	 * report opens a prefilled mail. favouriteposition counts in the filtered list.
	 */
	private void showPopupMenu(View view, final String songName, final String uploaderName, final String soundID,
			final int favouriteposition, final String isfavourite, final String mFeatureTag) {
		String tag = (String) view.getTag();
		popup = new PopupMenu(getActivity(), view);
		popup.getMenuInflater().inflate(R.menu.popup_all_sound_favorite, popup.getMenu());
		SetMenu(isfavourite);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.menu_share:
					shareByType(SHARE_BY_MENU, favouriteposition);
					break;
				case R.id.menu_share_whatup:
					shareByType(SHARE_BY_WHATS_UP, favouriteposition);
					break;
				case R.id.menu_share_fb:
					shareByType(SHARE_BY_MENU_FB, favouriteposition);
					break;
				// Uses the fragment's mySoundDatabase, whereas the heart icon creates a new
				// instance.
				case FAVORITE:
					try {
						ContentValues mEntites = new ContentValues();
						mEntites.put("is_favorite_sound", "1");
						long id = mySoundDatabase.updateColumn(soundID, mFeatureTag, mEntites);
						mAdapter.getItem(favouriteposition).setIs_favorite_sound("1");
						mAdapter.notifyDataSetChanged();
						Intent addFavService = new Intent(getActivity(), AddFavService.class);
						addFavService.putExtra("SoundId", soundID);
						addFavService.putExtra("isFav", "1");
						addFavService.putExtra("feature", mFeatureTag);
						getActivity().startService(addFavService);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case UNFAVORITE:
					try {
						ContentValues mEntites = new ContentValues();
						mEntites.put("is_favorite_sound", "0");
						long id = mySoundDatabase.updateColumn(soundID, mFeatureTag, mEntites);
						mAdapter.getItem(favouriteposition).setIs_favorite_sound("0");
						mAdapter.notifyDataSetChanged();
						Intent addFavService = new Intent(getActivity(), AddFavService.class);
						addFavService.putExtra("SoundId", soundID);
						addFavService.putExtra("isFav", "0");
						addFavService.putExtra("feature", mFeatureTag);
						getActivity().startService(addFavService);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Both branches set the row expanded, so this item always expands the chosen row
				// and collapses all others, without starting playback.
				case R.id.menu_create_velfie:

					for (int i = 0; i < arraygetallsounds.size(); i++) {
						ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(i);
						if (mChildFolderSoundsModel == mAdapter.getItem(favouriteposition)) {

							if (!mChildFolderSoundsModel.isExpandView()) {
								mChildFolderSoundsModel.setExpandView(true);

							} else {

								mChildFolderSoundsModel.setExpandView(true);

							}
						} else {

							mChildFolderSoundsModel.setExpandView(false);

						}
					}
					mAdapter.notifyDataSetChanged();
					break;

				case R.id.menu_report:
					String mailContent = "Sound: " + songName + "\n" + "Uploader:" + uploaderName + "\n" + "Reason: ";
					sendGmail("Report", mailContent);
					break;
				}
				return false;
			}
		});
		popup.show();
	}

	/**
	 * Must run after the menu has been inflated into popup. "1" adds Unfavorite and any other
	 * value adds Favorite. Report is removed and then added back, so it is added after the
	 * favourite item.
	 */
	private void SetMenu(String isfavourite) {
		if (!isfavourite.equals("") && isfavourite.equals("1")) {
			popup.getMenu().removeItem(R.id.menu_report);
			popup.getMenu().add(0, UNFAVORITE, 0, "Unfavorite");
			popup.getMenu().add(0, R.id.menu_report, 0, "Report");
		} else {
			popup.getMenu().removeItem(R.id.menu_report);
			popup.getMenu().add(0, FAVORITE, 0, "Favorite");
			popup.getMenu().add(0, R.id.menu_report, 0, "Report");
		}
	}

	/**
	 * Applies the daily share limit, then shares this row's sound. A stored file is copied to
	 * Consts.SDCARD_DIR_COPY_SOUND at once under a progress dialog; a missing file is first
	 * downloaded by DownloadAndCopyFileFromURL. Over the limit, only a toast is shown.
	 */
	public void shareByType(String shareType, int favouriteposition) {
		boolean isDownloadSound = false;
		// shares are limited per 24 hours; the counter restarts once that window has passed
		if (Preferences.getPreference_long(getActivity(), "current_time") != 0) {

			String oldDate = CommonUtils.MillisecondsToDate(Preferences.getPreference_long(getActivity(),
					"current_time"));
			String currentDate = CommonUtils.MillisecondsToDate(System.currentTimeMillis()); // getting
																							// current
																							// system
																							// time
			long hours = CommonUtils.CalculateTimeDifferenceInTermsofHours(oldDate, currentDate);

			// Within the window, a share passes while total_sound_limit is below
			// share_sound_limit, and it raises the counter by one. The share that opens a window
			// leaves the counter at 0, so with a limit of 3 it is followed by three more passing
			// shares before one is refused.
			if (hours < 24) {
				if (Preferences.getPreference_int(getActivity(), "total_sound_limit") < Preferences
						.getPreference_int(getActivity(), "share_sound_limit")) {
					Preferences.setPreference_int(getActivity(), "total_sound_limit",
							Preferences.getPreference_int(getActivity(), "total_sound_limit") + 1);
					isDownloadSound = true;

				} else {
					isDownloadSound = false;

				}
			} else {
				// After 24 hours or more, the counter is set to 0, the window restarts at the
				// current time and the share is allowed.
				Preferences.setPreference_int(getActivity(), "total_sound_limit", 0);
				isDownloadSound = true;
				Preferences.setPreference_long(getActivity(), "current_time", System.currentTimeMillis());

			}

		} else {
			// A stored time of 0 means no window has started yet, so this share opens one, in the
			// same way as an expired window.
			Preferences.setPreference_int(getActivity(), "total_sound_limit", 0);
			isDownloadSound = true;
			Preferences.setPreference_long(getActivity(), "current_time", System.currentTimeMillis());
		}

		if (isDownloadSound) {

			if (arraygetallsounds != null) {
				// The row comes from the adapter, so favouriteposition is read in the filtered
				// list.
				ChildFolderSoundsModel mChildFolderSoundsModel = mAdapter.getItem(favouriteposition);
				String soundURl = mChildFolderSoundsModel.getSoundFileName();

				if (soundURl != null && soundURl.length() > 0) {
					String fileName = soundURl.substring(soundURl.lastIndexOf('/') + 1, soundURl.length());
					Consts.SDCARD_DIR_COPY_SOUND.mkdir();
					if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
						Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
					}

					File sourceFile = new File(Consts.SDCARD_DIR + File.separator + fileName);
					// The copy keeps the source's file name inside the copy folder.
					destFile = new File(Consts.SDCARD_DIR_COPY_SOUND + File.separator + fileName);

					// A stored file is copied on the calling thread while the dialog is shown.
					if (sourceFile.exists()) {
						try {
							dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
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
						// Offline with no stored file, only a toast is shown.
						if (CommonUtils.isNetworkAvailable(getActivity())) {
							DownloadAndCopyFileFromURL downloadAndCopyFileFromURL = new DownloadAndCopyFileFromURL(
									soundURl, fileName, shareType);
							downloadAndCopyFileFromURL.execute();
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		} else {
			Toast.makeText(getActivity(), "Today download limit is over.", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Performs the same download as DownloadFileFromURL but starts no playback. On success,
	 * copySoundFile copies and shares the file; on failure, the dialog is dismissed. The dialog is
	 * created in onPreExecute and stored in the shared dialog field, which copySoundFile
	 * dismisses.
	 */
	private class DownloadAndCopyFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {

		private File file = null;
		private boolean isDownloadStatus = false;
		private String DownloadUrl, fileName, shareType;

		public DownloadAndCopyFileFromURL(String DownloadUrl, String fileName, String shareType) {
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
			this.shareType = shareType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

		}

		/**
		 * A file already present counts as success with no request. Only a status of 200 writes
		 * the body.
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists()) {
				Consts.SDCARD_DIR.mkdirs();
			}

			file = new File(Consts.SDCARD_DIR, fileName);
			if (!file.exists()) {
				try {
					HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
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

			Consts.SDCARD_DIR_COPY_SOUND.mkdir();
			if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
				Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
			}

			try {
				// Only a downloaded sound is copied and shared.
				File sourceFile = new File(Consts.SDCARD_DIR, fileName);
				destFile = new File(Consts.SDCARD_DIR_COPY_SOUND, fileName);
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
	 * Copies sourceFile to destFile in 1024-byte chunks, then dismisses the dialog. When the copy
	 * finished, it shares a file URI of the copy. A missing source or a write error is logged only
	 * when Consts.IS_DEBUG is set, and no share follows.
	 */
	private void copySoundFile(final File destFile, final File sourceFile, final Dialog dialog, final String shareType)
			throws IOException {
		boolean copied = false;
		try {
			if (Consts.IS_DEBUG) {
				Log.i("", "Coping file: " + sourceFile.toString() + " to: " + destFile.toString());
			}

			final InputStream inStream = new FileInputStream(sourceFile);
			final OutputStream outStream = new FileOutputStream(destFile);

			final byte[] buffer = new byte[1024];

			int length;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			inStream.close();
			outStream.close();
			copied = true;
		} catch (final FileNotFoundException e) {
			if (Consts.IS_DEBUG) {
				Log.e("", e.getMessage());
			}
		} catch (final IOException e) {
			if (Consts.IS_DEBUG) {
				Log.e("", e.getMessage());
			}
		} finally {
			// the share is started only when the copy succeeded
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (destFile != null && copied) {
				// The URI is built from the copy's absolute path, so the receiving app gets a file
				// URI of the copy, not of the stored original.
				Uri soundUri = Uri.fromFile(new File(destFile.getAbsoluteFile().toString()));
				shareSound(soundUri, shareType);
			}
		}
	}

	/**
	 * Dispatches on shareType, ignoring case. The generic channel opens a chooser, the second
	 * sends straight to PK_WHATSAPP, and the third goes through onMessengerButtonClicked; each
	 * sends a ShareASound analytics event with its channel name. An unknown type does nothing, and
	 * any exception is printed.
	 */
	public void shareSound(Uri soundUri, String shareType) {
		try {

			if (shareType.equalsIgnoreCase(SHARE_BY_MENU)) {
				ArrayList<AnalyticsApp42Model> list;
				AnalyticsApp42Model model;
				list = new ArrayList<AnalyticsApp42Model>();
				model = new AnalyticsApp42Model();
				model.setKey("ShareASoundBy");
				model.setValue("Other");
				list.add(model);
				CommonUtils.analyticsApp42(list, "ShareASound", screenName, email, getActivity());

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.setType("audio/*");

				sharingIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			} else if (shareType.equalsIgnoreCase(SHARE_BY_WHATS_UP)) {
				// If the package is missing, a toast is shown instead of sharing; the same check
				// guards the Messenger branch.
				if (CheckApp(getActivity(), PK_WHATSAPP)) {

					ArrayList<AnalyticsApp42Model> list;
					AnalyticsApp42Model model;
					list = new ArrayList<AnalyticsApp42Model>();
					model = new AnalyticsApp42Model();
					model.setKey("ShareASoundBy");
					model.setValue("WhatsApp");
					list.add(model);
					CommonUtils.analyticsApp42(list, "ShareASound", screenName, email, getActivity());
					Intent whatsappIntent = new Intent();
					whatsappIntent.setAction(Intent.ACTION_SEND);
					whatsappIntent.setType("text/plain");
					whatsappIntent.setType("audio/*");
					whatsappIntent.setPackage(PK_WHATSAPP);
					whatsappIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
					startActivity(whatsappIntent);
				} else {
					Toast.makeText(getActivity(), "Please install Whatsapp messenger", Toast.LENGTH_SHORT).show();

				}

			} else if (shareType.equalsIgnoreCase(SHARE_BY_MENU_FB)) {
				if (CheckApp(getActivity(), PK_FB_MESSENGER)) {

					onMessengerButtonClicked(soundUri);

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					ArrayList<AnalyticsApp42Model> list;
					AnalyticsApp42Model model;

					list = new ArrayList<AnalyticsApp42Model>();
					model = new AnalyticsApp42Model();
					model.setKey("ShareASoundBy");
					model.setValue("FacebookMessenger");
					list.add(model);

					CommonUtils.analyticsApp42(list, "ShareASound", screenName, email, getActivity());

				} else {
					Toast.makeText(getActivity(), "Please install Facebook messenger", Toast.LENGTH_SHORT).show();

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A package counts as installed when getPackageInfo returns, and as absent when it throws
	 * NameNotFoundException.
	 */
	public boolean CheckApp(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean installed;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Posts a preview record for soundId as request 19 while a progress dialog, dismissed by
	 * onTaskCompleted, is shown. Offline, only a toast is shown.
	 */
	private void velfiecreated(final String soundId) {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			velfieCreatedTask = new CommonAsyncTask(getActivity(), this, "key", 19);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("user_id", Preferences.getPreference(getActivity(), "user_id"));
			mParams.put("soundRelationId", soundId);
			mParams.put("Type", "preview");
			mParams.put("App_type", "");
			// Location is the stored latitude and longitude joined by ";", for example
			// "12.5;77.1".
			mParams.put(
					"Location",
					Preferences.getPreference(getActivity(), "current_latitude") + ";"
							+ Preferences.getPreference(getActivity(), "current_longitude"));
			velfieCreatedTask.execute("http://api.soundapp.example/rest/v9/api/addVideo/", mParams, "POST");
		} else {
			Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Starts GetYoutubeURLAsync for the folder with the current activity as context.
	 */
	public void getAdsVideoDialog(Context mContext, String strFolderName) {

		GetYoutubeURLAsync youtubeURLAsync = new GetYoutubeURLAsync(getActivity(), strFolderName);
		youtubeURLAsync.execute();

	}

	/**
	 * Asks the API for the folder's promo video in the background, then, on the UI thread, shows a
	 * non-cancelable dialog that plays it. The URL reaches onPostExecute through the fragment's
	 * VideoURL field.
	 */
	@SuppressWarnings("deprecation")
	private class GetYoutubeURLAsync extends AsyncTask<Void, Void, Void> {
		private Dialog mAdsDialog;
		private String strFolderName;
		private String strResult;
		private Context context;

		public GetYoutubeURLAsync(Context context, String strFolderName) {
			this.context = context;
			this.strFolderName = strFolderName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				RestClient mRestClient = new RestClient("http://api.soundapp.example/rest/v9/api/video_url/");
				mRestClient.addParam("user_id",
						Preferences.getPreference(getActivity(), "user_id"));
				mRestClient.addParam("folder_name", strFolderName);
				strResult = mRestClient.execute(RestClient.RequestMethod.POST);

				if (!strResult.equals("") || !strResult.equals(null)) {
					JSONObject mainJsonObj = new JSONObject(strResult);
					// VideoURL changes only when code is "200". If is_video is "Y", in any case,
					// it stores folder_url_video; any other value clears it.
					if (mainJsonObj.getString("code").equals("200")) {

						JSONObject mainVideoDetail = mainJsonObj.getJSONObject("video_details");
						if (mainVideoDetail != null) {
							if (mainVideoDetail.getString("is_video").equalsIgnoreCase("Y")) {

								VideoURL = mainVideoDetail.getString("folder_url_video");

							} else {

								VideoURL = "";
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * An empty VideoURL shows no dialog.
		 */
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				if (VideoURL != null && VideoURL.length() > 0 && !VideoURL.equals("")) {

					mAdsDialog = new Dialog(context, R.style.TransparentDialog);
					mAdsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					WindowManager.LayoutParams params = mAdsDialog.getWindow().getAttributes();
					// dimAmount 0 leaves the screen behind the dialog undimmed.
					params.dimAmount = 0;
					mAdsDialog.getWindow().setAttributes(params);
					mAdsDialog.setContentView(R.layout.ads_player);
					// Because the dialog is not cancelable, back does not close it; only the close
					// icon or the end of the video does.
					mAdsDialog.setCancelable(false);
					mAdsDialog.show();

					ivCloseButton = (ImageView) mAdsDialog.findViewById(R.id.iv_display_close);
					tvAdsTitle = (TextView) mAdsDialog.findViewById(R.id.tv_video_title);
					tvAdsTitle.setText(strFolderName);

					videoview = (VideoView) mAdsDialog.findViewById(R.id.youtubeplayerview);
					progressBar = (ProgressWheel) mAdsDialog.findViewById(R.id.progressBar_promo_video);
					progressBar.setVisibility(View.VISIBLE);
					Uri video = Uri.parse(VideoURL);

					videoview.setVideoURI(video);
					videoview.setZOrderOnTop(true);
					videoview.requestFocus();
					// The progress wheel stays visible until the video is prepared, then playback
					// starts.
					videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							progressBar.setVisibility(View.GONE);
							videoview.start();
						}
					});

					videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (mAdsDialog != null && mAdsDialog.isShowing()) {
								mAdsDialog.dismiss();
							}
						}
					});
					// The preference is set each time a promo dialog is shown.
					Preferences.setPreference(getActivity(), "isFirstTimePromoYoutubeVideo", true);
					ivCloseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mAdsDialog != null && mAdsDialog.isShowing()) {
								mAdsDialog.dismiss();
							}
						}
					});

				} else {
					if (mAdsDialog != null && mAdsDialog.isShowing()) {
						mAdsDialog.dismiss();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
