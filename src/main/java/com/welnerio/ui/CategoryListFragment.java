/*
 * Shows the category list: parent folder rows from MySoundDatabase fill a ParallaxListView whose
 * parallax header holds grid/list icons and a banner image, and tapping a row opens
 * AllSoundListMainActivity for that folder. onCreateView builds the header, sets up the banner
 * image loader before setBannerImage uses it, then calls getData(1) to attach header, adapter and
 * listeners. It may also show a promo video dialog and send a referral POST, each guarded by a
 * preference flag that the flow sets so it is not repeated. Pull-to-refresh starts a background
 * service with the stored language names, and touching the grid icon asks mListener to switch to
 * the grid fragment.
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.GroupFolderSoundsModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ProgressWheel;
import com.welnerio.youtube.Youtube_Url;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This fragment sets the basic header layout and sets the parent data to the ParallaxListView
 */
public class CategoryListFragment extends Fragment implements CommonAsyncTask.onAsynctaskCompletedListener<String>, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {

	/**
	 * Holds the parallax header at position 0, so every row position reported by the list is one
	 * more than its index in arraygetallsounds.
	 */
	private ParallaxListView listview;
	private ImageView ivGrid, ivList;
	private VideoView videoview;
	public SwipeRefreshLayout swipeContainer;
	/**
	 * Set by GetYoutubeURLAsync on its worker thread; while it stays empty, onPostExecute
	 * dismisses the promo dialog instead of playing.
	 */
	private String VideoURL = "";
	MySoundDatabase mySoundDatabase;
	/**
	 * getData replaces this list with a fresh database result; each adapter keeps the list it was
	 * given, while the click handlers read this field when a tap happens.
	 */
	public ArrayList<GroupFolderSoundsModel> arraygetallsounds = new ArrayList<GroupFolderSoundsModel>();
	CardArrayAdapter mAdapter;
	LinearLayout myMainView;
	private ProgressWheel progressBar;
	private ImageView ivCloseButton, iv_banner;
	private CommonAsyncTask getRefferAPI;
	/**
	 * Created in initHeaderImageLoader; setBannerImage relies on it whenever a banner_image
	 * preference is stored.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader mImageLoaderMainBanner;
	private DisplayImageOptions optionsMainBanner;
	
	public static final String TAG = CategoryListFragment.class.getSimpleName();

	/**
	 * May stay null; onTouch checks before calling it.
	 */
	public GridListSelectionListener mListener;

	/**
	 * Inflated in onCreateView but attached to the list only when getData runs with loadcount 1.
	 */
	View headerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_category_listview,
				container, false);

		listview = (ParallaxListView) rootView.findViewById(R.id.listView);
		listview.setDivider(null);
		listview.setDividerHeight(10);
		// Empties the list kept from any earlier view of this fragment, which an older adapter may
		// still reference.
		arraygetallsounds.clear();
		myMainView = (LinearLayout) rootView.findViewById(R.id.myMainView);

		// Inflated without a parent because ParallaxListView takes it later through
		// addParallaxedHeaderView.
		headerView = inflater.inflate(R.layout.header_paralax_list_grid, null,
				false);

		ivList = (ImageView) headerView.findViewById(R.id.iv_list);
		ivGrid = (ImageView) headerView.findViewById(R.id.iv_grid);
		iv_banner = (ImageView) headerView.findViewById(R.id.iv_banner);
		
		// This fragment is the list mode, so the list icon gets the selected drawable and the grid
		// icon the plain one.
		ivGrid.setImageResource(R.drawable.gridview);
		ivList.setImageResource(R.drawable.listviewselect);

		ivList.setOnTouchListener(this);
		ivGrid.setOnTouchListener(this);
		
		
		// Must run before setBannerImage, which displays through the loader created here.
		initHeaderImageLoader();
		
		setBannerImage();

		swipeContainer = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeContainer.setColorSchemeColors(
				getResources().getColor(R.color.new_orange),
				getResources().getColor(R.color.new_orange));

		// Load count 1 is the first load: it attaches the header and the item click listener.
		getData(1);

		// The dialog appears only when the flag is false and a video id is stored;
		// getPromoVideoDialog sets the flag, so later views skip it.
		if (!Preferences.getPreference_boolean(getActivity(),
				"isFirstTimePromoYoutubeVideo")
				&& !Preferences.getPreference(getActivity(),
						"youtube_video_id").equals("")) {
			getPromoVideoDialog(getActivity());
		}
		// Sent only while a referer key is stored and is_first_time_reffer is false;
		// onTaskCompleted sets that flag once the request with id 12 completes.
		if (!Preferences.getPreference(getActivity(),("welnerio_referer_key")).equals("")) {
			if(!Preferences.getPreference_boolean(getActivity(), "is_first_time_reffer"))
				getRefferAPICalling();
		}

		iv_banner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty banner_url makes the tap do nothing; otherwise the URL goes to whatever
				// activity handles ACTION_VIEW.
				if(!Preferences.getPreference(getActivity(), "banner_url").equals("")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Preferences.getPreference(getActivity(), "banner_url")));
					startActivity(browserIntent);
				}	
			}
		});
		
		return rootView;
	}

	/**
	 * set home fragment click listener
	 * 
	 * @param mListener
	 */
	public void setGridListener(GridListSelectionListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * With no stored banner_image the bundled default is shown; otherwise the loader shows
	 * banner_default while loading, on an empty URI or on failure, as set in optionsMainBanner.
	 */
	public void setBannerImage() {
		if(!Preferences.getPreference(getActivity(), "banner_image").equals("")) {
			mImageLoaderMainBanner.displayImage(Preferences.getPreference(getActivity(), "banner_image"), iv_banner, optionsMainBanner, new SimpleImageLoadingListener ()  {
				
				 @Override
				 public void onLoadingComplete(String imageUri, View view,
						 Bitmap loadedImage) {
				 
				 }
			 });	
		}
		else {
			iv_banner.setImageResource(R.drawable.banner_default);
		}
	}

	/**
	 * Reads all parent rows from the database and binds them; an empty result adds a centred "NO
	 * DATA FOUND" text to myMainView instead, one more per call. Any exception is printed and the
	 * list keeps its previous adapter.
	 */
	public void getData(int loadcount) {
		try {
			mySoundDatabase = new MySoundDatabase(getActivity());
			arraygetallsounds = mySoundDatabase.getAllParentChildData();

			if (arraygetallsounds != null && !(arraygetallsounds.size() > 0)) {

				TextView tv = new TextView(getActivity());
				tv.setText("NO DATA FOUND ..!");
				tv.setTextSize(20);
				tv.setTextColor(getActivity().getResources().getColor(
						R.color.velfeedarkblue));

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				tv.setGravity(Gravity.CENTER);
				tv.setLayoutParams(params);
				myMainView.addView(tv, params);

			} else {
				// Only load 1 adds the header, so later loads reuse the one already attached and
				// also pass the tapped position to the next activity.
				if (loadcount == 1) {

					mAdapter = new CardArrayAdapter(getActivity(),
							arraygetallsounds);
					listview.addParallaxedHeaderView(headerView);
					listview.setAdapter(mAdapter);

					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Subtracting one skips the header: tapping the first row gives
							// position 1 and index 0, while a tap on the header gives -1 and
							// indexExists stops it.
							if (indexExists(arraygetallsounds, position - 1)) {
								String name = arraygetallsounds.get(
										position - 1).getFeatured();
								startActivity(new Intent(getActivity(),
										AllSoundListMainActivity.class)
										.putExtra("folder_name", name)
										.putExtra(
												"banner_url",
												arraygetallsounds
														.get(position - 1)
														.getBannerImage()));
							}
						}
					});

					swipeContainer.setOnRefreshListener(this);
				} else {
					mAdapter = new CardArrayAdapter(getActivity(),
							arraygetallsounds);
					listview.setAdapter(mAdapter);

					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							if (indexExists(arraygetallsounds, position - 1)) {
								String name = arraygetallsounds.get(
										position - 1).getFeatured();
								startActivity(new Intent(getActivity(),
										AllSoundListMainActivity.class)
										.putExtra("folder_name", name)
										.putExtra("position", position)
										.putExtra(
												"banner_url",
												arraygetallsounds
														.get(position - 1)
														.getBannerImage()));
							}

						}
					});

					swipeContainer.setOnRefreshListener(this);
					// Tells the freshly set adapter to redraw the rows it was just given.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * False for a null list or any index outside 0 to size - 1; with 3 items, index 3 and index -1
	 * both give false.
	 */
	public boolean indexExists(ArrayList<GroupFolderSoundsModel> list, int index) {
		if (list != null)
			return index >= 0 && index < list.size();
		else
			return false;
	}

	/**
	 * Binds each GroupFolderSoundsModel to a category row with icon, title and creator. getItem
	 * returns null and getItemId returns 0, so click handling reads the fragment's list by
	 * position instead.
	 */
	public class CardArrayAdapter extends BaseAdapter {
		Context context;
		ArrayList<GroupFolderSoundsModel> listarray;
		LayoutInflater inflater;

		public CardArrayAdapter(Context context,
				ArrayList<GroupFolderSoundsModel> arraygetallsounds) {
			this.context = context;
			listarray = arraygetallsounds;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listarray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			CardGridViewHolder viewHolder;

			// A new row is inflated and its views cached in a holder stored as the tag; a recycled
			// row reuses that holder and only has its contents rebound below.
			if (row == null) {

				row = inflater.inflate(R.layout.row_allsounds_category_list,
						null, false);

				viewHolder = new CardGridViewHolder();

				viewHolder.myPlaySoundLayout = (LinearLayout) row
						.findViewById(R.id.myPlaySoundLayout);

				viewHolder.img_icon = (ImageView) row
						.findViewById(R.id.img_icon);

				viewHolder.tvsoundtitle = (TextView) row
						.findViewById(R.id.tv_soundtitle);
				FontUtils.setFont(context, viewHolder.tvsoundtitle,
						context.getResources()
								.getString(R.string.font_droidsans));
				viewHolder.tvuploadedby = (TextView) row
						.findViewById(R.id.tv_uploadedby);
				FontUtils.setFont(context, viewHolder.tvuploadedby,
						context.getString(R.string.font_droidsans));
				viewHolder.img_options = (ImageView) row
						.findViewById(R.id.img_options);
				// Every category row shows the right arrow and hides the favourite icon, whatever
				// the item holds.
				viewHolder.img_options.setVisibility(View.VISIBLE);
				viewHolder.img_options.setImageResource(R.drawable.right_arrow);

				viewHolder.img_favourite_sound = (ImageView) row
						.findViewById(R.id.img_favourite_sound);
				viewHolder.img_favourite_sound.setVisibility(View.GONE);
				row.setTag(viewHolder);
			} else {
				viewHolder = (CardGridViewHolder) row.getTag();
			}
			String icon_name = listarray.get(position).getIconName();

			try {
				// An empty icon name uses the default drawable without a resource lookup.
				if (icon_name.equals("") || icon_name.equals(null)) {
					viewHolder.img_icon.setImageResource(R.drawable.garnier);
				} else {
					Resources res = context.getResources();
					// Only the part before the first dot is used as the drawable name. For
					// example, "bell.png" is looked up as "bell". A name with no matching drawable
					// makes getDrawable throw, and the catch shows the default drawable.
					String splitName[] = icon_name.split("\\.", 2);
					String only_name = splitName[0];
					int resID = res.getIdentifier(only_name, "drawable",
							context.getPackageName());
					viewHolder.img_icon.setImageDrawable(res.getDrawable(resID));
				}
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.img_icon.setImageResource(R.drawable.garnier);
			}

			viewHolder.tvsoundtitle.setText(listarray.get(position)
					.getFeatured());
			// The creator name is shown behind a fixed "Created by " prefix.
			viewHolder.tvuploadedby.setText("Created by "
					+ listarray.get(position).getUploadedby());
			return row;
		}

		class CardGridViewHolder {
			LinearLayout myPlaySoundLayout;
			ImageView img_icon, img_options, img_favourite_sound;
			TextView tvsoundtitle, tvuploadedby;
		}

	}

	/**
	 * Request id 12 is the value onTaskCompleted checks. Offline, only a toast appears and the
	 * flag stays false, so the call is tried again the next time onCreateView runs with a referer
	 * key stored.
	 */
	private void getRefferAPICalling() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			getRefferAPI = new CommonAsyncTask(getActivity(), this,
					"key", 12);

			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("child_id", Preferences.getPreference(getActivity(), "user_id"));
			mParams.put("app_transaction_id", Preferences.getPreference(getActivity(), "welnerio_referer_key"));		
			getRefferAPI.execute("http://api.example/rest/v9/api/app_share/", mParams, "POST");
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.internet_alert),
					android.widget.Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens a borderless, undimmed dialog with a VideoView and a spinner, then resolves the video
	 * URL in the background. The shown flag is saved right away, before any playback, so a failed
	 * load is not offered again.
	 */
	public void getPromoVideoDialog(Context context) {
		final Dialog dialog = new Dialog(context,
				R.style.TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();
		// A dim amount of 0 leaves the screen behind the dialog undimmed.
		layoutParams.dimAmount = 0f;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.setContentView(R.layout.youtube_player);
		dialog.setCancelable(true);
		ivCloseButton = (ImageView) dialog.findViewById(R.id.iv_display_close);

		videoview = (VideoView) dialog.findViewById(R.id.youtubeplayerview);

		progressBar = (ProgressWheel) dialog
				.findViewById(R.id.progressBar_promo_video);
		progressBar.setVisibility(View.VISIBLE);
		GetYoutubeURLAsync youtubeURLAsync = new GetYoutubeURLAsync(
				getActivity(), dialog);
		youtubeURLAsync.execute();

		Preferences.setPreference(getActivity(),
				"isFirstTimePromoYoutubeVideo", true);
		ivCloseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Resolves the stored YouTube id to a playable URL off the main thread, then in onPostExecute
	 * either starts playback in the dialog or dismisses it.
	 */
	private class GetYoutubeURLAsync extends AsyncTask<Void, Void, Void> {

		private Youtube_Url video_Algo = new Youtube_Url();
		private Context context;
		private Dialog dialogAsync;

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
			// With no video id stored, VideoURL is left as it was, so onPostExecute normally finds
			// it empty and closes the dialog.
			if (Preferences.getPreference(getActivity(),
					"youtube_video_id") == null
					|| Preferences.getPreference(getActivity(),
							"youtube_video_id").equals("")) {
				if(Consts.IS_DEBUG) {
					Log.e(TAG, "Url : " + Preferences.getPreference(getActivity(), "youtube_video_id"));
				}
			} else {
				String[] videoInfoUrls = video_Algo
						.getVideoUrls(Preferences.getPreference(
								getActivity(), "youtube_video_id"));
				// VideoURL is written here on the worker thread and read in onPostExecute on the
				// main thread. Only the first entry returned by getVideoUrls is played.
				VideoURL = videoInfoUrls[0];
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (VideoURL != null && VideoURL.length() > 0) {
					Uri video = Uri.parse(VideoURL);
					videoview.setVideoURI(video);
					videoview.setZOrderOnTop(true);

					videoview.requestFocus();

					// The spinner stays until the player is prepared; only then is it hidden and
					// playback started.
					videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							progressBar.setVisibility(View.GONE);
							videoview.start();
						}
					});

					// The dialog closes when playback ends, as well as through the close button.
					videoview
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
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
	 * The result body is ignored: any completion of request 12 marks the referral as sent.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {
		if (Request_id == 12) {
			try {
				Preferences.setPreference(getActivity(),"is_first_time_reffer", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each resume starts the analytics service with the screen name "List".
	 */
	@Override
	public void onResume() {
		super.onResume();
				Intent intentAnalytics = new Intent(getActivity(),
						VelfieAnalyticsService.class);
				intentAnalytics.putExtra("analyticsScreen", "List");
				getActivity().startService(intentAnalytics);
	}

	/**
	 * Reads the language names from AddLanguageDatabase and, if there are any, passes them to
	 * AddDatabaseIntoBgService under "relationID"; the database is closed before returning. The
	 * list itself is not reloaded here.
	 */
	@Override
	public void onRefresh() {
		
		if(Consts.IS_DEBUG) {
			Log.e(TAG, "Refresh Started");
		}
		AddLanguageDatabase addLanguageDatabase = new AddLanguageDatabase(
				getActivity());
		addLanguageDatabase.open();
		ArrayList<String> arrListLanguageName = addLanguageDatabase
				.getLanguageName();

		if (arrListLanguageName != null && arrListLanguageName.size() > 0) {
			Intent intent = new Intent(getActivity(),
					AddDatabaseIntoBgService.class);
			intent.putExtra("relationID", arrListLanguageName);
			getActivity().startService(intent);
		}
		addLanguageDatabase.close();

		// time to refresh
			new Handler().postDelayed(new Runnable() {
				public void run() {
					swipeContainer.setRefreshing(false);
				}
			}, 2000);
	}
	
	/**
	 * Builds the display options and disk/memory caches for the banner and initialises the shared
	 * ImageLoader instance with them. The cache directory is Consts.IMAGE_CACHE_SDCARD_DIR plus
	 * "/.temp_tmp"; any exception is printed and leaves mImageLoaderMainBanner unset.
	 */
	private void initHeaderImageLoader() {
		try {
			String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();
			File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
					CACHE_DIR);

			/** Get Default Options */
			optionsMainBanner = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageOnLoading(R.drawable.banner_default).showImageForEmptyUri(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			/** Creating Config using ImageLoaderConfiguration Builder Class */

			com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder builder_banner = new ImageLoaderConfiguration.Builder(
					getActivity()).defaultDisplayImageOptions(optionsMainBanner)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.memoryCache(new WeakMemoryCache());

			/** Initializing Image Loader Configuration */
			ImageLoaderConfiguration config = builder_banner.build();
			/** Initializing Image Loader */
			mImageLoaderMainBanner = ImageLoader.getInstance();
			mImageLoaderMainBanner.init(config);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A down event on either icon is consumed by returning true; only the grid icon then asks the
	 * listener to swap fragments, passing an empty string. Other actions return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isEventHandler = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == ivGrid) {
				if (mListener != null)
					mListener.onReplaceGridFragment("");
			}
			isEventHandler = true;
		}
		return isEventHandler;
	}
}
