/*
 * Shows the user's saved sounds from MySoundDatabase in a searchable list, plays them through
 * BackgroundMusicPlayService, downloads audio files that are not yet stored locally, and starts
 * the create and share flows. onCreateView loads the rows and binds GetMySoundsAdapter, and the
 * activity's search box drives the adapter's Filter. That Filter also records the search term that
 * highlight uses to colour matching titles. Each SoundModel carries playing, loading and expand
 * flags; the click handlers, the download task, onResume and ResponseReceiver rewrite these flags
 * and then call notifyDataSetChanged, and getView turns them into icons and panel visibility.
 * Sharing goes through shareByType, which applies a quota per 24-hour window, kept in Preferences,
 * before shareSound sends the local file.
 */
package com.welnerio.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.welnerio.db.MySoundDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.model.SoundModel;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MySoundFragment extends Fragment {

	public static final String TAG = MySoundFragment.class.getSimpleName();
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ListView listviewMySound;
	/**
	 * Unfiltered list for this screen. onCreateView replaces it with the database result and hands
	 * the same object to the adapter as its arraygetallsounds, so removals here and the
	 * ResponseReceiver reset act on the adapter's full list.
	 */
	private ArrayList<SoundModel> soundsarray = new ArrayList<SoundModel>();
	private GetMySoundsAdapter adapter;
	/**
	 * fileLogo is set in onCreateView before the logo download starts, so the create button always
	 * has a path to pass even while the file is still being fetched.
	 */
	public File fileLogo, destFile;
	private RelativeLayout addsound_lv;
	/**
	 * Registered the first time a play or detail row is tapped, and unregistered and nulled in
	 * onStop so that a later tap registers it again.
	 */
	private ResponseReceiver receiver;
	/**
	 * Share-target keys passed to shareByType; shareSound matches them ignoring case.
	 */
	public final String SHARE_BY_MENU = "menu";
	public final String SHARE_BY_WHATS_UP = "whatsapp";
	public final String SHARE_BY_MENU_FB = "fbmessenger";
	/**
	 * Package names checked with CheckApp, then set as the explicit target of the send intent.
	 */
	private String PK_WHATSAPP = "com.whatsapp";
	private String PK_FB_MESSENGER = "com.facebook.orca";

	private PopupMenu popup;
	private Dialog dialog;
	/**
	 * Source of the logo image; the text after its last slash becomes the local file name under
	 * Consts.IMAGE_LOGO_SDCARD_DIR.
	 */
	private String strLogoURL = "http://media.example/images/logo/default_logo1.png";

	/**
	 * Written by the adapter's performFiltering and read by highlight; it is empty until the first
	 * search keystroke.
	 */
	String search = "";
	private String screenName = "MySoundsScreen";
	/**
	 * Read from preferences in onCreateView and sent with each analytics event raised on this
	 * screen.
	 */
	private String email = "";

	/**
	 * Stores the section number in the arguments bundle under ARG_SECTION_NUMBER so the value
	 * survives fragment recreation.
	 */
	public static MySoundFragment newInstance(int sectionNumber) {
		MySoundFragment fragment = new MySoundFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Builds the list, decides between the list and the add-sound panel, wires the activity
		// search box, and starts the logo download.
		View rootView = inflater.inflate(R.layout.fragment_my_sound, container,
				false);
		email = Preferences.getPreference(getActivity(),
				"user_email");
		setHasOptionsMenu(false);

		Preferences.setPreference(getActivity(),
				"isFirstTimePromoYoutubeVideo", true);

		soundsarray.clear();
		MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());

		listviewMySound = (ListView) rootView
				.findViewById(R.id.lv_getallsounds);
		addsound_lv = (RelativeLayout) rootView
				.findViewById(R.id.addsound_lv);
		// Loads the rows for key "1" and reverses the order the database returns them in before
		// display.
		soundsarray = mySoundDatabase.getMySounds("1");
		Collections.reverse(soundsarray);
		listviewMySound.setDivider(null);
		listviewMySound.setDividerHeight(10);

		if (soundsarray != null) {
			adapter = new GetMySoundsAdapter(getActivity(), soundsarray);
			listviewMySound.setAdapter(adapter);
		}

		// With no saved sounds, the activity's search icon is hidden and the add-sound panel is
		// shown instead. Otherwise the search box is wired so that each text change re-filters the
		// adapter.
		if (soundsarray.size() <= 0) {
			((WelnerioMainActivity) WelnerioMainActivity.mContext).imgSearch.setVisibility(View.GONE);
			addsound_lv.setVisibility(View.VISIBLE);
		} else {
			((WelnerioMainActivity) WelnerioMainActivity.mContext).imgSearch.setVisibility(View.VISIBLE);
			((WelnerioMainActivity) WelnerioMainActivity.mContext).editSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					CommonUtils.showLog(s);
					// Filtering runs asynchronously; publishResults later swaps the adapter's
					// visible list and refreshes the rows.
					adapter.getFilter().filter(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

		}

		// Tapping the add-sound panel replaces the activity's container with a new
		// AddSoundFragment.
		addsound_lv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment fragment = new AddSoundFragment();
				if (fragment != null) {
					FragmentManager fragmentManager = getActivity()
							.getSupportFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.container, fragment).commit();
				}
			}
		});

		// Takes the text after the last '/', for example "default_logo1.png" from the logo path.
		// With no slash, lastIndexOf returns -1, so the whole string is used.
		String logofilename = strLogoURL.substring(
				strLogoURL.lastIndexOf('/') + 1, strLogoURL.length());
		fileLogo = new File(Consts.IMAGE_LOGO_SDCARD_DIR + File.separator
				+ logofilename);

		// The empty string passed to execute is ignored; the task reads the URL given to its
		// constructor.
		DownloadSearchLogoImgAsyncTask mDownloadImageAsyncTask = new DownloadSearchLogoImgAsyncTask(
				strLogoURL);
		mDownloadImageAsyncTask.execute("");

		return rootView;
	}

	/**
	 * Downloads the logo image into the logo directory on a background thread and overwrites
	 * fileLogo with the same path.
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
		protected String doInBackground(String... params) {
			String status = null;
			try {
				if (mDownloadUrl != null) {
					// The file name is taken from strLogoURL rather than mDownloadUrl; this
					// matches because onCreateView passes strLogoURL as the URL.
					String logofilename = strLogoURL.substring(
							strLogoURL.lastIndexOf('/') + 1, strLogoURL.length());
					fileLogo = new File(Consts.IMAGE_LOGO_SDCARD_DIR,
							logofilename);
					if (Consts.IS_DEBUG) {
						Log.v("Velfie", "Logo File Download "
								+ mDownloadUrl);
					}
					// Streams the response to the file in 1024-byte chunks. publishProgress
					// reports the running byte total, and onProgressUpdate does nothing beyond the
					// superclass.
					URL url = new URL(mDownloadUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					urlConnection.connect();
					FileOutputStream fileOutput = new FileOutputStream(
							fileLogo);
					InputStream inputStream = urlConnection.getInputStream();
					int downloadedSize = 0;
					byte[] buffer = new byte[1024];

					int bufferLength = 0;
					// read returns -1 at end of stream, so the loop ends there; it would also end
					// on a zero-length read.
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
						publishProgress(downloadedSize);
					}
					fileOutput.close();
				}
				// status is "true" whenever no exception is thrown, even when mDownloadUrl
				// is null and nothing was fetched. It stays null on any exception.
				status = "true";
			} catch (final MalformedURLException e) {
				e.printStackTrace();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result means doInBackground completed without an exception; in that case
			// the completion is logged in debug builds.
			if (result != null) {
				if (Consts.IS_DEBUG) {
					Log.v("Velfie", "**********************Logo File Downloaded "
							+ result);
				}
			}
		}
	}

	/**
	 * Shows the row's overflow menu; position indexes the adapter's filtered list.
	 */
	private void showPopupMenu(View view, final String songName,
			final int position) {
		popup = new PopupMenu(getActivity(), view);
		popup.getMenuInflater().inflate(R.menu.popup_delete, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.menu_create_velfie:

					// Walks the full list and compares each row by identity with the filtered row
					// at position. The matching row ends expanded, because both branches set true,
					// and every other row is collapsed.
					for (int i = 0; i < soundsarray.size(); i++) {
						SoundModel mChildFolderSoundsModel = soundsarray.get(i);
						if (mChildFolderSoundsModel == adapter.getItem(position)) {
							if (mChildFolderSoundsModel.isExpandView() == false) {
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
					shareByType(SHARE_BY_MENU, position);
					break;

				case R.id.menu_share_whatup:
					shareByType(SHARE_BY_WHATS_UP, position);
					break;

				case R.id.menu_share_fb:
					shareByType(SHARE_BY_MENU_FB, position);
					break;

				// Deletion goes through a confirmation dialog; nothing is removed until the user
				// confirms.
				case R.id.menu_delete:
					deleteNotify(getActivity(), songName, position);
					break;
				}
				// Returning false reports the menu click as not consumed to PopupMenu.
				return false;
			}
		});

		popup.show();
	}

	/**
	 * Restores the section title, resets every row to idle, and sends an analytics event for this
	 * screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (WelnerioMainActivity.tvActionbarTitle != null) {
			WelnerioMainActivity.tvActionbarTitle
					.setText(getResources().getString(R.string.title_tab_section3));
		}

		// Setting the playing flag to true puts each row back to the listen icon; see getView for
		// how the flag is read.
		if (soundsarray != null && soundsarray.size() > 0) {
			for (int i = 0; i < soundsarray.size(); i++) {
				SoundModel mChildFolderSoundsModel = soundsarray.get(i);
				mChildFolderSoundsModel.setPlayingMySound(true);
			}
		}

		adapter.notifyDataSetChanged();

		// analytics
		Intent intentAnalytics = new Intent(getActivity(),
				VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "My Sound");
		getActivity().startService(intentAnalytics);

	}

	/**
	 * Backs the list with a full list and a filtered view of it, and builds each row's play,
	 * create and share controls.
	 */
	public class GetMySoundsAdapter extends BaseAdapter implements Filterable {
		private final String TAG = getClass().getSimpleName();
		private Context mContext;
		/**
		 * arraygetallsounds is the source for filtering; fltrgetallsounds is what getCount,
		 * getItem and getView read.
		 */
		private ArrayList<SoundModel> arraygetallsounds, fltrgetallsounds;
		private LayoutInflater inflater;
		private MySoundHolder mySoundHolder;

		public GetMySoundsAdapter(Context mContext,
				ArrayList<SoundModel> arraygetallsounds) {
			this.mContext = mContext;
			// Both fields start as the same list object, so until the first filter result the
			// visible rows are the full list.
			this.arraygetallsounds = arraygetallsounds;
			this.fltrgetallsounds = arraygetallsounds;

			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return fltrgetallsounds.size();
		}

		@Override
		public SoundModel getItem(int position) {
			return fltrgetallsounds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions in the filtered list, so they change whenever a filter
			// result is published.
			return position;
		}

		/**
		 * Returns a new Filter on every call; each keystroke in onCreateView therefore uses a
		 * fresh instance.
		 */
		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {

					// Runs on the UI thread after performFiltering. It replaces the visible list
					// with the result, which is the full list itself when the constraint is empty.
					fltrgetallsounds = (ArrayList<SoundModel>) results.values; // has
																				// the
																				// filtered
																				// values
					notifyDataSetChanged(); // notifies the data with new
											// filtered values
				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// Runs on a worker thread. Storing the constraint in search lets the next
					// getView colour the matched text through highlight.
					search = constraint.toString();

					FilterResults results = new FilterResults(); // Holds the
																	// results
																	// of a
																	// filtering
																	// operation
																	// in
																	// values
					ArrayList<SoundModel> FilteredArrList = new ArrayList<SoundModel>();

					// The constructor sets arraygetallsounds, so this copy of the visible list is
					// made only when the adapter was given null.
					if (arraygetallsounds == null) {
						arraygetallsounds = new ArrayList<SoundModel>(
								fltrgetallsounds); // saves the original data in
													// arraygetallsounds
					}

					/********
					 * 
					 * If constraint(CharSequence that is received) is null or
					 * empty returns the original values (arraygetallsounds),
					 * else does the Filtering and returns
					 * FilteredArrList(Filtered)
					 * 
					 ********/
					if (constraint == null || constraint.length() == 0) {

						// set the Original result to return
						results.count = arraygetallsounds.size();
						results.values = arraygetallsounds;
					} else {
						// Matching is a case-insensitive substring test. For example, the
						// constraint "Rain" becomes "rain", which keeps "Purple Rain" but drops
						// "Sunset".
						constraint = constraint.toString().toLowerCase();
						for (int i = 0; i < arraygetallsounds.size(); i++) {
							String data = arraygetallsounds.get(i)
									.getSoundName();
							if (data.toLowerCase().contains(
									constraint.toString().toLowerCase())) {
								FilteredArrList.add(arraygetallsounds.get(i));
							}
						}
						// set the Filtered result to return
						results.count = FilteredArrList.size();
						results.values = FilteredArrList;
					}
					return results;
				}
			};
			return filter;
		}

		/**
		 * Reuses recycled rows through MySoundHolder, sets icons and panels from the model's
		 * flags, and re-creates every listener so that each one captures this bind's position and
		 * model.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Views are looked up once per inflated row and cached in the view's tag; recycled
			// rows take the holder from the tag instead.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_mysounds_new, null);

				mySoundHolder = new MySoundHolder();
				mySoundHolder.tvsoundtitle = (TextView) convertView
						.findViewById(R.id.tv_soundtitle);
				FontUtils.setFont(mContext, mySoundHolder.tvsoundtitle,
						mContext.getResources().getString(
								R.string.font_droidsans));

				mySoundHolder.tvuploadedBy = (TextView) convertView
						.findViewById(R.id.tv_uploadedby);
				FontUtils.setFont(mContext, mySoundHolder.tvuploadedBy,
						mContext.getResources().getString(
								R.string.font_droidsans));

				mySoundHolder.myPlaySoundLayout = (LinearLayout) convertView
						.findViewById(R.id.myPlaySoundLayout_mysounds);
				mySoundHolder.mySoundDetailLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_sound_detail);

				mySoundHolder.img_right = (ImageView) convertView
						.findViewById(R.id.img_right);
				mySoundHolder.mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.progress_download_mp3);
				mySoundHolder.img_icon = (ImageView) convertView
						.findViewById(R.id.img_icon_my_sound);
				// Every new row starts with the idle listen icon, and its expand panel and divider
				// start hidden until the flags below say otherwise.
				mySoundHolder.img_icon.setBackgroundResource(R.drawable.listen_view);

				mySoundHolder.img_options = (ImageView) convertView
						.findViewById(R.id.img_options_my_sounds);
				mySoundHolder.img_options.setVisibility(View.VISIBLE);

				mySoundHolder.llcreateVelfie = (LinearLayout) convertView
						.findViewById(R.id.create_velfie_view);
				mySoundHolder.llWhatsapp = (LinearLayout) convertView
						.findViewById(R.id.whatsup_view);
				mySoundHolder.llFBMessenger = (LinearLayout) convertView
						.findViewById(R.id.fb_messgenger_view);
				mySoundHolder.llShareOther = (LinearLayout) convertView
						.findViewById(R.id.share_view);
				mySoundHolder.llExpandView = (LinearLayout) convertView
						.findViewById(R.id.ll_expand_view);
				mySoundHolder.llExpandView.setVisibility(View.GONE);
				mySoundHolder.viewVerticalDevider = convertView
						.findViewById(R.id.view_vertical_divider);
				mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);
				convertView.setTag(mySoundHolder);
			} else {
				mySoundHolder = (MySoundHolder) convertView.getTag();
			}

			// Position indexes the filtered list, matching getCount.
			final SoundModel model = fltrgetallsounds.get(position);
			// A false playing flag means the row is playing or loading and shows the pause icon;
			// true is the idle state with the listen icon.
			if (model.isPlayingMySound() == false) {
				mySoundHolder.img_icon.setBackgroundResource(R.drawable.pause_button);
			} else {
				mySoundHolder.img_icon.setBackgroundResource(R.drawable.listen_view);
			}

			if (model.isExpandView()) {
				mySoundHolder.llExpandView.setVisibility(View.VISIBLE);
				mySoundHolder.viewVerticalDevider.setVisibility(View.VISIBLE);
			} else {
				mySoundHolder.llExpandView.setVisibility(View.GONE);
				mySoundHolder.viewVerticalDevider.setVisibility(View.GONE);
			}

			// Colours the part of the title that matches the current search term.
			mySoundHolder.tvsoundtitle.setText(highlight(model.getSoundName()));
			mySoundHolder.tvuploadedBy.setText(model.getAddedBy());

			mySoundHolder.img_options
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPopupMenu(v, model.getSoundName(), position);
						}

					});

			// Toggles playback for the tapped row and resets every other row in the filtered list.
			mySoundHolder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
					app42Model.setKey("SelectMySoundTitle");
					app42Model.setValue(model.getSoundName());
					app42List.add(app42Model);
					CommonUtils.analyticsApp42(app42List, "SelectMySound",
							screenName, email, getActivity());
					String fileName;
					// The file name comes from the last path segment of the sound URL, or of the
					// local path when the URL is empty. For example, ".../sounds/beat.mp3" gives
					// "beat.mp3", which is looked up under Consts.SDCARD_DIR_MY_SOUND.
					if (model.getSoundUrl().equals("")) {
						fileName = model.getLocalPath().substring(
								model.getLocalPath().lastIndexOf('/') + 1,
								model.getLocalPath().length());
					} else {
						fileName = model.getSoundUrl().substring(
								model.getSoundUrl().lastIndexOf('/') + 1,
								model.getSoundUrl().length());
					}
					for (int i = 0; i < fltrgetallsounds.size(); i++) {
						SoundModel mChildFolderSoundsModel = fltrgetallsounds.get(i);
						if (i == position) {
							// The row was playing, so it returns to idle and the music service is
							// stopped.
							if (mChildFolderSoundsModel.isPlayingMySound() == false) {
								mChildFolderSoundsModel.setPlayingMySound(true);
								mChildFolderSoundsModel.setLoading(false);
								Intent mIntent = new Intent(getActivity(),
										BackgroundMusicPlayService.class);
								mContext.stopService(mIntent);
							} else {

								// The row was idle. If the file is already on disk, playback
								// restarts on it at once; otherwise the row is marked as loading.
								File file = new File(
										Consts.SDCARD_DIR_MY_SOUND
												+ File.separator + fileName);
								if (file != null && file.exists()) {

									mChildFolderSoundsModel.setPlayingMySound(false);
									mChildFolderSoundsModel.setLoading(false);

									Intent mIntent = new Intent(getActivity(),
											BackgroundMusicPlayService.class);
									mContext.stopService(mIntent);
									mIntent.putExtra("soundfile",
											file.getAbsolutePath());

									if (Consts.IS_DEBUG) {
										Log.i(" if...soundfile in my sounds",
												file.getAbsolutePath());
									}
									mContext.startService(mIntent);
								} else {

									mChildFolderSoundsModel.setPlayingMySound(false);
									mChildFolderSoundsModel.setLoading(true);

								}
								// Called in both cases. For an existing file it restarts the
								// service with the same path; for a missing file it starts
								// DownloadFileFromURL for row i.
								DownloadSaveFile(mySoundHolder.img_icon,
										mySoundHolder.mProgressBar, fileName,
										fltrgetallsounds.get(i).getSoundUrl(),
										fltrgetallsounds.get(i).getSoundID(),
										false, i);

								mySoundHolder.llExpandView
										.setVisibility(View.VISIBLE);
								mySoundHolder.viewVerticalDevider
										.setVisibility(View.VISIBLE);
								mChildFolderSoundsModel.setExpandView(true);
							}
						} else {
							// Every row other than the tapped one is set idle, not loading and
							// collapsed, so at most one row is active after the tap.
							mChildFolderSoundsModel.setPlayingMySound(true);
							mChildFolderSoundsModel.setLoading(false);
							mySoundHolder.llExpandView.setVisibility(View.GONE);
							mySoundHolder.viewVerticalDevider
									.setVisibility(View.GONE);
							mChildFolderSoundsModel.setExpandView(false);
						}
					}

					notifyDataSetChanged();

					// Registers the completion receiver the first time a row is tapped after
					// creation or after onStop.
					if (receiver == null) {
						receiver = new ResponseReceiver();
						IntentFilter filter = new IntentFilter(
								ResponseReceiver.ACTION_SONG);
						getActivity().registerReceiver(receiver, filter);
					}
				}
			});
			// OnClickListener for Detail Layout - Sound Title
			mySoundHolder.mySoundDetailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
					app42Model.setKey("SelectMySoundCreateVelfie");
					app42Model.setValue(model.getSoundName());
					app42List.add(app42Model);
					CommonUtils.analyticsApp42(app42List, "SelectMySound",
							screenName, email, getActivity());

					String fileName;
					if (model.getSoundUrl().equals("")) {
						fileName = model.getLocalPath().substring(
								model.getLocalPath().lastIndexOf('/') + 1,
								model.getLocalPath().length());
					} else {
						fileName = model.getSoundUrl().substring(
								model.getSoundUrl().lastIndexOf('/') + 1,
								model.getSoundUrl().length());
					}
					// Same state changes as the play tap, except that an idle row whose file
					// exists opens CreateWelnerioActivity instead of starting playback.
					for (int i = 0; i < fltrgetallsounds.size(); i++) {
						SoundModel mChildFolderSoundsModel = fltrgetallsounds.get(i);
						if (i == position) {
							if (mChildFolderSoundsModel.isPlayingMySound() == false) {
								mChildFolderSoundsModel.setPlayingMySound(true);
								mChildFolderSoundsModel.setLoading(false);
								Intent mIntent = new Intent(getActivity(),
										BackgroundMusicPlayService.class);
								mContext.stopService(mIntent);

							} else {

								File file = new File(
										Consts.SDCARD_DIR_MY_SOUND
												+ File.separator + fileName);
								// Passes the sound's local path, name, uploader, id, tags, lyrics
								// and the model's logo URL to the create screen, tagged as coming
								// from "mysound".
								if (file != null && file.exists()) {

									Intent mIntent = new Intent(getActivity(),
											CreateWelnerioActivity.class);
									mIntent.putExtra("myaudiofile",
											model.getLocalPath());
									mIntent.putExtra("soundfile",
											model.getSoundName());
									mIntent.putExtra("uploaded",
											model.getAddedBy());
									mIntent.putExtra("soundTitle", "hello");
									mIntent.putExtra("soundid",
											model.getSoundID());
									mIntent.putExtra("tags", model.getTags());
									mIntent.putExtra("lyrics",
											model.getSoundLyrics());
									mIntent.putExtra("logoURL",
											model.getLogoURL());
									mIntent.putExtra("isFrom", "mysound");
									mContext.startActivity(mIntent);

									mChildFolderSoundsModel.setPlayingMySound(false);
									mChildFolderSoundsModel.setLoading(false);

								} else {

									// The file is missing, so the row is marked as loading and
									// expanded while DownloadFileFromURL fetches it and then
									// starts playback.
									mChildFolderSoundsModel.setPlayingMySound(false);
									mChildFolderSoundsModel.setLoading(true);

									DownloadSaveFile(mySoundHolder.img_icon,
											mySoundHolder.mProgressBar,
											fileName,
											fltrgetallsounds.get(i)
													.getSoundUrl(),
											fltrgetallsounds.get(i)
													.getSoundID(), false, i);

									mySoundHolder.llExpandView
											.setVisibility(View.VISIBLE);
									mySoundHolder.viewVerticalDevider
											.setVisibility(View.VISIBLE);
									mChildFolderSoundsModel.setExpandView(true);
								}
							}
						} else {
							mChildFolderSoundsModel.setPlayingMySound(true);
							mChildFolderSoundsModel.setLoading(false);
							mySoundHolder.llExpandView.setVisibility(View.GONE);
							mySoundHolder.viewVerticalDevider
									.setVisibility(View.GONE);
							mChildFolderSoundsModel.setExpandView(false);
						}
					}
					notifyDataSetChanged();

					if (receiver == null) {
						receiver = new ResponseReceiver();
						IntentFilter filter = new IntentFilter(
								ResponseReceiver.ACTION_SONG);
						getActivity().registerReceiver(receiver, filter);
					}
				}
			});

			mySoundHolder.img_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Opens the create screen directly. Unlike the detail tap, it sends the downloaded
			// logo file's path as logoURL and does not check whether the audio file exists.
			mySoundHolder.llcreateVelfie.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
					AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
					app42Model.setKey("SelectMySoundCreateVelfie");
					app42Model.setValue(model.getSoundName());
					app42List.add(app42Model);
					CommonUtils.analyticsApp42(app42List, "SelectMySound",
							screenName, email, getActivity());
					CommonUtils.showLog("logo:: "
							+ fileLogo.getAbsolutePath());
					Intent mIntent = new Intent(getActivity(),
							CreateWelnerioActivity.class);
					mIntent.putExtra("myaudiofile", model.getLocalPath());
					mIntent.putExtra("soundfile", model.getSoundName());
					mIntent.putExtra("uploaded", model.getAddedBy());
					mIntent.putExtra("soundTitle", model.getSoundName());
					mIntent.putExtra("soundid", model.getSoundID());
					mIntent.putExtra("tags", model.getTags());
					mIntent.putExtra("lyrics", model.getSoundLyrics());
					mIntent.putExtra("logoURL", fileLogo.getAbsolutePath());
					mIntent.putExtra("isFrom", "mysound");
					mContext.startActivity(mIntent);
				}
			});

			// Share on Any Application
			mySoundHolder.llShareOther.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					shareByType(SHARE_BY_MENU, position);
				}
			});

			// Share on whats up
			mySoundHolder.llWhatsapp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareByType(SHARE_BY_WHATS_UP, position);
				}
			});

			// Share on FB messenger
			mySoundHolder.llFBMessenger.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareByType(SHARE_BY_MENU_FB, position);
				}
			});

			return convertView;
		}// End of getView()

		
		/**
		 * Plays fileName from Consts.SDCARD_DIR_MY_SOUND if it exists; otherwise it downloads the
		 * file from fileUrl, and the task starts playback when it finishes. Exceptions are printed
		 * and swallowed.
		 */
		public void DownloadSaveFile(ImageView mView, ProgressBar mProgressBar, String fileName, String fileUrl, String soundID, boolean isclick, int position) {
			try {
				// mkdir creates only the last directory level; if the directory is still missing,
				// mkdirs is tried to create any missing parents.
				Consts.SDCARD_DIR_MY_SOUND.mkdir();
				if (!Consts.SDCARD_DIR_MY_SOUND.exists()) {
					Consts.SDCARD_DIR_MY_SOUND.mkdirs();
				}

				File file = new File(Consts.SDCARD_DIR_MY_SOUND + File.separator + fileName);
				if (file != null && file.exists()) {

					// A running service is stopped before being started again with the new
					// soundfile extra, so playback switches to this file.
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

					// to download from remote URL.
					DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL(fileUrl, fileName, mProgressBar, mView, soundID, isclick, position);
					downloadFileFromURL.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Fetches one sound file, then plays it, records its local path in MySoundDatabase, and
		 * marks the row at position as playing.
		 */
		private class DownloadFileFromURL extends AsyncTask<Boolean, Boolean, Boolean> {

			private String DownloadUrl;
			private String fileName;
			private ProgressBar progressBar;
			private boolean isDownloadStatus = false;
			private File file = null;
			private ImageView ivPlayPause;
			private String soundID;
			boolean isclick;
			private int position;

			public DownloadFileFromURL(String downloadUrl, String fileName, ProgressBar progressBar, ImageView ivPlayPause, String soundID, boolean isclick, int position) {

				this.progressBar = progressBar;
				this.DownloadUrl = downloadUrl;
				this.fileName = fileName;
				this.ivPlayPause = ivPlayPause;
				this.soundID = soundID;
				this.isclick = isclick;
				this.position = position;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The progress bar belongs to the row holder that was current when the download
				// was requested, and it is hidden again in onPostExecute.
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}

			}

			@Override
			protected Boolean doInBackground(Boolean... params) {

				Consts.SDCARD_DIR_MY_SOUND.mkdir();
				if (!Consts.SDCARD_DIR_MY_SOUND.exists()) {
					Consts.SDCARD_DIR_MY_SOUND.mkdirs();
				}

				file = new File(Consts.SDCARD_DIR_MY_SOUND, fileName);

				Boolean status;
				// If the file already exists, no request is made and the result is true.
				if (!file.exists()) {
					try {
						// The URL is trimmed and its spaces become %20; for example "my song.mp3"
						// is requested as "my%20song.mp3".
						final HttpUriRequest request = new HttpGet(DownloadUrl.trim().replaceAll(" ", "%20"));

						final HttpClient mHttpClient = new DefaultHttpClient();
						final HttpResponse response = mHttpClient.execute(request);

						final StatusLine statusLine = response.getStatusLine();
						// Only HTTP 200 counts as success. Any other status, or any exception,
						// gives false, and no file is written in those cases.
						if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
							final HttpEntity entity = response.getEntity();
							// The whole response body is held in memory before it is written to
							// the file in one call.
							final byte[] bytes = EntityUtils
									.toByteArray(entity);
							FileOutputStream fos = new FileOutputStream(file);
							fos.write(bytes);
							fos.flush();
							fos.close();
							status = true;
						} else {
							status = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
						status = false;
					}
				} else {
					status = true;
				}

				return status;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}

				// On success the file is played, its absolute path is saved as local_path for
				// soundID, and row position is set to playing and not loading.
				if (result) {
					if (Consts.IS_DEBUG) {
						Log.e(getTag(), "Save File Path : "
								+ file.getAbsolutePath());
					}
					try {

						Intent mIntent;

						if (isMyServiceRunning(BackgroundMusicPlayService.class)) {

							mIntent = new Intent(getActivity(),
									BackgroundMusicPlayService.class);
							getActivity().stopService(mIntent);
							mIntent.putExtra("soundfile",
									file.getAbsolutePath());

							getActivity().startService(mIntent);
						} else {

							mIntent = new Intent(getActivity(),
									BackgroundMusicPlayService.class);
							mIntent.putExtra("soundfile",
									file.getAbsolutePath());
							getActivity().startService(mIntent);
						}

						// ---------Update Local Sound---------
						MySoundDatabase mySoundDatabase = new MySoundDatabase(
								getActivity());
						ContentValues mEntites = new ContentValues();
						mEntites.put("local_path",
								file.getAbsolutePath());
						// The value returned by updateColumn is only logged in debug builds.
						long id = mySoundDatabase.updateColumn(soundID,
								mEntites);
						if (Consts.IS_DEBUG) {
							Log.e(TAG, "Update Flag** : " + id);
						}

						for (int i = 0; i < fltrgetallsounds.size(); i++) {
							SoundModel mChildFolderSoundsModel = fltrgetallsounds
									.get(i);
							if (i == position) {
								mChildFolderSoundsModel
										.setPlayingMySound(false);
								mChildFolderSoundsModel.setLoading(false);
							}
						}

						// ---------END---------
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					// On failure only a debug log is written; the row's loading flag keeps the
					// value the click gave it.
					if (Consts.IS_DEBUG) {
						Log.e(getTag(), "Download file issue.");
					}
				}
			}
		}

	}

	/**
	 * Stops background playback whenever the fragment pauses, so no sound from this screen keeps
	 * playing when it is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Intent mIntent = new Intent(getActivity(),
				BackgroundMusicPlayService.class);
		mIntent.putExtra("isPlaying", false);
		getActivity().stopService(mIntent);
	}

	/**
	 * unregisterReceiver throws if the receiver is not registered; that exception is printed and
	 * ignored.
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
	 * Any broadcast carrying ACTION_SONG resets every row to idle and refreshes the list.
	 */
	public class ResponseReceiver extends BroadcastReceiver {

		public static final String ACTION_SONG = "com.welnerio.ui.intent.action.SONG_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				for (int i = 0; i < soundsarray.size(); i++) {
					SoundModel mChildFolderSoundsModel = soundsarray.get(i);
					mChildFolderSoundsModel.setPlayingMySound(true);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Looks for the service class name among the running services reported by ActivityManager.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Asks for confirmation in a dialog that cannot be cancelled by tapping outside it, then
	 * deletes the sound from the database and from the list. The context parameter is not used;
	 * the dialog is built on getActivity().
	 */
	public void deleteNotify(Context context, final String soundName,
			final int position) {
		final AlertDialog.Builder alertDialogBuider = new AlertDialog.Builder(
				getActivity());
		alertDialogBuider.setTitle("velfie");
		alertDialogBuider.setMessage("Are you sure you want to delete this sound?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MySoundDatabase mySoundDatabase = new MySoundDatabase(
								getActivity());

						ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
						AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
						app42Model.setKey("SelectMySoundDelete");
						app42Model.setValue(soundName);
						app42List.add(app42Model);
						CommonUtils.analyticsApp42(app42List, "SelectMySound",
								screenName, email, getActivity());

						// The sound name is passed as the key to deleteMySoundByID.
						mySoundDatabase.deleteMySoundByID(soundName);

						// Removing the last row shows the add-sound panel again; otherwise the
						// panel is hidden. Both branches remove the row shown at position, from the
						// full list and from the filtered one.
						SoundModel deleted = adapter.getItem(position);
						if (soundsarray.size() <= 1) {
							soundsarray.remove(deleted);
							adapter.fltrgetallsounds.remove(deleted);
							adapter.notifyDataSetChanged();
							addsound_lv.setVisibility(View.VISIBLE);

						} else {
							addsound_lv.setVisibility(View.GONE);
							soundsarray.remove(deleted);
							adapter.fltrgetallsounds.remove(deleted);
							adapter.notifyDataSetChanged();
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
	 * Enforces a share quota per 24-hour window, stored in Preferences as a start time
	 * (current_time) and a count (total_sound_limit), then shares the row's local file.
	 */
	public void shareByType(String shareType, int favouriteposition) {
		boolean isDownloadSound = false;
		long current_time;

		// A stored start time of 0 means no window has begun yet; the else branch opens a new
		// window with a count of 0 and allows the share.
		if (Preferences.getPreference_long(getActivity(),
				"current_time") != 0) {
			String oldDate = CommonUtils.MillisecondsToDate(Preferences
					.getPreference_long(getActivity(),
							"current_time"));
			String currentDate = CommonUtils.MillisecondsToDate(System
					.currentTimeMillis());

			long hours = CommonUtils.CalculateTimeDifferenceInTermsofHours(
					oldDate, currentDate);
			// Inside the window, a share is allowed only while the count is below
			// share_sound_limit, and each allowed share adds one. For example, with a limit of 5
			// and a count of 4, the share is allowed and the count becomes 5; the next share is
			// refused.
			if (hours < 24) {
				if (Preferences.getPreference_int(getActivity(),
						"total_sound_limit") < Preferences
						.getPreference_int(getActivity(),
								"share_sound_limit")) {
					Preferences.setPreference_int(
							getActivity(),
							"total_sound_limit",
							Preferences.getPreference_int(getActivity(),
									"total_sound_limit") + 1);
					isDownloadSound = true;
				}
			} else {
				// Once the window has passed 24 hours, it restarts now with a count of 0 and the
				// share is allowed; the count stays at 0 after this share.
				isDownloadSound = true;
				current_time = System.currentTimeMillis();
				Preferences.setPreference_int(getActivity(),
						"total_sound_limit", 0);
				Preferences.setPreference_long(getActivity(),
						"current_time", current_time);
			}
		} else {
			Preferences.setPreference_int(getActivity(),
					"total_sound_limit", 0);
			isDownloadSound = true;
			current_time = System.currentTimeMillis();
			Preferences
					.setPreference_long(getActivity(),
							"current_time", current_time);
		}
		if (isDownloadSound == true) {
			if (soundsarray != null) {
				// The count has already been updated when the local path is checked; a row with an
				// empty or null local path shares nothing.
				SoundModel mChildFolderSoundsModel = adapter.getItem(favouriteposition);
				String localPath = mChildFolderSoundsModel.getLocalPath();
				if (localPath != null && localPath.length() > 0) {
					Uri soundUri = Uri.fromFile(new File((localPath)));
					shareSound(soundUri, shareType);

				}
			}
		} else {
			Toast.makeText(getActivity(), "Today download limit is over.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the sound through the system chooser or directly to one of the two packages named in
	 * the fields, and logs the chosen target to analytics first. Any exception, such as a missing
	 * activity, is printed and ignored.
	 */
	public void shareSound(Uri soundUri, String shareType) {

		try {
			if (shareType.equalsIgnoreCase(SHARE_BY_MENU)) {
				ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
				app42Model.setKey("SelectMySoundShareOn");
				app42Model.setValue("Other");
				app42List.add(app42Model);
				CommonUtils.analyticsApp42(app42List, "SelectMySound",
						screenName, email, getActivity());
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.setType("audio/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, soundUri);

				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			} else if (shareType.equalsIgnoreCase(SHARE_BY_WHATS_UP)) {
				ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
				app42Model.setKey("SelectMySoundShareOn");
				app42Model.setValue("WhatsApp");
				app42List.add(app42Model);
				CommonUtils.analyticsApp42(app42List, "SelectMySound",
						screenName, email, getActivity());

				// If the PK_WHATSAPP package is not installed, nothing is sent and no message is
				// shown.
				if (CheckApp(getActivity(), PK_WHATSAPP)) {
					Intent whatsappIntent = new Intent();
					whatsappIntent.setAction(Intent.ACTION_SEND);
					whatsappIntent.setType("text/plain");
					whatsappIntent.setType("audio/*");
					whatsappIntent.setPackage(PK_WHATSAPP);
					whatsappIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
					startActivity(whatsappIntent);
				}
			} else if (shareType.equalsIgnoreCase(SHARE_BY_MENU_FB)) {
				ArrayList<AnalyticsApp42Model> app42List = new ArrayList<AnalyticsApp42Model>();
				AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
				app42Model.setKey("SelectMySoundShareOn");
				app42Model.setValue("Facebook");
				app42List.add(app42Model);
				CommonUtils.analyticsApp42(app42List, "SelectMySound",
						screenName, email, getActivity());

				// If the PK_FB_MESSENGER package is missing, a toast asks the user to install it.
				if (CheckApp(getActivity(), PK_FB_MESSENGER)) {
					Intent LaunchIntent = new Intent(Intent.ACTION_SEND);
					LaunchIntent.setType("audio/*");
					LaunchIntent.setPackage(PK_FB_MESSENGER);
					LaunchIntent.putExtra(Intent.EXTRA_STREAM, soundUri);
					startActivity(LaunchIntent);
				} else {
					// if facebook not installed
					Toast.makeText(getActivity(),
							"Please install Facebook messenger",
							Toast.LENGTH_SHORT).show();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * exception is turned into false.
	 */
	public boolean CheckApp(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed = false;
		try {
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Per-row cache of looked-up views, stored as the row view's tag by getView.
	 */
	private class MySoundHolder {
		TextView tvsoundtitle, tvuploadedBy;
		ImageView img_right, img_icon, img_options;
		ProgressBar mProgressBar;
		LinearLayout myPlaySoundLayout, mySoundDetailLayout, llShareOther,
				llWhatsapp, llFBMessenger, llcreateVelfie, llExpandView;
		View viewVerticalDevider;
	}

	// Method to Hightlight the searched text

	public CharSequence highlight(String text) {

		// Strips accents from the title before searching, so an unaccented search matches an
		// accented title. For example, with search "caf" and text "Café Noir", the normalized text
		// is "Cafe Noir", k is 0, and characters 0 to 3 ("Caf") are coloured.
		CommonUtils.showLog("highlight: " + search + " : " + text);
		String normalText = Normalizer.normalize(
				text,
				Normalizer.Form.NFD).replaceAll(
				"\\p{InCombiningDiacriticalMarks}+", "");
		// An empty search gives k = 0 and a zero-length span, so nothing visible is coloured.
		int k = normalText.toLowerCase().indexOf(search.toLowerCase());
		if (k >= 0) {
			Spannable highlighted = new SpannableString(text);
			// k is an index into the normalized text, which can be shorter than the original;
			// Math.min clamps both ends so the span stays inside the original text.
			int start = Math.min(k, text.length());
			int last = Math.min(search.length() + k, text.length());

			highlighted.setSpan(new ForegroundColorSpan(this.getResources().getColor(
					R.color.search)), start, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			k = normalText.toLowerCase().indexOf(search, last);
			return highlighted;
		}
		// With no match, the plain title is returned with no span.
		return text;
	}

}
