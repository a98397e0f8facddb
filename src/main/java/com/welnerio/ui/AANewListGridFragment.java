/*
 * Shows a screen whose child area, R.id.MyContainer, holds either a category grid or a category
 * list, starting with the grid. Each new child gets this fragment as its
 * GridListSelectionListener, so the child's toggle calls come back here to swap views. On creation
 * it may start a one-time promo video dialog, send a one-time referral request, and request a
 * banner; the two CommonAsyncTask requests both report to onTaskCompleted, told apart by request
 * ids 23 and 12. A receiver registered from onResume to onStop makes whichever child is showing
 * stop its refresh spinner and reload its sounds. Flags in Preferences stop the video and the
 * referral from repeating.
 */
package com.welnerio.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.VideoView;

import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.http.RestClient;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ProgressWheel;
import com.velfie.Consts;
import com.velfie.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Acts as the completion listener for its own network tasks and as the selection listener for its
 * grid and list children.
 */
public class AANewListGridFragment extends Fragment implements CommonAsyncTask.onAsynctaskCompletedListener<String>, GridListSelectionListener {

	public static final String TAG = AANewListGridFragment.class.getSimpleName();

	public FragmentTransaction fragmentTransaction;
	boolean isListSelected = false;
	boolean isGridSelected = true;
	/**
	 * Null whenever no receiver is registered; onResume and onStop both rely on this to register
	 * and unregister exactly once.
	 */
	private RefreshBroadCastReceiver receiverDB;
	private CommonAsyncTask bannerTask;
	private CommonAsyncTask getRefferAPI;
	String finalimage;
	private ImageView ivCloseButton;
	private VideoView videoview;
	/**
	 * Written by the background task and read in its onPostExecute. It stays null unless the
	 * response carries code "200" and isDisplay "true".
	 */
	public String  VideoURL;
	private ProgressWheel progressBar;
	private String screenName="SoundBoardGrid";
	/**
	 * Read once in onCreateView and passed with every analytics event sent from this screen.
	 */
	private String email="";
	public PopupWindow popupWindowDogs;;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_new_list_grid,
				container, false);
		setHasOptionsMenu(true);


		// The dialog is attempted only while this flag is false. getPromoVideoDialog sets the flag
		// right after starting the task, so a failed fetch is not retried.
		if(Preferences.getPreference_boolean(getActivity(), "isFirstTimePromoYoutubeVideo")){
			
		}else{
			getPromoVideoDialog(getActivity());
		}

		CategoryGridFragment fragmentGridView = new CategoryGridFragment();
		// The first child loads without animation and still gets this fragment as its listener
		// inside replaceFragment.
		replaceFragment(fragmentGridView, CategoryGridFragment.TAG, false, false);
		
		email=Preferences.getPreference(getActivity(), "user_email");

		// Runs only when a referer key is stored and not yet reported. The flag is set only when
		// the id 12 callback arrives, so an offline start retries on the next creation.
		if(!Preferences.getPreference(getActivity(), "welnerio_referer_key").equals("") && !Preferences.getPreference_boolean(getActivity(), "is_first_time_reffer")){
			getRefferAPICalling();
		}

		// Fetch the home banner
		getImageUri();

		
		return rootView;
	}

	private void getImageUri(){
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// Request id 23 routes the reply to the banner branch of onTaskCompleted.
			bannerTask = new CommonAsyncTask(getActivity(), this, "key", 23);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("userid", Preferences.getPreference(getActivity(), "user_id"));		
			bannerTask.execute("http://c.soundboard.example/apis/homebnr.php?", mParams, "POST");
		} else {
			// When offline the banner is not requested, so any banner values already stored in
			// Preferences stay in use.
			Toast.makeText(getActivity(),getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}		
	}
	/**
	 * isWithAnim false skips animations. Otherwise isGridLoad true makes the new view enter from
	 * the left and false from the right, with pop animations mirrored. Any exception, such as a
	 * detached activity, is printed and the swap does not happen.
	 */
	public void replaceFragment(Fragment newFragment, String tag,
			boolean isWithAnim, boolean isGridLoad) {
		try {
			fragmentTransaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			if (isWithAnim) {
				if (isGridLoad) {
					fragmentTransaction.setCustomAnimations(
							R.anim.enter_from_left, R.anim.exit_to_right,
							R.anim.enter_from_right, R.anim.exit_to_left);
				} else {
					fragmentTransaction.setCustomAnimations(
							R.anim.enter_from_right, R.anim.exit_to_left,
							R.anim.enter_from_left, R.anim.exit_to_right);
				}
			}
			fragmentTransaction.replace(R.id.MyContainer, newFragment, tag);
			
			fragmentTransaction.commit();
			
			// The listener is attached in the same call as the commit, which only schedules the
			// transaction, so it is set before the child's lifecycle runs.
			if (newFragment != null && newFragment instanceof CategoryListFragment) {
				((CategoryListFragment) newFragment).setGridListener(this);
			} else if (newFragment != null && newFragment instanceof CategoryGridFragment) {
				((CategoryGridFragment) newFragment).setGridListener(this);
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_search, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Forces the search item visible each time the menu is prepared.
		menu.findItem(R.id.add_sound_search).setVisible(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.add_sound_search:
			Intent intentSearchSound=new Intent(getActivity(),SearchAllSoundActivity.class);
			getActivity().startActivity(intentSearchSound);
			break;
		}
		// Returns true for every item, so no selection is passed on to other handlers.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (receiverDB != null) {
				// After onStop this field is normally null already. Any unregister failure is
				// swallowed.
				getActivity().unregisterReceiver(receiverDB);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Registered until onStop; a resume after a pause alone keeps the one registered.
			if (receiverDB == null) {
				receiverDB = new RefreshBroadCastReceiver();
				IntentFilter filter = new IntentFilter(
						"com.welnerio.ui.intent.action.DB_JSON_COMPLETE");
				getActivity().registerReceiver(receiverDB, filter);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			if (receiverDB != null) {
				getActivity().unregisterReceiver(receiverDB);
				// Clearing the field lets the next onResume register a fresh receiver.
				receiverDB = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must stay an inner class because it reads the host's activity to find the current child.
	 */
	public class RefreshBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Consts.IS_DEBUG) {
				Log.e(TAG, "Refreshed");
			}

			// A broadcast can arrive after the fragment has detached; without this check
			// getActivity would be null.
			if (getActivity() != null) {
				Fragment mFragment;
				try {
					mFragment = getActivity().getSupportFragmentManager()
							.findFragmentById(R.id.MyContainer);
					if (mFragment != null
							&& mFragment instanceof CategoryGridFragment) {
						((CategoryGridFragment) mFragment).swipeContainer.setRefreshing(false);
					 // Stops the spinner first. Then, only if the adapter exists, it clears the
					 // child's sound list, calls getData(2), and notifies the adapter, in that
					 // order. The list and grid branches are identical apart from the cast.
					 if(((CategoryGridFragment) mFragment).mAdapter!=null){
						 ((CategoryGridFragment) mFragment).arraygetallsounds.clear();
						 ((CategoryGridFragment) mFragment).getData(2);
						((CategoryGridFragment) mFragment).mAdapter.notifyDataSetChanged();
					 }
					} else if (mFragment != null
							&& mFragment instanceof CategoryListFragment) {
						((CategoryListFragment) mFragment).swipeContainer.setRefreshing(false);
						 if(((CategoryListFragment) mFragment).mAdapter!=null){
						((CategoryListFragment) mFragment).arraygetallsounds.clear();
						((CategoryListFragment) mFragment).getData(2);
						((CategoryListFragment) mFragment).mAdapter.notifyDataSetChanged();
						 }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public void onTaskCompleted(String result, int Request_id) {
		try {
			// Banner reply: a missing "response" object or key throws, is caught below, and
			// nothing is stored.
			if (Request_id == 23) {
				JSONObject mainJsonObj = new JSONObject(result);
				if(!result.equals("") || !result.equals(null)){
					String banner_url = mainJsonObj.getJSONObject("response").getString("banner_url");
					String banner_img = mainJsonObj.getJSONObject("response").getString("banner_image");
					// Any isDisplay value other than the string "true" leaves the stored banner
					// values unchanged.
					if(mainJsonObj.getJSONObject("response").getString("isDisplay").equals("true")){
						
						if (!TextUtils.isEmpty(banner_img)) {
							// The server sends a relative image path, which is joined onto a fixed
							// base before storing. Empty fields leave the old values in place.
							Preferences.setPreference(getActivity(), "banner_image", "http://fsc.soundboard.example/" + banner_img);
						}
						if (!TextUtils.isEmpty(banner_url)) {
							Preferences.setPreference(getActivity(), "banner_url", banner_url);
						}
						
						if (getActivity() != null) {
							Fragment mFragment;
							try {
								mFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.MyContainer);
								// Only the grid shows the banner at once. When the list is
								// showing, nothing happens and the stored values apply the next
								// time a grid calls setBannerImage.
								if (mFragment != null && mFragment instanceof CategoryGridFragment) {
									((CategoryGridFragment) mFragment).setBannerImage();
								} else if (mFragment != null && mFragment instanceof CategoryListFragment) {
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				}

			}else if (Request_id == 12) {
				if(Consts.IS_DEBUG){
					Log.e(TAG, "Refer Response : "+result);	
				}
				// The flag is set for any id 12 callback, whatever the body says, so the referral
				// is sent at most once after a reply.
				Preferences.setPreference(getActivity(), "is_first_time_reffer", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getRefferAPICalling() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			// Request id 12 routes the reply to the referral branch of onTaskCompleted.
			getRefferAPI = new CommonAsyncTask(getActivity(), this, "key", 12);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("child_id", Preferences.getPreference(getActivity(), "user_id"));
			mParams.put("app_transaction_id", Preferences.getPreference(getActivity(), "welnerio_referer_key"));
			getRefferAPI.execute("http://c.soundboard.example/rest/v9/api/app_share/", mParams, "POST");
		} else {
			Toast.makeText(getActivity(),getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * Fetches the video URL in doInBackground, off the main thread, then builds and shows the
	 * dialog in onPostExecute on the main thread.
	 */
	private class GetYoutubeURLAsync extends AsyncTask<Void, Void, Void> {
		private Dialog dialog;
		private Context context;
		private String strResult;
		public GetYoutubeURLAsync(Context context) {
		    this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
				try {
					
					// Asks for the video list matching the countryName stored in Preferences.
					RestClient mRestClient = new RestClient("http://c.soundboard.example/rest/v9/api/countryVideolist?CountryName="+Preferences.getPreference(getActivity(), "countryName"));
					strResult = mRestClient.execute(RestClient.RequestMethod.GET);
					JSONObject mainJsonObj = new JSONObject(strResult);
					if(!strResult.equals("") || !strResult.equals(null)){
						// VideoURL is assigned only when both code "200" and isDisplay "true"
						// match. Otherwise it keeps its earlier value.
						if(mainJsonObj.getJSONObject("response").getString("code").equals("200")){
							if(mainJsonObj.getJSONObject("response").getString("isDisplay").equals("true")){
								VideoURL = mainJsonObj.getJSONObject("response").getString("video");
								if(Consts.IS_DEBUG){
									System.out.println("URL= "+VideoURL);	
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
				
				// Example: with no URL or an empty one, the else branch runs, and since dialog was
				// never created nothing is shown.
				if(VideoURL!=null && VideoURL.length()>0){
					dialog=new Dialog(context, R.style.TransparentDialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();         
					// A dim amount of 0 leaves the screen behind the dialog undimmed.
					lp.dimAmount=0.0f; 
					dialog.getWindow().setAttributes(lp);
					dialog.setContentView(R.layout.youtube_player);
					dialog.show();
					dialog.setCancelable(true);
	
					ivCloseButton=(ImageView) dialog.findViewById(R.id.iv_display_close);
					
					videoview=(VideoView) dialog.findViewById(R.id.youtubeplayerview);
					progressBar=(ProgressWheel) dialog.findViewById(R.id.progressBar_promo_video);
					// The spinner stays up until onPrepared hides it and starts playback.
					progressBar.setVisibility(View.VISIBLE);
					Uri video = Uri.parse(VideoURL);
					videoview.setVideoURI(video);
					// Places the video surface above the dialog's window so it is not hidden
					// behind it.
					videoview.setZOrderOnTop(true);
					videoview.requestFocus();
					videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						@Override
						public void onPrepared(MediaPlayer mp) {
							progressBar.setVisibility(View.GONE);
							videoview.start();
						}
					});
					
					videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Playing to the end logs "Yes". Pressing close logs "No", so a viewer
							// who watches and then closes produces both events.
							ArrayList<AnalyticsApp42Model> arrayList= new ArrayList<AnalyticsApp42Model>();
							AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
							app42Model.setKey("WelcomeVideoWatched");
							app42Model.setValue("Yes");
							arrayList.add(app42Model);
							CommonUtils.analyticsApp42(arrayList,"WelcomeVideo",screenName,email, getActivity());
						}
					});
					
					// Close is the only handler here that dismisses the dialog; finishing playback
					// leaves it open.
					ivCloseButton.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							
							ArrayList<AnalyticsApp42Model> arrayList= new ArrayList<AnalyticsApp42Model>();
							AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
							app42Model.setKey("WelcomeVideoWatched");
							app42Model.setValue("No");
							arrayList.add(app42Model);
							CommonUtils.analyticsApp42(arrayList,"WelcomeVideo",screenName,email, getActivity());					
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();	
							}					
						} 
					});
				}else{
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();	
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Marks the video as shown immediately, before the fetch finishes, so later creations never
	 * start it again even if nothing was displayed.
	 */
	public void getPromoVideoDialog(final Context context) {
			
			GetYoutubeURLAsync youtubeURLAsync=new GetYoutubeURLAsync(getActivity());
			youtubeURLAsync.execute();
			Preferences.setPreference(getActivity(), "isFirstTimePromoYoutubeVideo", true);
	}
	
	
	/**
	 * Logs the List choice, then swaps in a new list that enters from the right.
	 */
	@Override
	public void onReplaceListFragment(String list) {
		ArrayList<AnalyticsApp42Model> arrayList= new ArrayList<AnalyticsApp42Model>();
		AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
		app42Model.setKey("SelectListOrTileClicked");
		app42Model.setValue("List");
		arrayList.add(app42Model);
		CommonUtils.analyticsApp42(arrayList,"SelectListOrTile",screenName,email, getActivity());					
		
		
		CategoryListFragment fragmentListView = new CategoryListFragment();
		replaceFragment(fragmentListView, CategoryListFragment.TAG, true, false);
	}
	/**
	 * Logs the Tile choice, then swaps in a new grid that enters from the left.
	 */
	@Override
	public void onReplaceGridFragment(String grid) {
		ArrayList<AnalyticsApp42Model> arrayList= new ArrayList<AnalyticsApp42Model>();
		AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
		app42Model.setKey("SelectListOrTileClicked");
		app42Model.setValue("Tile");
		arrayList.add(app42Model);
		CommonUtils.analyticsApp42(arrayList,"SelectListOrTile",screenName,email, getActivity());					
		
		CategoryGridFragment fragmentGridView = new CategoryGridFragment();
		replaceFragment(fragmentGridView, CategoryGridFragment.TAG, true, true);
	}
}
