/*
 * Shows the sounds of one folder, read from the local sound database, as a list where each row can
 * play, download, favourite, share or report a sound, and open the creation screen for a sound
 * already saved on the device. Every row's state lives in the playing and loading flags of the
 * shared model list, and the adapter redraws from those flags: playing set to true means idle with
 * a play icon, and false means active with a pause icon. Tapping a row either plays a local file
 * through the background music service or downloads it first in DownloadFileFromURL, which then
 * starts the service. A broadcast receiver and the lifecycle callbacks put every row back to idle.
 * On creation the fragment also looks up a promo video for the folder and shows it in a dialog,
 * and it may send a referral request once; both results come back through async tasks that share
 * the single progress dialog field.
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import com.welnerio.model.ChildFolderSoundsModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.CreateVelfieStatusService;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Receives results from CommonAsyncTask through onTaskCompleted, where request id 12 is the
 * referral call and 19 is the preview record call.
 */
public class AllSoundNewFragment1 extends Fragment implements CommonAsyncTask.onAsynctaskCompletedListener<String> {
	public static final String TAG = "AllSoundFragment";
	private ListView myallsoundsListView;
	private RelativeLayout mainlayout;
	/**
	 * The same list object is handed to the adapter, so an index here is always the adapter
	 * position of that row; listeners, receiver and download tasks all change rows through this
	 * list and then call notifyDataSetChanged.
	 */
	private ArrayList<ChildFolderSoundsModel> arraygetallsounds = new ArrayList<ChildFolderSoundsModel>();
	MySoundDatabase mySoundDatabase;
	private Context context;
	private CardListArrayAdapter mAdapter;
	private PopupMenu popup;
	public boolean isPlayPause = true;
	/**
	 * Registered only when a row is first tapped, and unregistered and set back to null in onStop,
	 * so the next tap registers it again.
	 */
	private ResponseReceiver receiver;
	/**
	 * The target of the most recent share copy, assigned by both share paths before copySoundFile
	 * runs.
	 */
	public File destFile;
	/**
	 * One progress dialog shared by the share copy, the preview call and the promo lookup; each
	 * new operation replaces the reference, and whichever completion runs next dismisses whatever
	 * it points to then.
	 */
	private Dialog dialog;
	private ProgressWheel progressBar;
	ImageView SoundCategoryImageView;
	RelativeLayout headerLayout;
	/**
	 * Written by the banner loading callbacks and used right away as the header height in pixels.
	 */
	int height;
	private CommonAsyncTask velfieCreatedTask;
	/**
	 * Filled by GetYoutubeURLAsync in the background and read in its onPostExecute; an empty value
	 * means no promo dialog is shown.
	 */
	private String VideoURL = "";
	private TextView tvAdsTitle;
	private ImageView ivCloseButton;
	private VideoView videoview;
	private ImageLoader mImageLoaderMain;
	private DisplayImageOptions optionsMain;
	private CommonAsyncTask getRefferAPI;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment arguments must contain "folder_name" and "banner_url"; "folder_name" picks
		// the database rows and is also the header text.
		View rootView = inflater.inflate(R.layout.fragment_allsound, container,false);
		mainlayout = (RelativeLayout) rootView.findViewById(R.id.mainlayout);
		myallsoundsListView = (ListView) rootView.findViewById(R.id.myallsoundsListView);
		
        ColorDrawable sage = new ColorDrawable(this.getResources().getColor(R.color.listview_divide_color));
         myallsoundsListView.setDivider(sage);
         myallsoundsListView.setDividerHeight(1);
		
		context = getActivity();
		arraygetallsounds.clear();
		
		// Must run before onActivityCreated, because that method uses mImageLoaderMain and
		// optionsMain for the banner.
		initImageLoader();
		
		headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);
		SoundCategoryImageView = (ImageView) rootView.findViewById(R.id.SoundCategoryImageView);
		
		TextView SoundCategoryNameTextView = (TextView) rootView.findViewById(R.id.SoundCategoryNameTextView);
		SoundCategoryNameTextView.setText(getArguments().getString("folder_name"));
		
		mySoundDatabase = new MySoundDatabase(getActivity());
		// The list is replaced here by a fresh list from the database, so the clear above only
		// affects the old list object.
		arraygetallsounds = mySoundDatabase.getAllParentChildDataWithFeatured(getArguments().getString("folder_name"));

		// An empty result adds a centred message view and sets no adapter, so mAdapter stays null;
		// onResume skips its notify in that case because the list is still empty.
		if(arraygetallsounds != null && arraygetallsounds.size() <= 0){
			
			TextView tv = new TextView(getActivity());
			tv.setText("NO DATA FOUND ..!");
			tv.setTextSize(20);
			tv.setTextColor(getActivity().getResources().getColor(R.color.velfeedarkblue));
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(params1);
			
			mainlayout.addView(tv, params1);
			
		} else {
			mAdapter = new CardListArrayAdapter(getActivity(), R.layout.row_allsounds, arraygetallsounds);
			myallsoundsListView.setAdapter(mAdapter);
		}
		// The promo lookup runs only while the network is up; when offline the user just gets the
		// internet alert toast.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			getAdsVideoDialog(getActivity(), getArguments().getString("folder_name"));	
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
		
		// The referral call is sent only while a referer key is stored and "is_first_time_reffer"
		// is still false; onTaskCompleted sets that flag when request 12 returns, so later views
		// skip the call.
		if(!Preferences.getPreference(getActivity(), "welnerio_referer_key").equals("")){
			if(!Preferences.getPreference_boolean(getActivity(), "is_first_time_reffer")){
				getRefferAPICalling();
			}
		}
		
		// Clears the "share_sound" preference every time this view is created.
		Preferences.setPreference(getActivity(), "share_sound", false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The listener removes itself on the first layout pass and only logs the header size; the
		// removal call is chosen by API level because removeOnGlobalLayoutListener exists only
		// from Jelly Bean on.
		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				if(Consts.IS_DEBUG)
					Log.e(TAG, "height : "+headerLayout.getHeight()+" width "+headerLayout.getWidth());
			}
		});
		
		// Loads the banner from a fixed base address plus the "banner_url" argument, then sizes
		// the header in the callbacks below so it follows the image's aspect ratio.
		mImageLoaderMain.displayImage("http://fsc.soundapp.example"+getArguments().getString("banner_url"), SoundCategoryImageView, optionsMain, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage != null){
					
					// Keeps the image's aspect ratio at the header's width, for example an 800x400
					// banner in a 1080-wide header gives 400*1080/800 = 540 px.
					height = (loadedImage.getHeight() * headerLayout.getWidth())/loadedImage.getWidth();

					android.view.ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
					layoutParams.height = height ;
					headerLayout.setLayoutParams(layoutParams);
					
				}else{
					
					// Without a bitmap the header uses a fixed 370:480 ratio, so a 960 px wide
					// header becomes 960*370/480 = 740 px tall.
					height = (headerLayout.getWidth() * 370)/480;

					android.view.ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
					layoutParams.height = height ;
					headerLayout.setLayoutParams(layoutParams);
					
				}
				
				SoundCategoryImageView.setBackgroundColor(Color.BLACK);
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				

				// Before the real banner arrives, the header gets a temporary height taken from
				// the default banner drawable's aspect ratio at the full screen width, so the
				// layout does not jump from zero.
				Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
				
				Point mPoint = CommonUtils.getDisplaySize(mDisplay);
				
				Drawable d = getActivity().getResources().getDrawable(R.drawable.banner_default);
				// The cast needs banner_default to be a bitmap resource; any other drawable type
				// would throw ClassCastException here.
				BitmapDrawable bd = (BitmapDrawable)d;
				
				int heightd = bd.getBitmap().getHeight();
				int widthd = bd.getBitmap().getWidth();
				
				height = (mPoint.x * heightd)/widthd;

				// Integer division gives 0 when screen width times drawable height is smaller than
				// the drawable width, so 90 px is used instead of collapsing the header.
				if(height == 0){
					height = 90;
				}
				
				android.view.ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
				layoutParams.height = height ;
				headerLayout.setLayoutParams(layoutParams);
			}
		});
	}
	
	/**
	 * Sets up the shared ImageLoader singleton with a disk cache in its own directory, a
	 * weak-reference memory cache and default display options that show banner_default while
	 * loading, for an empty URI and on failure; any exception is only printed.
	 */
	private void initImageLoader(){
		try{
			String CACHE_DIR = Consts.IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
			
			// Creates the cache directory tree ahead of time, then StorageUtils resolves the cache
			// directory handed to the unlimited disk cache.
			new File(CACHE_DIR).mkdirs();
			
			File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity(),
					CACHE_DIR);

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.banner_default)
					.showImageForEmptyUri(R.drawable.banner_default)
					.showImageOnFail(R.drawable.banner_default)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565);

			
			optionsMain = builder.build();
			
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getActivity());
			config
					.defaultDisplayImageOptions(optionsMain)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.memoryCache(new WeakMemoryCache());
			ImageLoaderConfiguration configMain = config.build();
			mImageLoaderMain = ImageLoader.getInstance();
			mImageLoaderMain.init(configMain);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Converts a dp value to whole pixels and rounds to the nearest one, for example 15 dp at
	 * density 1.5 gives 22.5 + 0.5 = 23 px.
	 */
	public int GetPixelFromDips(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}
	
	/**
	 * Resets the shared action bar title, reloads the rows if a download flagged new data, and
	 * puts every row back to idle because onPause has stopped playback.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(WelnerioMainActivity.tvActionbarTitle != null){
			WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_section1));
		}
		
		// "is_new_data_downloaded" is cleared right after the reload, so the reload happens only
		// once per new download.
		if(Preferences.getPreference_boolean(getActivity(), "is_new_data_downloaded")){
			MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
			arraygetallsounds =  mySoundDatabase.getAllParentChildDataWithFeatured(getArguments().getString("folder_name"));
			mAdapter = new CardListArrayAdapter(getActivity(), R.layout.row_allsounds, arraygetallsounds);
			myallsoundsListView.setAdapter(mAdapter);
			Preferences.setPreference(context, "is_new_data_downloaded", false);
		}
		
		// The empty branch does nothing on purpose; mAdapter can be null when no rows were found,
		// so notifyDataSetChanged is skipped.
		if(arraygetallsounds == null || arraygetallsounds.size() <= 0){
			
		}else{
			// Every row becomes idle (play icon, no spinner), which matches the service that
			// onPause stopped.
			for(int i= 0; i < arraygetallsounds.size(); i++){
				ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
				
				childFolderSoundsModel.setPlaying(true);
				childFolderSoundsModel.setLoading(false);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * List adapter over the shared sound list; count and items come from soundGridList, which is
	 * the same list object as arraygetallsounds.
	 */
	public class CardListArrayAdapter extends ArrayAdapter<ChildFolderSoundsModel> {
		private ArrayList<ChildFolderSoundsModel> soundGridList = new ArrayList<ChildFolderSoundsModel>();

		Context mcContext; LayoutInflater inflater;

		public CardListArrayAdapter(Context context, int textViewResourceId, ArrayList<ChildFolderSoundsModel> mArrayList) {
			super(context, textViewResourceId, mArrayList);
			
			mcContext = context;
			this.soundGridList = mArrayList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.soundGridList.size();
		}

		@Override
		public ChildFolderSoundsModel getItem(int index) {

			return this.soundGridList.get(index);
		}

		/**
		 * Uses the view holder pattern: row views are inflated and their children looked up once,
		 * then reused through the view's tag, and every call rebinds icons, text and click
		 * listeners for the current position.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ChildHolder holder;
			
			if (convertView == null) {
				holder = new ChildHolder();
				
				// Always inflates row_allsounds_new, whatever layout id was given to the
				// constructor.
				convertView = inflater.inflate(R.layout.row_allsounds_new, parent, false);
				holder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);
				
				FontUtils.setFont(getActivity(), holder.tvsoundtitle, getResources().getString(R.string.font_droidsans));
				
				holder.tvuploadedby = (TextView) convertView.findViewById(R.id.tv_uploadedby);
				
				FontUtils.setFont(getActivity(), holder.tvuploadedby, getResources().getString(R.string.font_droidsans));
				
				holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download_mp3);
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.img_icon.setBackgroundResource(R.drawable.play);
				holder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout);
				holder.llSoundDetail = (LinearLayout) convertView.findViewById(R.id.ll_sound_detail);
				holder.img_options = (ImageView) convertView.findViewById(R.id.img_options);
				holder.img_options.setImageResource(R.drawable.dots);
				holder.imageFavorite = (ImageView) convertView.findViewById(R.id.img_favourite_sound);
				
				convertView.setTag(holder);

			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			
			final ChildFolderSoundsModel card = getItem(position);
			
			
			// Chooses the row icon from its flags: loading shows only the progress bar, playing
			// true shows the play drawable and playing false shows the pause drawable.
			if(arraygetallsounds.get(position).isLoading()){
				holder.img_icon.setVisibility(View.INVISIBLE);
				holder.mProgressBar.setVisibility(View.VISIBLE);
			}else{
				if(arraygetallsounds.get(position).isPlaying()){
					holder.mProgressBar.setVisibility(View.GONE);
					holder.img_icon.setVisibility(View.VISIBLE);
					holder.img_icon.setBackgroundResource(R.drawable.play);
				}else{
					holder.mProgressBar.setVisibility(View.GONE);
					holder.img_icon.setVisibility(View.VISIBLE);
					holder.img_icon.setBackgroundResource(R.drawable.pause_button);
				}
			}
			
			// The favourite flag is a string; only "1" shows a filled star, and both "0" and the
			// empty string show a blank star.
			if(!card.isIs_favorite_sound().equals("")){
				if(card.isIs_favorite_sound().equals("1")){
					holder.imageFavorite.setImageResource(R.drawable.star_fill);
				}else{
					holder.imageFavorite.setImageResource(R.drawable.star_blank);
				}
			}else{
				holder.imageFavorite.setImageResource(R.drawable.star_blank);
			}
			
			// The row's playTextView is hidden on every bind.
			convertView.findViewById(R.id.playTextView).setVisibility(View.GONE);
			holder.tvsoundtitle.setVisibility(View.VISIBLE);
			
			holder.tvsoundtitle.setText(card.getSoundTitle());
			
			holder.tvuploadedby.setText("Uploaded by " + card.getUploadedby());
			
			// A final copy of the holder, so the listeners below can pass this row's icon and
			// progress bar to the download code.
			final ChildHolder finalHolder = holder;
			
			// Play tap: the file name is the text after the last slash, so ".../sounds/song.mp3"
			// becomes "song.mp3". The loop makes the tapped row active and sets every other row
			// idle, so only one row at a time shows pause or loading.
			holder.myPlaySoundLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String fileName = card.getSoundFileName().substring(card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
					
					for(int i= 0; i < arraygetallsounds.size(); i++){
						ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(i);
						
						if(i == position){
							// An idle row starts playback, or a download when the file is missing;
							// an active row goes back to idle and the background service is
							// stopped.
							if(mChildFolderSoundsModel.isPlaying()){
								DownloadSaveFile(finalHolder.img_icon, finalHolder.mProgressBar, fileName, card.getSoundFileName(), card.getSoundID(), i);
								
								// DownloadSaveFile only starts the download task, so a missing
								// file here means the row shows the spinner until
								// DownloadFileFromURL finishes and clears it.
								File file = new File(Consts.SDCARD_DIR+File.separator+fileName);
								
								if(file != null && file.exists()){
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(false);
								}else{
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(true);
								}
								
							}else{
								mChildFolderSoundsModel.setPlaying(true);
								mChildFolderSoundsModel.setLoading(false);
								
								Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
								context.stopService(mIntent);
							}
						}else{
							mChildFolderSoundsModel.setPlaying(true);
							mChildFolderSoundsModel.setLoading(false);
						}
					}
					
					notifyDataSetChanged();
					
					// The completion receiver is registered the first time any row is tapped after
					// onStop, so song-complete broadcasts can reset the rows.
					if(receiver == null){
						receiver = new ResponseReceiver();
						IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_SONG);
						getActivity().registerReceiver(receiver, filter);
					}
				}
			});
			
			// Detail tap: when the sound is already on the device it opens CreateWelnerioActivity
			// with the sound's data as extras and starts CreateVelfieStatusService with type
			// "preview". Otherwise it behaves like the play tap, except the tapped row always goes
			// into the loading state.
			holder.llSoundDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String fileName = card.getSoundFileName().substring(card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
					File file = new File(Consts.SDCARD_DIR+File.separator+fileName);
					
					if(file.exists()){
						Intent mIntent = new Intent(getActivity(),
								CreateWelnerioActivity.class);
						mIntent.putExtra("myaudiofile", file.getAbsolutePath());
						mIntent.putExtra("soundfile", card.getSoundFileName());
						mIntent.putExtra("soundTitle", card.getSoundTitle());
						mIntent.putExtra("uploaded", card.getUploadedby());
						mIntent.putExtra("soundid", card.getSoundID());
						mIntent.putExtra("tags", card.getFeatured());
						mIntent.putExtra("lyrics", card.getSoundLyrics());
						mIntent.putExtra("logoURL",card.getLogoURL());
						context.startActivity(mIntent);
						Intent velfieCreatedLog = new Intent(getActivity(), CreateVelfieStatusService.class);
						velfieCreatedLog.putExtra("SoundID", card.getSoundID());
						velfieCreatedLog.putExtra("type", "preview");
						velfieCreatedLog.putExtra("appType", "");
						getActivity().startService(velfieCreatedLog);
						
					}else{
						String fileNameDownload = card.getSoundFileName().substring(card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
						
						for(int i= 0; i < arraygetallsounds.size(); i++){
							ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(i);
							
							if(i == position){
								if(mChildFolderSoundsModel.isPlaying()){
									DownloadSaveFile(finalHolder.img_icon, finalHolder.mProgressBar, fileNameDownload, card.getSoundFileName(), card.getSoundID(), i);
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(true);
									
								}else{
									mChildFolderSoundsModel.setPlaying(true);
									mChildFolderSoundsModel.setLoading(false);
									
									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
									context.stopService(mIntent);
								}
							}else{
								mChildFolderSoundsModel.setPlaying(true);
								mChildFolderSoundsModel.setLoading(false);
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			
			// Opens the options menu with this row's data; position is passed so the menu can
			// update the same model later.
			holder.img_options.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { 
				showPopupMenu(view ,card.getSoundTitle() , card.getUploadedby(), card.getSoundID(),position, card.isIs_favorite_sound(), card.getFeatured());
				
			} });   
			
			// Star tap: "1" becomes "0" and any other value, including the empty string, becomes
			// "1". The database row, found by sound id and featured tag, is updated first and the
			// model only after it, so an exception from the database leaves the star unchanged.
			holder.imageFavorite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try
					{
						MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
						if(!card.isIs_favorite_sound().equals("")){
							if(card.isIs_favorite_sound().equals("1")){
								ContentValues mEntites = new ContentValues();
								mEntites.put("is_favorite_sound", "0");
								long id = mySoundDatabase.updateColumn(card.getSoundID(), card.getFeatured(), mEntites);
								
								if(Consts.IS_DEBUG)
									Log.e(TAG, "Update Flag** : "+id);
								
								ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(position);
								mChildFolderSoundsModel.setIs_favorite_sound("0");
								
								notifyDataSetChanged();
								 
							}else{
								ContentValues mEntites = new ContentValues();
								mEntites.put("is_favorite_sound", "1");
								long id = mySoundDatabase.updateColumn(card.getSoundID(), card.getFeatured(), mEntites);
								
								if(Consts.IS_DEBUG)
									Log.e(TAG, "Update Flag** : "+id);
								
								ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(position);
								mChildFolderSoundsModel.setIs_favorite_sound("1");
								
								notifyDataSetChanged();
							}
						}else{
							ContentValues mEntites = new ContentValues();
							mEntites.put("is_favorite_sound", "1");
							long id = mySoundDatabase.updateColumn(card.getSoundID(), card.getFeatured(), mEntites);
							
							if(Consts.IS_DEBUG)
								Log.e(TAG, "Update Flag** : "+id);
							
							ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(position);
							mChildFolderSoundsModel.setIs_favorite_sound("1");
							
							notifyDataSetChanged();
						}
					
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			// Tapping the uploader label does the same as tapping the detail area: it opens the
			// creation screen for a local file, or starts the download toggle otherwise.
			holder.tvuploadedby.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String fileName = card.getSoundFileName().substring(card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
					File file = new File(Consts.SDCARD_DIR+File.separator+fileName);
					
					if(file.exists()){
						Intent mIntent = new Intent(getActivity(),
								CreateWelnerioActivity.class);
						mIntent.putExtra("myaudiofile", file.getAbsolutePath());
						mIntent.putExtra("soundfile", card.getSoundFileName());
						mIntent.putExtra("soundTitle", card.getSoundTitle());
						mIntent.putExtra("uploaded", card.getUploadedby());
						mIntent.putExtra("soundid", card.getSoundID());
						mIntent.putExtra("tags", card.getFeatured());
						mIntent.putExtra("lyrics", card.getSoundLyrics());
						mIntent.putExtra("logoURL",card.getLogoURL());
						context.startActivity(mIntent);
						
							Intent velfieCreatedLog = new Intent(getActivity(), CreateVelfieStatusService.class);
							velfieCreatedLog.putExtra("SoundID", card.getSoundID());
							velfieCreatedLog.putExtra("type", "preview");
							velfieCreatedLog.putExtra("appType", "");
							getActivity().startService(velfieCreatedLog);
						
					}else{
						String fileNameDownload = card.getSoundFileName().substring(card.getSoundFileName().lastIndexOf('/') + 1, card.getSoundFileName().length());
						
						for(int i= 0; i < arraygetallsounds.size(); i++){
							ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(i);
							
							if(i == position){
								if(mChildFolderSoundsModel.isPlaying()){
									DownloadSaveFile(finalHolder.img_icon, finalHolder.mProgressBar, fileNameDownload, card.getSoundFileName(), card.getSoundID(), i);
									mChildFolderSoundsModel.setPlaying(false);
									mChildFolderSoundsModel.setLoading(true);
								}else{
									mChildFolderSoundsModel.setPlaying(true);
									mChildFolderSoundsModel.setLoading(false);
									
									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
									context.stopService(mIntent);
								}
							}else{
								mChildFolderSoundsModel.setPlaying(true);
								mChildFolderSoundsModel.setLoading(false);
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			
			return convertView;
		}
		

		
		/**
		 * Child views of one row, cached in the row's tag so getView can skip findViewById when a
		 * view is reused.
		 */
		private class ChildHolder {
			TextView tvsoundtitle;
			TextView tvuploadedby;
			ProgressBar mProgressBar;
			ImageView img_icon;
			ImageView img_options;
			ImageView imageFavorite;
			LinearLayout llSoundDetail;
			LinearLayout myPlaySoundLayout;
		}
	}
	
	/**
	 * Stopping the background service every time the fragment pauses means no sound keeps playing
	 * once the fragment leaves the foreground; onResume then redraws the rows as idle.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
		mIntent.putExtra("isPlaying", false);
		context.stopService(mIntent);
		
	}
	
	/**
	 * Receives the song-complete broadcast, filtered by ACTION_SONG when it is registered, and
	 * puts every row back to idle.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				
				for(int i= 0; i < arraygetallsounds.size(); i++){
					ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
					
					childFolderSoundsModel.setPlaying(true);
					childFolderSoundsModel.setLoading(false);
				}
				// mAdapter is set whenever this receiver exists, because registration happens only
				// from a row click listener.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Unregistering is wrapped in a try so an exception from the activity, such as a receiver
		// that is not registered, is only printed.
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
	 * Looks for a running service by comparing class names; since Android O getRunningServices
	 * returns only the caller's own services, which still covers this app's own service.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Builds a compose intent for an explicit mail activity, named by package and class, with
	 * fixed recipients, subject and body; if that activity is not installed,
	 * ActivityNotFoundException is caught and nothing happens.
	 */
	public void sendGmail(String subject, String text) {
	    Intent gmailIntent = new Intent();
	    gmailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
	    String[] recipients = { "report@soundapp.example" };
	    gmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	    gmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    gmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

	    try {
	        getActivity().startActivity(gmailIntent);
	    } catch (ActivityNotFoundException e) {
	    }
	}
	
	/**
	 * Shows the row's options menu with share, report and favourite actions; the final parameters
	 * carry the row's data into the listener.
	 */
	private void showPopupMenu(View view, final String songName, final String uploaderName, final String soundID, final int favouriteposition, final String isfavourite, final String mFeatureTag) {
		// inflate menu
		final String tag = (String) view.getTag();

		popup = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup_favourite, popup.getMenu());
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_share:
					
					// Share limit: "current_time" holds the start of a 24-hour window and
					// "total_sound_limit" counts shares inside it, compared with
					// "share_sound_limit". With a limit of 5 and a count of 5 ten hours in, the
					// share is refused; 25 hours in, the count goes back to 0, a new window starts
					// and the share is allowed.
					boolean isDownloadSound = false;
					if(Preferences.getPreference_long(getActivity(), "current_time") != 0)
					{
						String oldDate = CommonUtils.MillisecondsToDate(Preferences.getPreference_long(getActivity(), "current_time"));
						String currentDate = CommonUtils.MillisecondsToDate(System.currentTimeMillis());

						// The stored time and now are both turned into date strings, and
						// CommonUtils gives the difference in hours.
						long timeDifference = CommonUtils.CalculateTimeDifferenceInTermsofHours(oldDate, currentDate);
						
						if(timeDifference < 24){
							if(Preferences.getPreference_int(getActivity(), "total_sound_limit") < Preferences.getPreference_int(getActivity(), "share_sound_limit")){
								Preferences.setPreference_int(getActivity(), "total_sound_limit", (Preferences.getPreference_int(getActivity(), "total_sound_limit")+1));
								
								isDownloadSound = true;
							}
						}else{
							Preferences.setPreference_int(getActivity(), "total_sound_limit", 0);
							isDownloadSound = true;
							Preferences.setPreference_long(getActivity(), "current_time", System.currentTimeMillis());
						}
					}else{
						Preferences.setPreference_int(getActivity(), "total_sound_limit", 0);
						isDownloadSound = true;
						
						Preferences.setPreference_long(getActivity(), "current_time", System.currentTimeMillis());
					}
					
					if(isDownloadSound){
						if(arraygetallsounds != null){
							ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(favouriteposition);
							
							String soundURl = mChildFolderSoundsModel.getSoundFileName();
							if(soundURl != null && soundURl.length() > 0){
								String fileName = soundURl.substring(soundURl.lastIndexOf('/') + 1, soundURl.length());
								
								// mkdir creates only the last level, so mkdirs runs when parent
								// directories are also missing.
								Consts.SDCARD_DIR_COPY_SOUND.mkdir();
								if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
									Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
								}
								
								File sourceFile = new File(Consts.SDCARD_DIR+File.separator + fileName);
								destFile = new File(Consts.SDCARD_DIR_COPY_SOUND+File.separator + fileName);
								
								// A sound already on the device is copied right away behind the
								// progress dialog; copySoundFile dismisses the dialog and opens
								// the share chooser.
								if(sourceFile.exists()){
									try {
										dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialog.setContentView(R.layout.custom_progress_dialog);
										dialog.show();
										dialog.setCancelable(false);
										dialog.setCanceledOnTouchOutside(false);
										
										copySoundFile(destFile, sourceFile, dialog);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}else{
									// Without a local copy the sound is downloaded first, and
									// DownloadAndCopyFileFromURL copies and shares it when done.
									if(CommonUtils.isNetworkAvailable(getActivity())){
										DownloadAndCopyFileFromURL downloadAndCopyFileFromURL = new DownloadAndCopyFileFromURL(soundURl, fileName);
										downloadAndCopyFileFromURL.execute();
									}else{
										Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}else{
						Toast.makeText(getActivity(), "Today download limit is over.", Toast.LENGTH_SHORT).show();
					}
					
					break;
				case R.id.menu_report:
					
					// The report body has the sound and uploader names, and the reason is left
					// empty for the user to fill in.
					String mailContent = "Sound: "+songName+"\nUploader:"+uploaderName+ "\nReason: ";
					sendGmail("Report", mailContent);
					
					break;
					
				// Same toggle as the star tap, but it redraws through mAdapter because this
				// listener is outside the adapter.
				case R.id.menu_fav:
					try
					{
						MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
						if(!isfavourite.equals("")){
							if(isfavourite.equals("1")){
								ContentValues mEntites = new ContentValues();
								mEntites.put("is_favorite_sound", "0");
								mySoundDatabase.updateColumn(soundID, mFeatureTag, mEntites);
								
								ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(favouriteposition);
								mChildFolderSoundsModel.setIs_favorite_sound("0");
								mAdapter.notifyDataSetChanged();
								
							 
							}else{
								ContentValues mEntites = new ContentValues();
								mEntites.put("is_favorite_sound", "1");
								mySoundDatabase.updateColumn(soundID, mFeatureTag, mEntites);
								
								ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(favouriteposition);
								mChildFolderSoundsModel.setIs_favorite_sound("1");
								mAdapter.notifyDataSetChanged();
							}
						}else{
							ContentValues mEntites = new ContentValues();
							mEntites.put("is_favorite_sound", "1");
							mySoundDatabase.updateColumn(soundID, mFeatureTag, mEntites);
							
							ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(favouriteposition);
							mChildFolderSoundsModel.setIs_favorite_sound("1");
							mAdapter.notifyDataSetChanged();
						}
					
					}catch(Exception ex)
					{
						ex.printStackTrace();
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
	 * Share-path download: fetches the sound into SDCARD_DIR in the background, then copies it
	 * into the share directory and opens the share chooser on the UI thread.
	 */
	private class DownloadAndCopyFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {
		private String DownloadUrl = null, fileName = null;
		private File file = null;
		private boolean isDownloadStatus = false;

		public DownloadAndCopyFileFromURL(String DownloadUrl, String fileName) {
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Shows the shared blocking progress dialog; onPostExecute dismisses it either through
			// copySoundFile or directly on failure.
			dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);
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
			boolean status = false;
			// A file that already exists is not downloaded again and counts as success.
			if (!file.exists()) {
				try {
					// Trims the URL and encodes spaces as %20 so names with spaces form a valid
					// request.
					HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);

					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();

					if (statusCode == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = response.getEntity();
						// The whole response body is read into memory before the file is written;
						// any exception leaves status false.
						byte[] byteArray = EntityUtils.toByteArray(entity);

						FileOutputStream fos = new FileOutputStream(file);
						fos.write(byteArray);
						fos.flush();
						fos.close();

						status = true;
					} else {
						status = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				status = true;
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			Consts.SDCARD_DIR_COPY_SOUND.mkdir();
			if (!Consts.SDCARD_DIR_COPY_SOUND.exists()) {
				Consts.SDCARD_DIR_COPY_SOUND.mkdirs();
			}
			
			try {
				File sourceFile = new File(Consts.SDCARD_DIR+File.separator + fileName);
				destFile = new File(Consts.SDCARD_DIR_COPY_SOUND+File.separator + fileName);
				// A successful download continues into copy and share; a failed one only dismisses
				// the dialog.
				if(result)
					copySoundFile(destFile, sourceFile, dialog);
				else if(dialog != null)
					dialog.dismiss();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Play-path download: fetches the sound into SDCARD_DIR while the row's progress bar shows,
	 * then starts playback and marks the row at Position as active.
	 */
	private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {
		private String DownloadUrl = null, fileName = null, soundID = null;
		private File file = null;
		private boolean isDownloadStatus = false;
		private ProgressBar progressBar;
		private ImageView ivPlayPause;
		private boolean isFavorite = false;
		private int Position = 0;

		public DownloadFileFromURL(String DownloadUrl, String fileName, ProgressBar progressBar, ImageView ivPlayPause, String soundID, boolean isFavorite, int Position) {
			this.progressBar = progressBar;
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
			this.ivPlayPause = ivPlayPause;
			this.soundID = soundID;
			this.isFavorite = isFavorite;
			this.Position = Position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressBar != null){
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists()) {
				Consts.SDCARD_DIR.mkdirs();
			}

			// The same skip-if-exists, request and write steps as the share download, with the
			// status returned to onPostExecute.
			file = new File(Consts.SDCARD_DIR, fileName);
			boolean status = false;
			if (!file.exists()) {
				try {
					HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);

					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();

					if (statusCode == HttpURLConnection.HTTP_OK) {
						HttpEntity entity = response.getEntity();
						byte[] byteArray = EntityUtils.toByteArray(entity);

						FileOutputStream fos = new FileOutputStream(file);
						fos.write(byteArray);
						fos.flush();
						fos.close();

						status = true;
					} else {
						status = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				status = true;
			}

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The progress bar is hidden whatever the result; on failure the row flags are left as
			// they are.
			if(progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
			try {
				if(result){
					// Playback starts only when isFavorite is false, and DownloadSaveFile always
					// passes false.
					if(!isFavorite){
						// A running service is stopped and started again with the new file path,
						// so it switches to the downloaded sound.
						if(isMyServiceRunning(BackgroundMusicPlayService.class))
						{
							Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
							context.stopService(mIntent);
							mIntent.putExtra("soundfile", file.getAbsolutePath());
							context.startService(mIntent);
						}else{
							Intent mIntent = new Intent(getActivity(),
									BackgroundMusicPlayService.class);
							mIntent.putExtra("soundfile", file.getAbsolutePath());
							context.startService(mIntent);
						}
					}
					
					// Only the row at Position is changed, from loading to active, and it shows
					// the pause icon after the redraw.
					for(int i= 0; i < arraygetallsounds.size(); i++){
						ChildFolderSoundsModel mChildFolderSoundsModel = arraygetallsounds.get(i);
						
						if(i == Position){
							mChildFolderSoundsModel.setPlaying(false);
							mChildFolderSoundsModel.setLoading(false);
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
	 * Copies the sound in 1 KB chunks until read returns -1. In the finally block the dialog is
	 * always dismissed, and the share chooser opens only when the copy finished.
	 */
	private void copySoundFile(File destFile, File sourceFile, Dialog dialog) throws IOException{
		
		if(Consts.IS_DEBUG)
			Log.i("", "Coping file: " + sourceFile.toString() + " to: "+ destFile.toString());
		
		boolean copied = false;
		try{
			InputStream inStream = new FileInputStream(sourceFile);
			OutputStream outStream = new FileOutputStream(destFile);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}

			inStream.close();
			outStream.close();
			copied = true;

		}catch (FileNotFoundException fnfe) {
			if (Consts.IS_DEBUG) {
				Log.e("", fnfe.getMessage());
			}
		}catch (IOException ioe) {
			if (Consts.IS_DEBUG) {
				Log.e("", ioe.getMessage());
			}
		}finally{
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			
			if (destFile != null && copied) {
				// Builds a file URI from the copied file's absolute path for the share intent.
				Uri soundUri = Uri.fromFile(new File(destFile.getAbsoluteFile().toString()));
				
				shareSound(soundUri);
			}
		}
	}
	
	public void shareSound(Uri soundUri) {
		try {
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");

			sharingIntent.setType("audio/*");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, soundUri);

			startActivity(Intent.createChooser(sharingIntent, "Share via"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Records a preview for a sound by posting the user id, sound id, type "preview" and the
	 * stored location as "latitude;longitude" under request id 19; onTaskCompleted dismisses the
	 * progress dialog shown here.
	 */
	private void velfiecreated(String soundId){
		if(CommonUtils.isNetworkAvailable(getActivity())){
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
			mParams.put("Location", Preferences.getPreference(getActivity(), "current_latitude") + ";" + Preferences.getPreference(getActivity(), "current_longitude"));
			velfieCreatedTask.execute("http://c.soundapp.example/rest/v9/api/addVideo/", mParams, "POST");
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles CommonAsyncTask results by request id. For 12 the referral flag is set whatever the
	 * response says; for 19 the result is only parsed as JSON and logged. The outer finally
	 * dismisses the progress dialog in every case.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {
		try {

			switch (Request_id) {
			case 12:
				Preferences.setPreference(getActivity(), "is_first_time_reffer", true);
				break;
				
			case 19:
				try{
					new JSONObject(result);
					if(Consts.IS_DEBUG)
						Log.e("create result", result);
				
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * Plays a sound that is on the device by starting the background service, restarting it if it
	 * already runs. Otherwise it shows an offline toast and resets all rows, or starts
	 * DownloadFileFromURL for the row at position.
	 */
	public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar, String fileName, String fileUrl, String soundID, int position) {
		try {

			File file = new File(Consts.SDCARD_DIR+File.separator + fileName);
			if(file != null && file.exists()){
				
				if(isMyServiceRunning(BackgroundMusicPlayService.class))
				{
					Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
					context.stopService(mIntent);
					mIntent.putExtra("soundfile", file.getAbsolutePath());
					context.startService(mIntent);
				}else{
					Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
					mIntent.putExtra("soundfile", file.getAbsolutePath());
					context.startService(mIntent);
				}
			}else{
				
				if (!CommonUtils.isNetworkAvailable(getActivity())) {
					ToastUtils toastUtils = new ToastUtils(getActivity());
					toastUtils.showToast(getResources().getString(R.string.internet_alert));
					
					// When offline, every row goes back to idle so the tapped row does not stay in
					// the loading state.
					for(int i= 0; i < arraygetallsounds.size(); i++){
						ChildFolderSoundsModel childFolderSoundsModel = arraygetallsounds.get(i);
						
						childFolderSoundsModel.setPlaying(true);
						childFolderSoundsModel.setLoading(false);
					}
					
					mAdapter.notifyDataSetChanged();
				} else {
					DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(fileUrl, fileName, mProgressBar, mView, soundID, false, position);
					downloadFileFromURL.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//********************************Async Task For Showing Dialog ado Intro video**************************
	public void getAdsVideoDialog(Context context, String strFolderName) 
	{
		// Starts the background promo lookup for the given folder name.
		GetYoutubeURLAsync youtubeURLAsync = new GetYoutubeURLAsync(getActivity(),strFolderName);
		youtubeURLAsync.execute();
	}
	
	/**
	 * Promo lookup: shows the progress dialog, posts the user id and folder name in the
	 * background, and if a video is configured shows it in a dialog that cannot be cancelled.
	 */
	private class GetYoutubeURLAsync extends AsyncTask<Void, Void, Void>{
		
		private Context context;
		private Dialog mAdsDialog;
		private String strFolderName, strResult;
		public GetYoutubeURLAsync(Context context, String strFolderName) 
		{
			this.context = context;
			this.strFolderName = strFolderName;
		}
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			dialog = new Dialog(context,
					R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			
			try {
				
				RestClient mRestClient = new RestClient("http://c.soundapp.example/rest/v9/api/video_url/");
				mRestClient.addParam("user_id",Preferences.getPreference(getActivity(), "user_id"));
				mRestClient.addParam("folder_name",strFolderName);
				strResult = mRestClient.execute(RestClient.RequestMethod.POST);
				
				if (!strResult.equals("")|| !strResult.equals(null)) 
				{
					JSONObject mainJsonObj = new JSONObject(strResult);
					
					// The "code" field is compared as the string "200", and only then are the
					// video details read. Any other response leaves VideoURL as it was.
					if (mainJsonObj.getString("code").equals("200")) 
					{
						JSONObject mainVideoDetail = mainJsonObj.getJSONObject("video_details");
						
						if(mainVideoDetail != null)
						{
							// VideoURL gets a value only when "is_video" is "Y", ignoring case;
							// otherwise it is cleared so no promo dialog appears.
							if(mainVideoDetail.getString("is_video").equalsIgnoreCase("Y"))
							{
								VideoURL = mainVideoDetail.getString("folder_url_video");
							}
							else
							{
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
		
		@Override
		protected void onPostExecute(Void result) {
			
			super.onPostExecute(result);
			try {
				
				// The progress dialog is dismissed before the promo dialog opens, and again in
				// finally in case an exception skipped this step.
				if((dialog != null) && (dialog.isShowing())){
					dialog.dismiss();
				}
				
				if(VideoURL != null && VideoURL.length() > 0)
				{
					mAdsDialog = new Dialog(context, R.style.TransparentDialog);
					mAdsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    WindowManager.LayoutParams params = mAdsDialog.getWindow().getAttributes();
				    // A dim amount of 0 leaves the screen behind the promo dialog undimmed.
				    params.dimAmount = 0f;
				    mAdsDialog.getWindow().setAttributes(params);
					mAdsDialog.setContentView(R.layout.ads_player);
					// With cancelling turned off, the promo dialog closes only through the close
					// button or when the video finishes.
					mAdsDialog.setCancelable(false);
					mAdsDialog.show();
					
					//*************************Initialze The UI Components**********************************
					ivCloseButton = (ImageView)mAdsDialog.findViewById(R.id.iv_display_close);
					
					tvAdsTitle = (TextView) mAdsDialog.findViewById(R.id.tv_video_title);
					tvAdsTitle.setText(strFolderName);
					
					videoview = (VideoView) mAdsDialog.findViewById(R.id.youtubeplayerview);
					
					progressBar = (ProgressWheel) mAdsDialog.findViewById(R.id.progressBar_promo_video);
					progressBar.setVisibility(View.VISIBLE);
					
					Uri video = Uri.parse(VideoURL);
					videoview.setVideoURI(video);
					// Puts the video surface on top of the dialog window so the video is not drawn
					// behind it.
					videoview.setZOrderOnTop(true);
					videoview.requestFocus();
					
					//play the video
					videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							progressBar.setVisibility(View.GONE);
							videoview.start();
						}
					});
					videoview.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if(mAdsDialog != null)
							{
								mAdsDialog.dismiss();
							}
						}
					});
					// Sets "isFirstTimePromoYoutubeVideo" to true once the promo dialog has been
					// shown.
					Preferences.setPreference(getActivity(), "isFirstTimePromoYoutubeVideo", true);
					//***************************Close Button Click**************************
					ivCloseButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mAdsDialog != null)
							{
								mAdsDialog.dismiss();
							}
						}
					});
				}
				else
				{
					if(mAdsDialog != null)
					{
						mAdsDialog.dismiss();
					}
				}
			} 
			catch (Exception e){
				e.printStackTrace();
			}
			finally{
				if((dialog != null) && (dialog.isShowing())){
					dialog.dismiss();
				}
			}
		}
	}
	/**
	 * Sends the stored user id and referer key under request id 12; onTaskCompleted then sets the
	 * one-time flag so the call is not repeated.
	 */
	private void getRefferAPICalling() {
		
		if(CommonUtils.isNetworkAvailable(getActivity())){
			getRefferAPI = new CommonAsyncTask(getActivity(), this, "key", 12);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("child_id", Preferences.getPreference(context, "user_id"));
			mParams.put("app_transaction_id", Preferences.getPreference(context, "welnerio_referer_key"));
			
			getRefferAPI.execute("http://c.soundapp.example/rest/v9/api/app_share/", mParams, "POST");
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}
}
