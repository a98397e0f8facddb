/*
 * Runs the sign-in screen: it fills an email field from the device's Google accounts, or logs in
 * through Facebook, and then posts the user's details, location and device data to a register or
 * login endpoint. Both paths go through CommonAsyncTask with request id 2, and onTaskCompleted
 * answers that id. It stores the returned user in Preferences, starts a second request (id 25) for
 * the invite message, merges the returned languages into AddLanguageDatabase and opens the next
 * screen. The fields name, email, FBEmail and fbUniqID are shared: they are filled from the
 * contacts profile, the accounts and the Graph response, and read when the request is built.
 * onCreate fixes the call order: the Facebook SDK is set up before the layout, and the image
 * loader is set up before push extras are handled.
 */
package com.welnerio.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.shephertz.app42.paas.sdk.android.event.EventService;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.AddLanguageDatabase;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.GPSTracker;
import com.welnerio.service.InstallUninstallStatusService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.velfie.Consts;
import com.velfie.MyApp;
import com.velfie.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and as the completion listener for every
 * CommonAsyncTask it starts, so the request id passed to each task is the only thing that tells
 * the responses apart.
 */
@SuppressWarnings("deprecation")
public class GetStartedActivity extends FragmentActivity implements View.OnClickListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

	/**
	 * Taken from the runtime class name; onStart also uses it as the Google Analytics screen name.
	 */
	private final String TAG = getClass().getSimpleName();
	private LinearLayout llFBLogin;
	private CallbackManager callbackManager;
	/**
	 * Set true only when the Facebook row is tapped. updateUI sends the Graph request only while
	 * it is true, so resuming the activity or a profile change does not start a login of its own.
	 */
	private boolean isFacebookLoginPerform = false;
	private LoginButton facebookLoginButton;
	/**
	 * name may come from the contacts profile and later be replaced by the Graph name; email comes
	 * from the Google accounts; FBEmail stays "" when Graph returns no email.
	 */
	private String fbUniqID = "", name = "", email = "", FBEmail = "";

	private TextView edtemail;
	/**
	 * Stays null when no account name matches the email pattern; onClick then enables the field
	 * instead of opening the picker.
	 */
	private List<String> listWithoutDuplicates = null;
	/**
	 * The part of the last matched account name before the at sign; doSignIn sends it as Name when
	 * no profile name is known.
	 */
	public String usernamegPlus = "";
	private LayoutRipple llGetStarted;
	private TextView tvDescription;
	private TextView tvGetStrted;
	private TextView tvFbConnect;
	private ProfileTracker profileTracker;
	EventService eventService;

	/**
	 * Unregistered and cleared in onStop only when non-null.
	 */
	private ResponseFromDBReceiverTWO receiverDB;
	/**
	 * Reused for both request kinds; every send builds a new task, because an AsyncTask can
	 * execute only once.
	 */
	private CommonAsyncTask signInTask;
	private String versionName = "", mobileBrand = "", mobileModel = "";

	/**
	 * Column 0 is the profile id and column 1 its display name; initComponent reads them by these
	 * positions.
	 */
	@SuppressLint("InlinedApi")
	final String[] SELF_PROJECTION = new String[] {
			ContactsContract.Profile._ID,
			ContactsContract.Profile.DISPLAY_NAME_PRIMARY };
	/*
	 * velfie referer key 
	 */
	private  String strReferKey = "";

	/**
	 * dialog is the small transparent progress view shown while a request runs. mDialog is the
	 * full-screen loader, built once in initUI, shown while a response is handled and dismissed in
	 * the finally block of onTaskCompleted.
	 */
	private Dialog dialog;
	private Dialog mDialog;
	/**
	 * Index chosen in the account picker; reset to 0 each time the picker opens.
	 */
	private int selectedItem;
	/**
	 * Passed to the image push dialog, so it has to be ready before initComponent runs.
	 */
	private ImageLoader mImageLoaderMain;
	private DisplayImageOptions optionsMain;
	/**
	 * Screen label sent with every analytics event from this activity.
	 */
	private String screenName = "GetStartedScreen";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The Facebook SDK has to be initialised before setContentView inflates the LoginButton in
		// the layout.
		InitFB();
		if (savedInstanceState != null) {
			// PendingAction has only NONE, so only a saved "NONE" restores; any other name would
			// make valueOf throw.
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = PendingAction.valueOf(name);
		}

		setContentView(R.layout.activity_get_started);
		// Logs the app's Facebook key hash, which the Facebook app settings must list for login to
		// work.
		CommonUtils.showLog("hash key: " + CommonUtils.getFaceBookHashKey(getApplicationContext()));

		// Creating a ProfileTracker starts tracking at once; onDestroy stops it. Each profile
		// change re-runs updateUI, which sends no Graph request unless the login flag is set.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				updateUI();

				handlePendingAction();
			}
		};
		// initUI must come first because initComponent and later clicks read the views it binds.
		// initImageLoader must come before initComponent because an image push uses
		// mImageLoaderMain and optionsMain.
		initUI();
		initImageLoader();
		initComponent();

	}

	@SuppressLint("NewApi")
	private void initUI() {
		llGetStarted = (LayoutRipple) findViewById(R.id.rl_get_started);

		// Built only once, so repeated responses reuse the same full-screen loader.
		if (mDialog == null) {
			mDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.progress_dialog_load_welnerio);
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
		}

		tvDescription = (TextView) findViewById(R.id.get_started_activity_desc);
		tvGetStrted = (TextView) findViewById(R.id.tv_bottom_text);
		edtemail = (TextView) findViewById(R.id.tv_email);
		tvFbConnect = (TextView) findViewById(R.id.tv_fb_connect);

		llFBLogin = (LinearLayout) findViewById(R.id.ll_login_with_facebook);
		facebookLoginButton = (LoginButton) findViewById(R.id.fb_login_button);

		llFBLogin.setOnClickListener(this);
		facebookLoginButton.setOnClickListener(this);

		llGetStarted.setOnClickListener(this);
		edtemail.setOnClickListener(this);

		FontUtils.setFont(this, tvDescription, getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(this, tvGetStrted, getResources().getString(R.string.font_droidsans_bold));
		FontUtils.setFont(this, tvFbConnect, getResources().getString(R.string.font_droidsans));

		// setBackground needs API 16, which is why the method suppresses NewApi.
		llGetStarted.setBackground(getResources().getDrawable(R.drawable.get_started_button));

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		// Get account type 'com.google'
		AccountManager accountManager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);

		// Only accounts of type "com.google" are read, and only names that match the platform
		// email pattern are kept.
		Account[] accounts = accountManager.get(this).getAccountsByType("com.google");
		List<String> accountList = new ArrayList<String>();
		for (Account account : accounts) {
			// possibleEmail starts empty on every pass, so each matching account enters the block.
			// The last match is what stays in the field and in email.
			String possibleEmail = "";
			if (emailPattern.matcher(account.name).matches()) {
				if (possibleEmail.equals("")) {
					if (Consts.IS_DEBUG)
						System.out.println(accounts.toString());
					possibleEmail = account.name;
					accountList.add(possibleEmail);
					// use a set to find unique elements, then list since a list
					// will have duplicates
					HashSet<String> listToSet = new HashSet<String>(accountList);
					listWithoutDuplicates = new ArrayList<String>(listToSet);
					if (Consts.IS_DEBUG)
						System.out.println(listWithoutDuplicates.toString());
					edtemail.setText(possibleEmail);
					email = possibleEmail;
					try {
						// Account names here passed the email pattern, so they contain an at sign
						// and the first part becomes usernamegPlus.
						String[] names = possibleEmail.split("@");
						if (names.length > 1) {
							usernamegPlus = names[0];
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void initComponent() {
		try {
			// mobileModel joins the model and the OS release with a comma; model M on release 9
			// gives "M,9". A lookup failure leaves all three values at "".
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mobileBrand = Build.MANUFACTURER;
			mobileModel = Build.MODEL + "," + Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e1) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, "Exception Version Name: " + e1.getLocalizedMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (Preferences.getPreference(this, PrefEntity.GCM_TOKEN).equals("")) {
		}

		// Reads the device owner's profile row; when it exists, its display name seeds name before
		// any Facebook data arrives.
		Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, SELF_PROJECTION, null, null, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			if (Consts.IS_DEBUG)
				Log.e(TAG, "Owner ID: " + c.getString(0));
			if (Consts.IS_DEBUG)
				Log.e(TAG, "Owner Name: " + c.getString(1));
			name = c.getString(1);
		}

		// The extras come from a push notification. A missing pushType defaults to "", which
		// matches no branch, so a plain launch opens nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String ExtraTitle = extras.getString("title");
			String ExtraAlert = extras.getString("alert");
			String ExtraContent = extras.getString("content");
			final String ExtraPustType = extras.getString("pushType", "");

			if (ExtraPustType.equals("youtube")) {
				Intent mIntent = new Intent(this, PlayerViewDemoActivity.class);
				mIntent.putExtras(extras);
				startActivity(mIntent);
			} else if (ExtraPustType.equals("video")) {
				CommonUtils.getVideoNotificationDialog(this, ExtraTitle, ExtraContent);
			} else if (ExtraPustType.equals("openUrl")) {
				if (!ExtraContent.startsWith("http://") && !ExtraContent.startsWith("https://"))
					ExtraContent = "http://" + ExtraContent;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ExtraContent));
				startActivity(browserIntent);
			} else if (ExtraPustType.equals("image")) {
				CommonUtils.getImageNotificationDialog(this, ExtraTitle, ExtraContent, mImageLoaderMain, optionsMain);
			} else if (ExtraPustType.equals("text")) {
				CommonUtils.getTextNotificationDialog(this, ExtraTitle, ExtraContent);
			} else if (ExtraPustType.equals("html")) {
				CommonUtils.getHTMLNotificationDialog(this, ExtraTitle, ExtraContent);
			}

		}
	}

	private void updateUI() {
		// A Graph call needs both a current access token and a loaded Profile. Until the profile
		// arrives, only the log line runs; the tracker calls this method again once it is set.
		boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
		final Profile profile = Profile.getCurrentProfile();

		if (enableButtons && profile != null) {
			CommonUtils.showLog("profile not null: " + profile.getId() + " : " + profile.getFirstName() + " : " + isFacebookLoginPerform + " : " + profile.toString());

			if (isFacebookLoginPerform) {
				// Reset before the request is sent, because onSuccess and the profile tracker can
				// both call updateUI after one login; this way only the first call sends a
				// request.
				isFacebookLoginPerform = false;
				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {

							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								if (Consts.IS_DEBUG)
									Log.v("LoginActivity", String.valueOf(object));

								// A failed request gives a null object; the resulting exception is
								// caught below, and then no login is attempted.
								try {
									if (object.has("id"))
										fbUniqID = object.getString("id");

									if (object.has("name"))
										name = object.getString("name");

									if (!profile.getLinkUri().toString().equals(""))
										profile.getLinkUri().toString();

									// Email is present only when the user granted that permission.
									// Otherwise FBEmail stays "" and the register request sends an
									// empty Email.
									if (object.has("email"))
										FBEmail = object.getString("email");

									ArrayList<AnalyticsApp42Model> analyticsArray = new ArrayList<AnalyticsApp42Model>();
									AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
									app42Model.setKey("LoginFacebook");
									app42Model.setValue(FBEmail);
									analyticsArray.add(app42Model);
									// The Facebook login event is recorded before the register
									// request, so it is logged even if the request later fails.
									CommonUtils.analyticsApp42(analyticsArray, "Login", screenName, FBEmail,GetStartedActivity.this);
									
									if (Consts.IS_DEBUG)
										Log.e(TAG, "name " + name);

									// The register request is sent only when Graph returned both
									// an id and a name.
									if (!fbUniqID.equals("") && !name.equals("")) {
										loginusingfb(fbUniqID);
									}

									// The friends list is requested only to be logged; nothing
									// stores it.
									new GraphRequest(
											AccessToken
													.getCurrentAccessToken(),
											"/me/friends",
											null,
											HttpMethod.GET,
											new GraphRequest.Callback() {
												public void onCompleted(GraphResponse response) {

													/* handle the result */
													Log.v("LoginActivity friends", response.toString());

												}
											}).executeAsync();

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
				Bundle parameters = new Bundle();
				// Sets which user fields the Graph request returns; without this parameter the
				// callback would get fewer fields.
				parameters.putString("fields", "id,name,email,gender, birthday");
				request.setParameters(parameters);
				request.executeAsync();

			}
		} else {
			CommonUtils.showLog("profile is null: ");
		}

	}

	private enum PendingAction {
		NONE
	}

	/**
	 * Only NONE exists, so this value never changes and handlePendingAction has no branch with
	 * work to do.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Key under which onSaveInstanceState stores the pending action and onCreate reads it back.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// Cleared before the switch, so an action is handled at most once even if this is called
		// again.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case NONE:
			break;
		}
	}

	private void InitFB() {
		// Initialize the SDK before executing any other operations,
		// especially, if you're using Facebook UI elements.

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Login results reach these callbacks only because onActivityResult forwards each result
		// to this manager.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {

				CommonUtils.showLog("loginResult: " + loginResult.toString());
				// A successful login refreshes the UI; with the login flag set, that starts the
				// Graph request that leads to registration.
				handlePendingAction();
				updateUI();
			}

			@Override
			public void onCancel() {
				if (pendingAction != PendingAction.NONE) {
					showAlert();
					pendingAction = PendingAction.NONE;
				}
				// A cancelled login still refreshes the UI, which clears nothing because no token
				// is present.
				updateUI();
			}

			@Override
			public void onError(FacebookException exception) {
				if (pendingAction != PendingAction.NONE && exception instanceof FacebookAuthorizationException) {
					showAlert();
					pendingAction = PendingAction.NONE;
				}
				updateUI();
			}

			private void showAlert() {
				CommonUtils.showLog("permission not granted");
			}
		});

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

		// Get tracker.
		Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(TAG);

		// Send an event.
		t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.app_name)).setAction(getString(R.string.app_name)).setLabel(getString(R.string.app_name)).build());

		// Sends queued hits at once instead of waiting for the next scheduled dispatch; onStop
		// does the same.
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();

	}

	@Override
	protected void onStop() {
		super.onStop();

		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
		try {
			// Any exception from unregistering, for example a receiver that was never registered,
			// is caught and printed.
			if (receiverDB != null) {
				unregisterReceiver(receiverDB);
				receiverDB = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inner, non-static class, so it can dismiss this activity's loader, start the main screen and
	 * finish this activity when the database-complete broadcast arrives.
	 */
	public class ResponseFromDBReceiverTWO extends BroadcastReceiver {

		public static final String ACTION_DB_TWO = "com.welnerio.ui.intent.action.DB_COMPLETE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, "BroadCast DB is Calling");
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			startActivity(new Intent(GetStartedActivity.this,
					WelnerioMainActivity.class));
			GetStartedActivity.this.finish();
		}

	}

	/**
	 * for login using facebook
	 * 
	 * @param fbUniqID
	 */
	private void loginusingfb(String fbUniqID) {

		// With no network, only a toast appears and no request or dialog is created.
		if (CommonUtils.isNetworkAvailable(this)) {
			dialog = new Dialog(this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			// Request id 2 sends the response to the register/login branch of onTaskCompleted.
			signInTask = new CommonAsyncTask(GetStartedActivity.this, GetStartedActivity.this, "key", 2);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

			mParams.put("account_type", "facebook");
			mParams.put("Name", name);
			mParams.put("UserName", name);
			mParams.put("Email", FBEmail);

			// Built as "lat;lng", where a missing part becomes "1"; an empty latitude with a
			// stored longitude of 77.5 gives "1;77.5".
			mParams.put(
					"Location",
					(Preferences.getPreference(this, "current_latitude").equals("") ? "1" : Preferences.getPreference(this, "current_latitude")) + ";"
							+ (Preferences.getPreference(this, "current_longitude").equals("") ? "1" : Preferences.getPreference(this, "current_longitude")));
			mParams.put("fb_account_id", fbUniqID);

			// The platform ANDROID_ID identifies the device to the server.
			mParams.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			mParams.put("reg_id", Preferences.getPreference(this, PrefEntity.GCM_TOKEN));
			mParams.put("AppVersionId", versionName);
			mParams.put("MobileBrand", mobileBrand);
			mParams.put("MobileModel", mobileModel);
			// The fbUniqID parameter hides the field, but the only caller passes the field itself.
			signInTask.execute("https://api.service.example/rest/v9/api/register/", mParams, "POST");
		} else {
			Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}

	private void doSignIn(String UserName) {
		if (CommonUtils.isNetworkAvailable(this)) {
			dialog = new Dialog(this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			signInTask = new CommonAsyncTask(GetStartedActivity.this, GetStartedActivity.this, "key", 2);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

			// UserName is the trimmed email shown in the field, not the email field of this class.
			mParams.put("UserName", UserName);
			// Fall back to the account name part when no profile name is known
			if (name != null && name.length() > 0) {
				mParams.put("Name", name);
			} else {
				mParams.put("Name", usernamegPlus);
			}
			// Email login sends an empty password.
			mParams.put("Passwd", "");

			mParams.put(
					"Location",
					(Preferences.getPreference(this, "current_latitude").equals("") ? "1" : Preferences.getPreference(this, "current_latitude")) + ";"
							+ (Preferences.getPreference(this, "current_longitude").equals("") ? "1" : Preferences.getPreference(this, "current_longitude")));
			mParams.put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			mParams.put("reg_id", Preferences.getPreference(this, PrefEntity.GCM_TOKEN));
			mParams.put("AppVersionId", versionName);
			mParams.put("MobileBrand", mobileBrand);
			mParams.put("MobileModel", mobileModel);
			
			// The analytics value is the email field set in initUI, which the account picker does
			// not update.
			ArrayList<AnalyticsApp42Model> analyticsArray = new ArrayList<AnalyticsApp42Model>();
			AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
			app42Model.setKey("LoginEmail");
			app42Model.setValue(email);
			analyticsArray.add(app42Model);
			CommonUtils.analyticsApp42(analyticsArray, "Login", screenName, email, GetStartedActivity.this);

			// Both branches send the same login request; only the empty-token path catches an
			// exception from execute.
			if (Preferences.getPreference(this, PrefEntity.GCM_TOKEN).equals("")) {
				try {
					signInTask.execute("https://api.service.example/rest/v9/api/login/", mParams, "POST");
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (!Preferences.getPreference(this, PrefEntity.GCM_TOKEN).equals("")) {
				signInTask.execute("https://api.service.example/rest/v9/api/login/", mParams, "POST");

			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}

	private void getlatlong() {
		if (CommonUtils.isNetworkAvailable(this)) {
			// With location services on, GPSTracker is started. With them off, "0.0" is stored for
			// both coordinates, so the Location parameter becomes "0.0;0.0" instead of "1;1".
			if (CommonUtils.isLocationEnabled(this)) {
				Intent mIntent = new Intent(this, GPSTracker.class);
				startService(mIntent);
			} else {
				Preferences.setPreference(this, "current_latitude", "0.0");
				Preferences.setPreference(this, "current_longitude", "0.0");

			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTaskCompleted(String result, int Request_id) {

		try {
			CommonUtils.showLog("main result: " + result);
			// Id 2 carries both register and login responses, which share one JSON shape.
			if (Request_id == 2) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				// Invalid JSON throws here; the catch prints it and the finally block still
				// dismisses the loader.
				JSONObject mainJsonObj = new JSONObject(result);

				
				if (Consts.IS_DEBUG)
					Log.e("result..", result);

				mDialog.show();
				View view_porgress_dialog = dialog.findViewById(R.id.rl_progress_dialog);
				TextView tvProgressText = (TextView) dialog.findViewById(R.id.tv_custom_progress_dialog);
				FontUtils.setFont(this, tvProgressText, getResources().getString(R.string.font_droidsans));

				AddLanguageDatabase addLanguageDatabase = new AddLanguageDatabase(this);
				addLanguageDatabase.open();

				// Only codes "200" or "201" store the user and navigate; any other code skips to
				// closing the database.
				if (mainJsonObj.getString("code").equalsIgnoreCase("200") || mainJsonObj.getString("code").equalsIgnoreCase("201")) {
					JSONObject userinfoJsonObj = mainJsonObj.getJSONObject("user_info");

					String verified = userinfoJsonObj.getString("verified");
					String Name = userinfoJsonObj.getString("Name");
					String Email = userinfoJsonObj.getString("Email");

					

					// Starts the id-25 request before the rest of this response is handled, so
					// both requests can be in flight together.
					setInviteMessage(mainJsonObj.getJSONObject("user_info").getString("Id"));

					Preferences.setPreference(this, "user_id", mainJsonObj.getJSONObject("user_info").getString("Id"));
					Preferences.setPreference(this, "velfie_refer_url", mainJsonObj.getJSONObject("user_info").getString("referrerUrl"));
					Preferences.setPreference(this, "youtube_video_id", mainJsonObj.getJSONObject("user_info").getString("youtube_video_id"));
					// The limit is 20 when the server omits it; a non-numeric value throws and the
					// rest of the handling is skipped.
					if (mainJsonObj.getJSONObject("user_info").has("share_sound_limit"))
						Preferences.setPreference_int(this, "share_sound_limit", Integer.parseInt(mainJsonObj.getJSONObject("user_info").getString("share_sound_limit")));
					else
						Preferences.setPreference_int(this, "share_sound_limit", 20);

					Preferences.setPreference(this, "user_name", Name);
					Preferences.setPreference(this, "user_email", Email);

					// Routing: "0" opens SMS verification, "1" merges languages and then
					// navigates, and any other value navigates by isSignUpCompleted without
					// touching languages.
					if (verified.equals("0")) {

						ArrayList<AnalyticsApp42Model> analyticsArray = new ArrayList<AnalyticsApp42Model>();
						AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
						app42Model.setKey("MobileVerified");
						app42Model.setValue("No");
						analyticsArray.add(app42Model);
						CommonUtils.analyticsApp42(analyticsArray, "Mobile", screenName, email,GetStartedActivity.this);
						
						Toast.makeText(getApplicationContext(), "verify your mobile number first", 3).show();
						Intent mainIntent = new Intent(this, SMSVarificationActivity.class);
						startActivity(mainIntent);

					} else if (verified.equals("1")) {
						ArrayList<AnalyticsApp42Model> analyticsArray = new ArrayList<AnalyticsApp42Model>();
						AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
						app42Model.setKey("MobileVerified");
						app42Model.setValue("Yes");
						analyticsArray.add(app42Model);
						CommonUtils.analyticsApp42(analyticsArray, "Mobile", screenName, email,GetStartedActivity.this);
						Toast.makeText(GetStartedActivity.this, "You have successfully " + mainJsonObj.getString("message"), Toast.LENGTH_SHORT).show();

						Preferences.setPreference(this, "user_id", mainJsonObj.getJSONObject("user_info").getString("Id"));
						Preferences.setPreference(this, "user_name", Name);
						Preferences.setPreference(this, "user_email", Email);

						ArrayList<String> arrListLanguageName = new ArrayList<String>();
						if (userinfoJsonObj.has("LanguageInfo")) {
							JSONArray jsonArray = userinfoJsonObj.getJSONArray("LanguageInfo");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int count = 0; count < jsonArray.length(); count++) {
									JSONObject languageObj = jsonArray.getJSONObject(count);

									// Only languages whose lowercased name is not yet stored are
									// inserted, and only those are added to arrListLanguageName.
									if (!addLanguageDatabase.isLanguageExists(languageObj.getString("LanguageName").toLowerCase())) {
										ContentValues mEntity = new ContentValues();
										mEntity.put("country_id", languageObj.getString("CountryId"));
										mEntity.put("country_name", languageObj.getString("CountryName"));
										mEntity.put("language_id", languageObj.getString("LanguageId"));
										mEntity.put("relation_id", languageObj.getString("LanCountryRelationId"));

										mEntity.put("language_name", languageObj.getString("LanguageName"));
										addLanguageDatabase.InsertIntoOfferListDB(mEntity, languageObj.getString("LanCountryRelationId"));

										arrListLanguageName.add(languageObj.getString("LanguageName"));
									}
								}
							}
						}
						// When nothing new was inserted, the country and language screen always
						// opens; three languages that are all already stored give an empty list
						// and take this path.
						if (arrListLanguageName != null && arrListLanguageName.size() > 0) {
							// New rows were just inserted, so this flag is cleared for other
							// screens to read.
							Preferences.setPreference(this, "is_insert_into_database", false);

							if (Preferences.getPreference_boolean(this, "isSignUpCompleted")) {
								Intent welnerioMainIntent = new Intent(this, WelnerioMainActivity.class);
								welnerioMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								welnerioMainIntent.putExtra("from", "SMS");
								startActivity(welnerioMainIntent);
							} else {
								Intent welnerioMainIntent = new Intent(this, SelectCountryWithLanguageActivity.class);
								welnerioMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								welnerioMainIntent.putExtra("from", "SMS");
								// setResult runs before startActivity, so a caller that started
								// this screen for a result gets RESULT_OK.
								setResult(RESULT_OK);
								startActivity(welnerioMainIntent);
							}

						} else {
							Intent welnerioMainIntent = new Intent(this, SelectCountryWithLanguageActivity.class);
							welnerioMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							welnerioMainIntent.putExtra("from", "SMS");
							setResult(RESULT_OK);
							startActivity(welnerioMainIntent);
						}

					} else {
						if (Preferences.getPreference_boolean(this, "isSignUpCompleted")) {
							Intent welnerioMainIntent = new Intent(this, WelnerioMainActivity.class);
							welnerioMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							welnerioMainIntent.putExtra("from", "SMS");
							startActivity(welnerioMainIntent);
						} else {
							Intent welnerioMainIntent = new Intent(this, SelectCountryWithLanguageActivity.class);
							welnerioMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							welnerioMainIntent.putExtra("from", "SMS");
							setResult(RESULT_OK);
							startActivity(welnerioMainIntent);
						}

					}
				}
				addLanguageDatabase.close();

				// Runs for every id-2 response that parsed, whatever its code, until the
				// is_pkg_update_server flag is set.
				if (!Preferences.getPreference_boolean(this, "is_pkg_update_server")) {
					Intent serviceIntent = new Intent(this, InstallUninstallStatusService.class);
					startService(serviceIntent);
				}

			}
			/* fetch invite message */
			if (Request_id == 25) {

				String invite_message = "";
				String invite_image = "";

				JSONObject mainJsonObj_invite = new JSONObject(result);

				
				if (Consts.IS_DEBUG)
					Log.e("result..", result);

				CommonUtils.showLog("result: " + result);

				invite_message = mainJsonObj_invite.getJSONObject("response").getString("invite_message");
				Preferences.setPreference(getApplicationContext(), "invite_message", invite_message);
				invite_image = mainJsonObj_invite.getJSONObject("response").getString("invite_image");
				Preferences.setPreference(getApplicationContext(), "invite_uri", invite_image);

				Random generator = new Random();
				int n = 10000;
				n = generator.nextInt(n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
		}

	}

	private void setInviteMessage(String user_id) {
		if (CommonUtils.isNetworkAvailable(getApplicationContext())) {

			// Gets the application context, while the listener is still this activity, so the
			// result comes back to onTaskCompleted with id 25.
			signInTask = new CommonAsyncTask(getApplicationContext(), this, "key", 25);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("user_id", user_id);
			String INVITATION_URL = "https://api.service.example/apis/invitemsg.php?";
			signInTask.execute(INVITATION_URL, mParams, "POST");

		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Activating app events here pairs with deactivateApp in onPause. updateUI runs again so
		// that a login finished while the activity was paused is processed.
		AppEventsLogger.activateApp(this);
		updateUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved by name so onCreate can rebuild it with valueOf.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login result reaches the callbacks registered in InitFB only through this
		// forwarding.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops profile callbacks so none reach this activity after it is destroyed.
		profileTracker.stopTracking();
	}

	@Override
	public void onClick(View v) {

		if (v == edtemail) {
			// The picker opens only when initUI found matching accounts; otherwise the field is
			// enabled.
			if (listWithoutDuplicates != null && listWithoutDuplicates.size() > 0) {
				listOfAccount(listWithoutDuplicates);
			} else {
				edtemail.setEnabled(true);
			}

		}
		if (v == llGetStarted) {
			if (edtemail.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "please choose your email !", 3).show();
			} else if (!edtemail.getText().toString().trim().equals("")) {
				// A different email than the stored user_email starts a fresh session: the referer
				// key, push token and coordinates are kept, every other preference is cleared, and
				// then location and sign-in run. The same email signs in without clearing.
				if (!edtemail.getText().toString().trim().equals(Preferences.getPreference(getApplicationContext(), "user_email"))) {
					if (!Preferences.getPreference(this, "welnerio_referer_key").equals("")) {
						strReferKey = Preferences.getPreference(this, "welnerio_referer_key");
					}
					// The device's push token and location are not the previous user's: they stay
					String token = Preferences.getPreference(this, PrefEntity.GCM_TOKEN);
					String latitude = Preferences.getPreference(this, "current_latitude"), longitude = Preferences.getPreference(this, "current_longitude");
					Preferences.removeAllPreference(getApplicationContext());

					Preferences.setPreference(this, "welnerio_referer_key", strReferKey);
					Preferences.setPreference(this, PrefEntity.GCM_TOKEN, token);
					Preferences.setPreference(this, "current_latitude", latitude);
					Preferences.setPreference(this, "current_longitude", longitude);
				
					
					try {
						getlatlong();
						doSignIn(edtemail.getText().toString().trim());
							
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					
				} else if (edtemail.getText().toString().trim().equals(Preferences.getPreference(getApplicationContext(), "user_email"))) {
					doSignIn(edtemail.getText().toString().trim());
				}

			}

		}
		if (v == llFBLogin) {
			if (CommonUtils.isNetworkAvailable(this)) {
				// Setting the flag first lets updateUI send the Graph request once the login this
				// click starts comes back through onActivityResult and onSuccess.
				isFacebookLoginPerform = true;
				facebookLoginButton.setReadPermissions(Arrays.asList("email"));
				facebookLoginButton.setReadPermissions(Arrays.asList("user_friends"));
				// Clicks the hidden Facebook button programmatically, so the visible row starts
				// the SDK login flow.
				facebookLoginButton.performClick();
			} else {
				Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
			}

		}

	}

	public void listOfAccount(List<String> accountList) {
		final CharSequence[] accountCharcter = accountList.toArray(new CharSequence[accountList.size()]);
		AlertDialog.Builder accountListDialog = new AlertDialog.Builder(this);
		accountListDialog.setTitle("Select Account");

		// The first account is preselected, which matches selectedItem being reset to 0 below.
		accountListDialog.setSingleChoiceItems(accountCharcter, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				selectedItem = item;
			}

		});

		// Reset so that pressing OK without touching the list picks the first account, not an
		// index left from an earlier dialog.
		selectedItem = 0;
		accountListDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				edtemail.setText(accountCharcter[selectedItem]);
				// A disabled TextView delivers no clicks, so once a choice is made the picker is
				// not offered again.
				edtemail.setEnabled(false);
			}
		});
		AlertDialog alert = accountListDialog.create();
		alert.show();

	}

	/**
	 * Returns the decoded bitmap for an HTTP 200 response and null for any other status, a missing
	 * entity or any exception.
	 */
	private Bitmap downloadBitmap(String url) {
		final DefaultHttpClient client = new DefaultHttpClient();
		final HttpGet getRequest = new HttpGet(url);

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				if (Consts.IS_DEBUG)
					Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return null;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					return BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Could provide a more explicit error message for IOException or
			// IllegalStateException
			getRequest.abort();
			if (Consts.IS_DEBUG)
				Log.e("ImageDownloader", "Something went wrong while" + " retrieving bitmap from " + url + e.toString());
		}

		return null;
	}

	private void initImageLoader() {
		try {
			// The cache directory is created under the path in Consts before StorageUtils resolves
			// it.
			String CACHE_DIR = Consts.START_IMAGE_CACHE_SDCARD_DIR + "/.temp_tmp";
			new File(CACHE_DIR).mkdirs();

			File cacheDir = StorageUtils.getOwnCacheDirectory(this, CACHE_DIR);
			// RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory, and
			// both placeholders use default_thumb.
			optionsMain = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageOnLoading(R.drawable.default_thumb).showImageForEmptyUri(R.drawable.default_thumb)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
			// The disc cache has no size limit, while the memory cache holds weak references that
			// can be freed under memory pressure.
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(optionsMain).discCache(new UnlimitedDiscCache(cacheDir))
					.memoryCache(new WeakMemoryCache());

			ImageLoaderConfiguration config = builder.build();
			mImageLoaderMain = ImageLoader.getInstance();
			// Any exception here is swallowed, leaving mImageLoaderMain and possibly optionsMain
			// null for the image push dialog.
			mImageLoaderMain.init(config);
		} catch (Exception e) {
		}
	}

}
