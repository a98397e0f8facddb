/*
 * Lists the user's saved sounds from MySoundDatabase and lets each row play or stop its local
 * file, open the sound in CreateWelnerioActivity, or be deleted. soundsarray is shared by the
 * fragment, the adapter and ResponseReceiver. In that list, isPlayingMySound == true means the row
 * is idle and shows the play icon, while false marks the one row currently playing. Playback runs
 * in BackgroundMusicPlayService, which is started and stopped with intents. A receiver registered
 * on the first play click resets every row to idle when the song-complete broadcast arrives, and
 * it is unregistered in onStop.
 */
package com.welnerio.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.welnerio.preferences.Preferences;
import com.welnerio.service.BackgroundMusicPlayService;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.FontUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.util.ArrayList;

public class MySoundFragmentOld extends Fragment {

	private static final String ARG_SECTION_NUMBER = "section_number";

	public static final String TAG = MySoundFragmentOld.class.getSimpleName();

	private ListView listviewMySound;
	/**
	 * Stays null until the first play click registers it; onStop unregisters it and sets it back
	 * to null so the next click registers it again.
	 */
	private ResponseReceiver receiver;

	/**
	 * Prompt to add a sound; it is made visible whenever the list is empty.
	 */
	private RelativeLayout addsound_lv;
	private ArrayList<SoundModel> soundsarray = new ArrayList<SoundModel>();
	private GetMySoundsAdapter adapter;

	private PopupMenu popup;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static MySoundFragmentOld newInstance(int sectionNumber) {
		MySoundFragmentOld fragment = new MySoundFragmentOld();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public MySoundFragmentOld() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_sound, container, false);

		setHasOptionsMenu(false);

		// Opening this screen marks the promo video flag true in preferences.
		Preferences.setPreference(getActivity(), "isFirstTimePromoYoutubeVideo", true);

		soundsarray.clear();

		MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
		listviewMySound = (ListView) rootView.findViewById(R.id.lv_getallsounds);
		addsound_lv = (RelativeLayout) rootView.findViewById(R.id.addsound_lv);

		// Replaces the list with a fresh database result, so the adapter below holds this new list
		// and not the one cleared above.
		soundsarray = mySoundDatabase.getMySounds("1");
		listviewMySound.setDivider(null);
		listviewMySound.setDividerHeight(10);
		if (soundsarray != null) {

			adapter = new GetMySoundsAdapter(getActivity(), soundsarray);
			listviewMySound.setAdapter(adapter);
		}
		if (soundsarray.size() <= 0) {
			addsound_lv.setVisibility(View.VISIBLE);
		}

		// Opens AddSoundFragment in the activity's container, replacing this fragment.
		addsound_lv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Fragment fragment = null;

				fragment = new AddSoundFragment();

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

		if (WelnerioMainActivity.tvActionbarTitle != null) {
			WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(R.string.title_tab_section3));
		}

		// Every row is reset to idle on resume, since onPause stops the music service and no row
		// can still be playing.
		if (soundsarray != null && soundsarray.size() > 0) {
			for (int i = 0; i < soundsarray.size(); i++) {
				soundsarray.get(i).setPlayingMySound(true);
			}
		}
		adapter.notifyDataSetChanged();

		// Reports the "My Sound" screen view through the analytics service each time the fragment
		// resumes.
		Intent intentAnalytics = new Intent(getActivity(), VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "My Sound");
		getActivity().startService(intentAnalytics);

	}

	/**
	 * Adapts the shared sound list to rows; it holds the same list object as soundsarray, so
	 * removals and flag changes made by the fragment appear after notifyDataSetChanged.
	 */
	public class GetMySoundsAdapter extends BaseAdapter {

		private final String TAG = getClass().getSimpleName();
		private ArrayList<SoundModel> arraygetallsounds;
		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * The holder of the row being bound; it is set again on every getView call, either newly
		 * created or taken from the recycled view's tag.
		 */
		private MySoundHolder mySoundHolder;

		public GetMySoundsAdapter(Context mContext, ArrayList<SoundModel> arraygetallsounds) {
			this.mContext = mContext;
			this.arraygetallsounds = arraygetallsounds;

			this.inflater = LayoutInflater.from(getActivity());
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New rows are inflated and their views looked up once, with fonts applied; recycled
			// rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_mysounds, null);
				mySoundHolder = new MySoundHolder();

				mySoundHolder.tvsoundtitle = (TextView) convertView.findViewById(R.id.tv_soundtitle);

				FontUtils.setFont(mContext, mySoundHolder.tvsoundtitle, mContext.getResources().getString(R.string.font_droidsans));

				mySoundHolder.tvuploadedBy = (TextView) convertView.findViewById(R.id.tv_uploadedby);

				FontUtils.setFont(mContext, mySoundHolder.tvuploadedBy, mContext.getResources().getString(R.string.font_droidsans));

				mySoundHolder.myPlaySoundLayout = (LinearLayout) convertView.findViewById(R.id.myPlaySoundLayout_mysounds);
				mySoundHolder.mySoundDetailLayout = (LinearLayout) convertView.findViewById(R.id.ll_sound_detail);
				mySoundHolder.img_right = (ImageView) convertView.findViewById(R.id.img_right);
				mySoundHolder.img_options = (ImageView) convertView.findViewById(R.id.img_options_my_sounds);

				mySoundHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progress_download_mp3);
				mySoundHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon_my_sound);
				mySoundHolder.img_icon.setBackgroundResource(R.drawable.play);
				mySoundHolder.img_options.setVisibility(View.VISIBLE);

				convertView.setTag(mySoundHolder);
			} else {
				mySoundHolder = (MySoundHolder) convertView.getTag();
			}

			// A true flag shows the play icon (the row is idle), and false shows the pause icon
			// (the row is playing).
			if (arraygetallsounds.get(position).isPlayingMySound()) {
				mySoundHolder.img_icon.setBackgroundResource(R.drawable.play);
			} else {
				mySoundHolder.img_icon.setBackgroundResource(R.drawable.pause_button);
			}

			mySoundHolder.tvsoundtitle.setText(arraygetallsounds.get(position).getSoundName());

			// Listeners are set again on each bind so that a recycled row acts on its current
			// position, not the one it was first created for.
			mySoundHolder.img_options.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					showPopupMenu(view, arraygetallsounds.get(position).getSoundName(), position);

				}
			});

			// Toggles the tapped row and forces every other row back to idle, so at most one row
			// is ever marked as playing.
			mySoundHolder.myPlaySoundLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					for (int i = 0; i < arraygetallsounds.size(); i++) {

						SoundModel soundModel = arraygetallsounds.get(i);
						if (i == position) {
							if (Consts.IS_DEBUG)
								Log.i("position", position + "");

							// Idle row: it is marked playing, and its file is started in the
							// service. If the service is already running it is stopped first, so
							// the new file replaces the old one.
							if (soundModel.isPlayingMySound()) {

								soundModel.setPlayingMySound(false);

								if (isMyServiceRunning(BackgroundMusicPlayService.class)) {

									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);

									mContext.stopService(mIntent);

									mIntent.putExtra("soundfile", soundModel.getLocalPath());
									if (Consts.IS_DEBUG)
										Log.i(" if...soundfile in my sounds", soundModel.getLocalPath());

									mContext.startService(mIntent);

								} else {

									Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);

									mIntent.putExtra("soundfile", soundModel.getLocalPath());

									mContext.startService(mIntent);

									if (Consts.IS_DEBUG)
										Log.i("else...soundfile in my sounds", soundModel.getLocalPath());
								}

							} else {

								// A row that is playing goes back to idle and the service is
								// stopped.
								soundModel.setPlayingMySound(true);

								Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
								mContext.stopService(mIntent);

							}
						} else {
							soundModel.setPlayingMySound(true);
						}
					}
					notifyDataSetChanged();

					// Registers for song-complete broadcasts so the icons reset when playback ends
					// on its own.
					if (receiver == null) {
						receiver = new ResponseReceiver();
						IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_SONG);
						getActivity().registerReceiver(receiver, filter);
					}

				}

			});

			// Opens CreateWelnerioActivity with this row's sound details.
			mySoundHolder.mySoundDetailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
					mIntent.putExtra("myaudiofile", arraygetallsounds.get(position).getLocalPath());
					mIntent.putExtra("soundfile", arraygetallsounds.get(position).getSoundName());
					mIntent.putExtra("uploaded", arraygetallsounds.get(position).getAddedBy());
					mIntent.putExtra("soundTitle", "hello");
					mIntent.putExtra("soundid", arraygetallsounds.get(position).getSoundID());
					mIntent.putExtra("tags", arraygetallsounds.get(position).getTags());

					mIntent.putExtra("lyrics", arraygetallsounds.get(position).getSoundLyrics());

					mIntent.putExtra("logoURL", arraygetallsounds.get(position).getLogoURL());

					mIntent.putExtra("isFrom", "mysound");

					mContext.startActivity(mIntent);
				}

			});

			// Sends the same extras as the detail row, but also finishes the host activity.
			mySoundHolder.img_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(), CreateWelnerioActivity.class);
					mIntent.putExtra("myaudiofile", arraygetallsounds.get(position).getLocalPath());
					mIntent.putExtra("soundfile", arraygetallsounds.get(position).getSoundName());
					mIntent.putExtra("uploaded", arraygetallsounds.get(position).getAddedBy());
					mIntent.putExtra("soundTitle", "hello");
					mIntent.putExtra("soundid", arraygetallsounds.get(position).getSoundID());
					mIntent.putExtra("tags", arraygetallsounds.get(position).getTags());

					mIntent.putExtra("lyrics", arraygetallsounds.get(position).getSoundLyrics());

					mIntent.putExtra("logoURL", arraygetallsounds.get(position).getLogoURL());

					mIntent.putExtra("isFrom", "mysound");

					mContext.startActivity(mIntent);
					getActivity().finish();
				}

			});

			return convertView;
		}
	}

	/**
	 * Caches the row's views so that recycled rows skip findViewById.
	 */
	private class MySoundHolder {
		TextView					tvsoundtitle, tvuploadedBy;
		LinearLayout				myPlaySoundLayout;
		LinearLayout				mySoundDetailLayout;
		ImageView					img_right, img_options, img_icon;
		ProgressBar					mProgressBar;
	}

	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * The action this receiver is registered for.
		 */
		public static final String	ACTION_SONG	= "com.welnerio.ui.intent.action.SONG_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any broadcast received marks all rows idle and redraws them.
			if (intent != null) {
				for (int i = 0; i < soundsarray.size(); i++) {
					soundsarray.get(i).setPlayingMySound(true);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows a menu with one delete action for the tapped row. Selecting it opens the confirmation
	 * dialog, and false is returned after handling the click.
	 */
	private void showPopupMenu(View view, final String songName, final int position) {

		popup = new PopupMenu(getActivity(), view);
		popup.getMenuInflater().inflate(R.menu.popup_delete, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_delete:
					deleteNotify(getActivity(), songName, position);
					break;
				default:
					break;
				}
				return false;
			}
		});
		popup.show();

	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops background playback whenever the fragment leaves the foreground.
		Intent mIntent = new Intent(getActivity(), BackgroundMusicPlayService.class);
		mIntent.putExtra("isPlaying", false);
		getActivity().stopService(mIntent);

	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			if (receiver != null) {
				// Unregistering is wrapped in try/catch, and the field is cleared so a later play
				// click can register again.
				getActivity().unregisterReceiver(receiver);
				receiver = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Util method to check is service is running or not
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Scans the running services and compares class names, so it returns true when
		// BackgroundMusicPlayService has any running instance.
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/*
	 * Used to show the deleteNotify when user clicks on delete
	 */
	/*
	 * Do the delete operation if user selects yes
	 */
	public void deleteNotify(Context context, final String soundName, final int position) {

		AlertDialog.Builder alertDialogBuider = new AlertDialog.Builder(getActivity());

		alertDialogBuider.setTitle("velfie");
		alertDialogBuider.setMessage("Are you sure you want to delete this sound?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MySoundDatabase mySoundDatabase = new MySoundDatabase(getActivity());
						mySoundDatabase.deleteMySoundByID(soundName);
						if (soundsarray.size() <= 1) {

							soundsarray.remove(position);
							adapter.notifyDataSetChanged();
							addsound_lv.setVisibility(View.VISIBLE);

						} else {
							addsound_lv.setVisibility(View.GONE);
							soundsarray.remove(position);
							adapter.notifyDataSetChanged();

						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuider.create();
		alertDialog.show();
	}
}
