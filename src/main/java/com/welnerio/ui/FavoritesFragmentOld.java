/*
 * Shows the favourite sounds read from MySoundDatabase in a list. Each row can toggle playback,
 * remove the sound from the favourites, or open CreateWelnerioActivity once the sound file is in
 * Consts.SDCARD_DIR. Playback goes to BackgroundMusicPlayService through an intent whose
 * "soundfile" extra holds a file path. A missing file is first downloaded by DownloadFileFromURL,
 * which plays it and stores its local path in the database. Row state is kept in the shared
 * soundsarray models, as a playing flag and a loading flag. The adapter reads these flags in every
 * getView, and onResume, the download task and ResponseReceiver reset them before calling
 * notifyDataSetChanged. The receiver is registered on the first play tap and unregistered in
 * onStop, and onPause stops the service.
 */
package com.welnerio.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.SoundModel;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.FontUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.io.FileOutputStream;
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
 * Favourites tab: lists the favourite sounds, plays them through BackgroundMusicPlayService and
 * opens CreateWelnerioActivity for sounds already saved on the device. On every SoundModel here,
 * isPlayingMySound() true means the row shows the play icon (idle). False means it shows the pause
 * icon.
 */
public class FavoritesFragmentOld extends Fragment {
	/**
	 * Used by the database update log in the download task; inside the adapter its own TAG field
	 * hides this one.
	 */
	public static final String TAG = FavoritesFragmentOld.class.getSimpleName();
	
	/**
	 * Bundle key under which newInstance stores the section number.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Replaced in onCreateView by the database result, and the adapter is given this same list
	 * object, so removals and flag changes made through either reference are seen by both.
	 */
	private ArrayList<SoundModel> soundsarray = new ArrayList<SoundModel>();
	private ListView listviewMySound;
	/**
	 * Empty-state panel shown in place of the list when there are no favourites; tapping it opens
	 * AANewListGridFragment.
	 */
	private RelativeLayout addsound_lv;
	private PopupMenu popup;
	private GetMySoundsAdapter adapter;
	/**
	 * Set only between the first play tap and onStop; the null checks at registration and in
	 * onStop keep it from being registered twice.
	 */
	private ResponseReceiver receiver;

	/**
	 * Passes the section number through the arguments bundle, which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static FavoritesFragmentOld newInstance(int sectionNumber) {
		FavoritesFragmentOld fragment = new FavoritesFragmentOld();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The fragment framework needs a public no-argument constructor to re-create the fragment.
	 */
	public FavoritesFragmentOld() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_favorite, container,
				false);
		setHasOptionsMenu(false);
		// Empties the list left from an earlier view creation before the favourites are read
		// again.
		soundsarray.clear();
		MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity	());
		listviewMySound = (ListView) rootView.findViewById(R.id.lv_getallsounds);
		addsound_lv = (RelativeLayout) rootView.findViewById(R.id.addsound_lv);
		
		// The adapter built below wraps this exact list, so the heart listener's remove() shrinks
		// soundsarray as well.
		soundsarray = mySoundDatabase.getFavorites("1");

		ColorDrawable sage = new ColorDrawable(getResources().getColor(
				R.color.listview_divide_color));
		listviewMySound.setDivider(sage);
		listviewMySound.setDividerHeight(1);
		if (soundsarray != null) {
			adapter = new GetMySoundsAdapter(getActivity(), soundsarray);
			listviewMySound.setAdapter(adapter);
		}

		// An empty result swaps the list for the add-sound panel; nothing here switches the panel
		// back, so it stays until the view is created again.
		if (soundsarray.size() <= 0) {
			addsound_lv.setVisibility(View.VISIBLE);
			listviewMySound.setVisibility(View.GONE);
		}

		addsound_lv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces whatever is in R.id.container with a new AANewListGridFragment.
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
		// Every row returns to the idle play icon, because onPause stopped the playback service
		// and no sound is playing on return.
		if (soundsarray != null && soundsarray.size() > 0) {
			for (int i = 0; i < soundsarray.size(); i++) {
				soundsarray.get(i).setPlayingMySound(true);
			}
		}
		adapter.notifyDataSetChanged();
		// Reports the screen name "My Favorite" to VelfieAnalyticsService on every resume.
		Intent intentAnalytics = new Intent(getActivity(),VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "My Favorite"); 
		getActivity().startService(intentAnalytics);	
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback each time the fragment leaves the foreground, so no sound keeps playing
		// behind another screen.
		Intent mIntent = new Intent(getActivity(),
				BackgroundMusicPlayService.class);
		mIntent.putExtra("isPlaying", false);
		getActivity().stopService(mIntent);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the field after unregistering lets the next play tap register a new receiver;
		// any exception thrown by unregisterReceiver is only printed.
		try {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Check for service is running or not :
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Walks every running service that ActivityManager reports and matches on the fully
		// qualified class name; callers use the answer to stop playback before starting a new
		// sound.
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(getActivity().ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Downloads one sound file into Consts.SDCARD_DIR on a worker thread. Back on the UI thread it
	 * plays the file, stores its path for soundID and marks row position as playing.
	 */
	private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {

		private String DownloadUrl = "", fileName = "";
		private File file = null;
		private boolean isDownloadStatus = false;
		private ProgressBar progressBar;
		private String soundID;
		/**
		 * Index into soundsarray of the row that is flipped to the pause icon when the download
		 * finishes.
		 */
		private int position;
		private ImageView ivPlayPause;
		boolean isclick;

		public DownloadFileFromURL(String DownloadUrl, String fileName,
				ProgressBar progressBar, ImageView ivPlayPause, String soundID,boolean isclick,int position) {
			this.progressBar = progressBar;
			this.DownloadUrl = DownloadUrl;
			this.fileName = fileName;
			this.ivPlayPause = ivPlayPause;
			this.soundID = soundID;
			this.isclick = isclick;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download starts, so the row's spinner can be shown
			// here.
			super.onPreExecute();
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * Download The File
		 **/
		protected Boolean doInBackground(Boolean... para) {

			// Stays false unless the file already exists or a 200 response body has been written
			// to it.
			Boolean status = false;
			/*
			 * Making a directory in SD_CARD to save download file we can make
			 * empty directory e.g. /mnt/sdcard/folder_name
			 */
			Consts.SDCARD_DIR.mkdir();

			// mkdir creates only the last directory level and fails if a parent is missing; mkdirs
			// then creates the whole path.
			if (!Consts.SDCARD_DIR.exists()) {
				Consts.SDCARD_DIR.mkdirs();
			}
			/* Total filename to save */
			file = new File(Consts.SDCARD_DIR, fileName);

			/* If file not exist then download */
			if (!file.exists()) {

				// An existing file counts as already downloaded and skips the request. Spaces
				// become %20 because HttpGet rejects a URI with raw spaces, e.g. "a b.mp3" becomes
				// "a%20b.mp3".
				try {
					/* Establish HttpClient Connection */
					HttpUriRequest request = new HttpGet(DownloadUrl.trim()
							.replaceAll(" ", "%20"));
					HttpClient httpClient = new DefaultHttpClient();

					// Blocking request on the worker thread; a network, URL or I/O failure lands
					// in the catch and leaves status false.
					HttpResponse response = httpClient.execute(request);

					StatusLine statusLine = response.getStatusLine();
					// Any status code other than 200 returns false without throwing.
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						/* Get Response Data in bytes format */
						HttpEntity entity = response.getEntity();
						// The whole body is read into memory before the output file is opened, so
						// a failed read creates no file.
						byte[] bytes = EntityUtils.toByteArray(entity);

						/* Write bytes data in File Output Stream. */
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(bytes);
						fos.flush();
						fos.close();

						status = true;
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			} else
				status = true;

			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread with the value returned by doInBackground.
			super.onPostExecute(result);

			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			if (result) {
				if (Consts.IS_DEBUG)
					Log.e(getTag(), "Save File Path : " + file.getAbsolutePath());
				 
				/*********** Play Downloded Sound ****************/
				try {

					// A running service is stopped first, so the new soundfile intent starts a
					// fresh instance instead of being delivered to the running one.
					if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
						Intent mIntent = new Intent(getActivity(),
								BackgroundMusicPlayService.class);
						getActivity().stopService(mIntent);

						mIntent.putExtra("soundfile", file.getAbsolutePath());
						getActivity().startService(mIntent);
					} else {
						Intent mIntent = new Intent(getActivity(),
								BackgroundMusicPlayService.class);
						mIntent.putExtra("soundfile", file.getAbsolutePath());
						getActivity().startService(mIntent);
					}
					
					/*****************************************************/
					
					MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
					// Writes the file's absolute path into the local_path column for soundID; the
					// count returned by updateColumn is only logged.
					ContentValues mEntites = new ContentValues();
					mEntites.put("local_path", file.getAbsolutePath());
					long id1 = mySoundDatabase.updateColumn(soundID, mEntites);
					if (Consts.IS_DEBUG)
						Log.e(TAG, "Update Flag** : " + id1);

					// Only the row at position gets the pause icon and loses its spinner; the
					// other rows keep the flags set by the tap that started the download.
					for (int i = 0; i < soundsarray.size(); i++) {

						SoundModel mChildFolderSoundsModel = soundsarray
								.get(i);

						if (i == position) {

							mChildFolderSoundsModel.setPlayingMySound(false);
							mChildFolderSoundsModel.setLoading(false);
						}
					}
					adapter.notifyDataSetChanged();

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				// On failure only a debug log is written.
				if (Consts.IS_DEBUG)
					Log.e(getTag(), "Download file issue.");
			}
		}
	}

	/**
	 * @param mView
	 *            - Play Image
	 * @param mProgressBar
	 *            - Progress Bar
	 * @param fileName
	 *            - Name of File to save in SD_CARD
	 * @param fileUrl
	 *            - Download Url
	 * @param soundID
	 *            - Sound ID
	 */
	public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar,
			String fileName, String fileUrl, String soundID,boolean isClick,int position) {
		// An existing file in Consts.SDCARD_DIR is played at once; otherwise a DownloadFileFromURL
		// task downloads, plays and records it. The row flags are not changed here, because the
		// caller has already set them.
		try {

			/**
			 * Making a directory in SD_CARD to save download file we can make
			 * empty directory e.g. /mnt/sdcard/folder_name
			 */
			Consts.SDCARD_DIR.mkdir();
			if (!Consts.SDCARD_DIR.exists()) {
				Consts.SDCARD_DIR.mkdirs();
			}

			File file = null;

			// Builds the same path that the download task builds from SDCARD_DIR and fileName, so
			// both agree on whether the file exists.
			file = new File(Consts.SDCARD_DIR + File.separator + fileName);

			/* If file exists then play it, otherwise download it */
			if (file != null && file.exists()) {

				// Stops any running playback before starting, as in onPostExecute.
				if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
					Intent mIntent = new Intent(getActivity(),BackgroundMusicPlayService.class);
					getActivity().stopService(mIntent);

					mIntent.putExtra("soundfile", file.getAbsolutePath());
					getActivity().startService(mIntent);
				} else {
					Intent mIntent = new Intent(getActivity(),BackgroundMusicPlayService.class);
					mIntent.putExtra("soundfile", file.getAbsolutePath());
					getActivity().startService(mIntent);
				}
				
			} else {
				// The task gets the row's views, sound ID and index so it can update that row when
				// it finishes.
				DownloadFileFromURL mDownloadFileFromURL = new DownloadFileFromURL(fileUrl, fileName, mProgressBar, mView, soundID,isClick,position);
				mDownloadFileFromURL.execute();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Binds each SoundModel to a row_favsounds row and wires three tap targets: the heart removes
	 * the favourite, the play area toggles playback, and the detail area opens the creation screen
	 * or starts a download.
	 */
	public class GetMySoundsAdapter extends BaseAdapter {

		private final String TAG = this.getClass().getSimpleName();
		private Context mContext;
		/**
		 * The same list object as soundsarray.
		 */
		public ArrayList<SoundModel> arraygetallsounds;
		private LayoutInflater inflater;
		private MySoundHolder mySoundHolder;

		public GetMySoundsAdapter(Context mContext,
				ArrayList<SoundModel> arraygetallsounds) {
			this.mContext = mContext;
			this.arraygetallsounds = arraygetallsounds;
			inflater = LayoutInflater.from(getActivity());
		}

		public int getCount() {
			return this.arraygetallsounds.size();
		}

		public Object getItem(int position) {
			return this.arraygetallsounds.get(position);
		}

		public long getItemId(int position) {
			// The position is used as the ID, so IDs shift when a favourite is removed.
			return position;
		}

		public View getView(final int position, View v, ViewGroup parent) {

			// A recycled row carries its holder in its tag, so inflating and findViewById are only
			// needed for new rows.
			if (v == null) {

				v = inflater.inflate(R.layout.row_favsounds, null);

				mySoundHolder = new MySoundHolder();
				mySoundHolder.tvsoundtitle = (TextView) v
						.findViewById(R.id.tv_soundtitle);
				FontUtils.setFont(mContext, mySoundHolder.tvsoundtitle,
						mContext.getResources().getString(
								R.string.font_droidsans));
				mySoundHolder.tvuploadedBy = (TextView) v
						.findViewById(R.id.tv_uploadedby);
				FontUtils.setFont(mContext, mySoundHolder.tvuploadedBy,
						mContext.getResources().getString(
								R.string.font_droidsans));

				mySoundHolder.myPlaySoundLayout = (LinearLayout) v
						.findViewById(R.id.myPlaySoundLayout);
				mySoundHolder.mySoundDetailLayout = (LinearLayout) v
						.findViewById(R.id.ll_sound_detail);
				mySoundHolder.mProgressBar = (ProgressBar) v
						.findViewById(R.id.progress_download_mp3);
				mySoundHolder.img_icon = (ImageView) v
						.findViewById(R.id.img_icon_my_sound);
				mySoundHolder.img_icon
						.setBackgroundResource(R.drawable.play);

				mySoundHolder.imageFavorite = (ImageView) v
						.findViewById(R.id.img_favourite_sound);
				
				v.setTag(mySoundHolder);
			} else {
				mySoundHolder = (MySoundHolder) v.getTag();
			}

			/* Change Image as Per the Play or Pause */
			if (arraygetallsounds.get(position).isLoading()) {

				// Loading takes precedence: the spinner replaces the icon whatever the playing
				// flag says.
				mySoundHolder.img_icon.setVisibility(View.INVISIBLE);
				mySoundHolder.mProgressBar.setVisibility(View.VISIBLE);
			} else {
				if (arraygetallsounds.get(position).isPlayingMySound()) {

					mySoundHolder.mProgressBar.setVisibility(View.GONE);
					mySoundHolder.img_icon.setVisibility(View.VISIBLE);
					mySoundHolder.img_icon
							.setBackgroundResource(R.drawable.play);
				} else {

					mySoundHolder.mProgressBar.setVisibility(View.GONE);
					mySoundHolder.img_icon.setVisibility(View.VISIBLE);
					mySoundHolder.img_icon
							.setBackgroundResource(R.drawable.pause_button);
				}
			}

			mySoundHolder.tvsoundtitle.setText(arraygetallsounds.get(position)
					.getSoundName());
			// The uploader name is shown after a fixed "Uploaded by " prefix.
			mySoundHolder.tvuploadedBy.setText("Uploaded by "
					+ arraygetallsounds.get(position).getAddedBy());
			mySoundHolder.imageFavorite.setOnClickListener(new OnClickListener() { 
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					SoundModel model = arraygetallsounds.get(position);
					try
					{
						MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
						ContentValues mEntites = new ContentValues();
						mEntites.put("is_favorite_sound", "0");
						// This overload matches the row by both sound ID and tags, unlike the
						// two-argument call in the download task.
						long id1 = mySoundDatabase.updateColumn(arraygetallsounds.get(position).getSoundID(),arraygetallsounds.get(position).getTags(),mEntites);
						if (Consts.IS_DEBUG)
							Log.e(TAG, "Update Flag** : " + id1);
						model.setIsFavorite("0");
						
						 if(arraygetallsounds.size()<=0){
							 addsound_lv.setVisibility(View.VISIBLE);
							 listviewMySound.setVisibility(View.GONE);
						 }else{
							 // remove(position) uses the position captured when this row was
							 // bound. Setting the adapter again and notifying redraws the
							 // remaining rows under their new positions.
							 arraygetallsounds.remove(position);
							 listviewMySound.setAdapter(adapter);
							 
							 notifyDataSetChanged();
							 mySoundHolder.imageFavorite.setBackground(null);
							 // Removing any favourite also stops playback, whichever sound is
							 // playing.
							 if (isMyServiceRunning(BackgroundMusicPlayService.class)) {
							 Intent mIntent = new Intent(getActivity(),BackgroundMusicPlayService.class);
							 getActivity().stopService(mIntent);	
							 }
						 }	
	
					}catch (Exception e) {
						e.printStackTrace();
					}
					// The list holds the row until it is removed above, so emptiness is known
					// only now: the last favourite gone shows the add-sound panel.
					if (arraygetallsounds.size() <= 0) {
						addsound_lv.setVisibility(View.VISIBLE);
						listviewMySound.setVisibility(View.GONE);
					}
				}
			});
			
			mySoundHolder.myPlaySoundLayout
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// The file name is the text after the URL's last '/', e.g.
							// ".../sounds/rain.mp3" gives "rain.mp3"; it names the cached copy in
							// SDCARD_DIR.
							String fileName = arraygetallsounds.get(position).getSoundUrl().substring(arraygetallsounds.get(position).getSoundUrl().lastIndexOf('/') + 1, arraygetallsounds.get(position).getSoundUrl().length());

							// One pass sets every row: the tapped row toggles and all other rows
							// go back to idle, so at most one row shows the pause icon.
							for (int i = 0; i < arraygetallsounds.size(); i++) {

								SoundModel mChildFolderSoundsModel = arraygetallsounds.get(i);

								if (i == position) {

									/*
									 * If sound is play and click on it then pause
									 * the sound or downlaod and play the sound
									 */
									if (mChildFolderSoundsModel.isPlayingMySound()) {

										/*
										 * Here - Before download make sure that
										 * the file is alreay their or not a file
										 * name and see if already then directly
										 * play it
										 */
										File file = null;

										file = new File(Consts.SDCARD_DIR
												+ File.separator + fileName);

										// Idle row: if the file is present, the pause icon shows
										// at once; if not, the spinner shows while the download
										// runs.
										if (file != null && file.exists()) {

											mChildFolderSoundsModel
													.setPlayingMySound(false);

											mChildFolderSoundsModel
													.setLoading(false);
										} else {

											mChildFolderSoundsModel
													.setPlayingMySound(false);
											mChildFolderSoundsModel
													.setLoading(true);
										}
										// Passes i, which equals position inside this branch.
										DownloadSaveFile(
												mySoundHolder.img_icon,
												mySoundHolder.mProgressBar,
												fileName,
												arraygetallsounds.get(position)
														.getSoundUrl(),
												arraygetallsounds.get(position)
														.getSoundID(),false,i);
									} else {

										/*
										 * If sound is not currently play then
										 * stop the current play sound and play
										 * selected one
										 */
										mChildFolderSoundsModel
												.setPlayingMySound(true);
										mChildFolderSoundsModel
												.setLoading(false);

										// Tapping a row that is playing stops the service and
										// returns the row to idle.
										Intent mIntent = new Intent(
												getActivity(),
												BackgroundMusicPlayService.class);
										mContext.stopService(mIntent);
									}
								} else {

									mChildFolderSoundsModel
											.setPlayingMySound(true);
									mChildFolderSoundsModel.setLoading(false);
								}
							}
							notifyDataSetChanged();
							
							// The completion receiver is registered on the first play tap and kept
							// until onStop.
							if (receiver == null) {
								receiver = new ResponseReceiver();
								IntentFilter filter = new IntentFilter(
										ResponseReceiver.ACTION_SONG);
								getActivity().registerReceiver(receiver, filter);
							}
						}
					});

			mySoundHolder.mySoundDetailLayout
			.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String fileName = arraygetallsounds.get(position).getSoundUrl().substring(arraygetallsounds.get(position).getSoundUrl().lastIndexOf('/') + 1, arraygetallsounds.get(position).getSoundUrl().length());
					File file = null;
					file = new File(Consts.SDCARD_DIR + File.separator + fileName);
					
					// A missing file makes the detail tap act like the play tap; a file already
					// saved opens CreateWelnerioActivity instead.
					if (file != null && !file.exists()) {
					for (int i = 0; i < arraygetallsounds.size(); i++) {

						SoundModel mChildFolderSoundsModel = arraygetallsounds.get(i);

						if (i == position) {

							/*
							 * If sound is play and click on it then pause
							 * the sound or downlaod and play the sound
							 */
							if (mChildFolderSoundsModel.isPlayingMySound()) {

								
								if (file != null && file.exists()) {
									mChildFolderSoundsModel
											.setPlayingMySound(false);

									mChildFolderSoundsModel
											.setLoading(false);
								} else {

									mChildFolderSoundsModel
											.setPlayingMySound(false);
									mChildFolderSoundsModel
											.setLoading(true);
								}
								DownloadSaveFile(
										mySoundHolder.img_icon,
										mySoundHolder.mProgressBar,
										fileName,
										arraygetallsounds.get(position).getSoundUrl(),
										arraygetallsounds.get(position).getSoundID(),false,i);
							} else {

								/*
								 * If sound is not currently play then
								 * stop the current play sound and play
								 * selected one
								 */
								mChildFolderSoundsModel
										.setPlayingMySound(true);
								mChildFolderSoundsModel
										.setLoading(false);

								Intent mIntent = new Intent(getActivity(),BackgroundMusicPlayService.class);
								mContext.stopService(mIntent);
								
							}
						} else {

							mChildFolderSoundsModel
									.setPlayingMySound(true);
							mChildFolderSoundsModel.setLoading(false);
						}
					}
					notifyDataSetChanged();
					}else{	
						/*
						 ****************** Calling  Create Welnerio Screen
						 */
						Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
						// Here "myaudiofile" carries the local path and "soundfile" carries the
						// sound's name, whereas in the service intents "soundfile" is a path.
						mIntent.putExtra("myaudiofile", file.getAbsolutePath());
						mIntent.putExtra("soundfile", arraygetallsounds.get(position).getSoundName());
						mIntent.putExtra("uploaded", arraygetallsounds.get(position).getAddedBy());
						mIntent.putExtra("soundid", arraygetallsounds.get(position).getSoundID());
						mIntent.putExtra("tags", arraygetallsounds.get(position).getTags());
						mIntent.putExtra("lyrics", arraygetallsounds.get(position).getSoundLyrics());
						mIntent.putExtra("logoURL", arraygetallsounds.get(position).getLogoURL());
						getActivity().startActivity(mIntent);
					}
				}
			});

			return v;
		}
	}

	/**
	 * View references cached per row through setTag, so getView can skip repeated findViewById
	 * calls.
	 */
	private class MySoundHolder {

		LinearLayout myPlaySoundLayout,mySoundDetailLayout;
		TextView tvsoundtitle,tvuploadedBy;
		ImageView img_icon, imageFavorite;
		ProgressBar mProgressBar;
	}

	/**
	 * Resets every row to the idle play icon when an ACTION_SONG broadcast arrives; it is
	 * registered by the play listener and removed in onStop.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * The receiver's filter matches only this exact action string, so a sender must use the
		 * same value.
		 */
		public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Consts.IS_DEBUG)
				Log.e(getTag(), "Song complete My Sound Fragment");
			
			// The loop covers the whole shared list, not just the row that was playing.
			if (intent != null) {
				/**
				 * if Song completed its 1 time life cycle That time set all Buttons from pause to play icon
				 */

				for (int i = 0; i < soundsarray.size(); i++) {
					SoundModel mChildFolderSoundsModel = soundsarray.get(i);
					mChildFolderSoundsModel.setPlayingMySound(true);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
