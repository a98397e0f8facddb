/*
 * Runs the launch screen. On create it logs the signing-certificate hashes, sets first-run
 * preference flags from whether the my_sound table exists, starts location tracking when the
 * network and location are on, reads the installed version name and starts an analytics service.
 * Each onResume either asks the server, as request 22, whether that version is outdated, or goes
 * straight on when offline. The reply reaches onTaskCompleted, which shows an update dialog or
 * calls navigateToNextScreen. The isNavigated flag lets navigateToNextScreen act once; it opens
 * the main screen for a logged-in user or the get-started screen otherwise, then finishes this
 * activity.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.db.WelneRioDatabaseHandler;
import com.welnerio.preferences.Preferences;
import com.welnerio.receiver.ResponseJSONFileReceiver;
import com.welnerio.service.AddDatabaseIntoBgService;
import com.welnerio.service.GPSTracker;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.velfie.Consts;
import com.velfie.MatTracker;
import com.velfie.MyApp;
import com.velfie.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Implements the async-task listener so the version-check result arrives in onTaskCompleted, keyed
 * by request id.
 */
public class SplashActivity extends Activity implements CommonAsyncTask.onAsynctaskCompletedListener<String>

{
	private final String TAG = getClass().getSimpleName();
	private CommonAsyncTask appVersionCheckAsyncTask;
	private Dialog dialogAppUpdate;
	private String appVersionName = "";
	private ResponseJSONFileReceiver receiverDB;
	/**
	 * Set true by the first navigateToNextScreen call, so a later call from the dialog, the error
	 * path or another onResume starts no second screen; onDestroy resets it.
	 */
	Boolean isNavigated = false;

	WelneRioDatabaseHandler mDbHelper;
	private SQLiteDatabase sqLiteDatabase;
	Handler mHandler = new Handler();
	MatTracker mTracker;

	/**
	 * Posted with a 2000 ms delay in onCreate and removed in onBackPressed and onDestroy, so it
	 * does not run after the user leaves.
	 */
	Runnable mSplashRunnable = new Runnable()
	{
		public void run()
		{

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		try
		{
			// Hashes each signing certificate with SHA and logs it Base64-encoded; a missing
			// algorithm is ignored, so the rest of onCreate still runs.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures)
			{
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
		}

		String mobileModel = android.os.Build.MODEL;
		if (Consts.IS_DEBUG)
			Log.e("mobileModel==>", mobileModel);

		CommonUtils.getFaceBookHashKey(getApplicationContext());

		Preferences.setPreference(this, "place_tracking_service", true);
		mDbHelper = new WelneRioDatabaseHandler(this);
		// Getting the writable database lets the helper create or upgrade it before the table
		// check below.
		sqLiteDatabase = mDbHelper.getWritableDatabase();

		if (sqLiteDatabase != null)
		{
			{
				// While is_table_exist is unset, this checks for the my_sound table. If it exists,
				// the promo-video flag is cleared, a background database insert is requested and
				// sign-up is marked incomplete. is_table_exist is then set either way, so later
				// launches take the else branch, which sets the promo flag true and sign-up
				// incomplete.
				if (!Preferences.getPreference_boolean(this, "is_table_exist"))
				{
					if (isTableExists(sqLiteDatabase, "my_sound"))
					{
						Preferences.setPreference(this, "isFirstTimePromoYoutubeVideo", false);
						Preferences.setPreference(this, "is_insert_into_database", true);

						Preferences.setPreference(this, "isSignUpCompleted", false);
					}
					Preferences.setPreference(this, "is_table_exist", true);

				}
				else
				{
					Preferences.setPreference(this, "isFirstTimePromoYoutubeVideo", true);

					Preferences.setPreference(this, "isSignUpCompleted", false);

				}

			}
		}

		if (mHandler != null)
		{
			if (Consts.IS_DEBUG)
				Log.e(TAG, "Device ID : " + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + " " + android.os.Build.DEVICE);
		}

		// Location tracking starts only when online. With location off, the stored coordinates
		// become the string 0.0, so readers still find a value. Offline, only a toast is shown.
		if (CommonUtils.isNetworkAvailable(this))
		{
			if (CommonUtils.isLocationEnabled(this))
			{
				Intent mIntent = new Intent(this, GPSTracker.class);
				startService(mIntent);
			}
			else
			{
				Preferences.setPreference(this, "current_latitude", "0.0");
				Preferences.setPreference(this, "current_longitude", "0.0");
			}
		}
		else
		{
			Toast.makeText(SplashActivity.this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();
		}

		mTracker = new MatTracker(this);
		mTracker.onCreate();

		mHandler.postDelayed(mSplashRunnable, 2000);

		try
		{
			// The version name read here is sent as app_version by the check in onResume; if the
			// lookup fails it stays the empty string it started as.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionName = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		Intent intentAnalytics = new Intent(SplashActivity.this, VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Splash");
		startService(intentAnalytics);

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Cancels the pending splash runnable so it cannot fire after the activity closes.
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mSplashRunnable);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Sends one event that uses the app name as category, action and label, then asks the
		// analytics library to dispatch queued hits now.
		Tracker t = ((MyApp) this.getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		t.setScreenName(TAG);
		t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.app_name)).setAction(getString(R.string.app_name)).setLabel(getString(R.string.app_name)).build());
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mHandler != null)
		{
			mHandler.removeCallbacks(mSplashRunnable);
		}

		try
		{
			// unregisterReceiver throws if the receiver is not registered, so the catch keeps
			// onDestroy from failing.
			isNavigated = false;
			if (receiverDB != null)
			{
				unregisterReceiver(receiverDB);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mTracker.onResume();

		// Runs on every resume, so coming back to this screen repeats the check; isNavigated stops
		// a second navigation.
		if (CommonUtils.isNetworkAvailable(this))
		{
			// Request id 22 ties the reply to the matching case in onTaskCompleted; the version
			// goes out as a GET parameter.
			appVersionCheckAsyncTask = new CommonAsyncTask(this, this, "key", 22);
			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("app_version", appVersionName);
			appVersionCheckAsyncTask.execute("http://app-server.example/rest/v9/api/checkAppVersion/", mParams, "GET");
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.internet_alert), Toast.LENGTH_SHORT).show();

			navigateToNextScreen();

		}
	}

	@Override
	public void onTaskCompleted(String mResponse, int Request_id)
	{
		switch (Request_id)
		{
		case 22:
			try
			{
				JSONObject mJsonObject = new JSONObject(mResponse);
				// If outdated is true, a dialog that cannot be cancelled or dismissed by an
				// outside touch is shown. If it is false, the next screen opens. A parse error or
				// a missing key is caught and also moves on to the next screen.
				if (mJsonObject.getBoolean("outdated"))
				{
					dialogAppUpdate = new Dialog(SplashActivity.this, R.style.full_screen_dialog);
					dialogAppUpdate.setContentView(R.layout.dialog_update_apps);
					dialogAppUpdate.setCancelable(false);
					dialogAppUpdate.setCanceledOnTouchOutside(false);
					Button btnDialogUpdateApp = (Button) dialogAppUpdate.findViewById(R.id.btnDialogUpdateApp);
					Button btnDialogRemindLater = (Button) dialogAppUpdate.findViewById(R.id.btnDialogRemindLater);

					// if update is force
					if (mJsonObject.getBoolean("force_update"))
					{
						// With force_update true, only the update button remains, so the dialog
						// gives no path onward inside the app.
						btnDialogRemindLater.setVisibility(View.GONE);
					}

					btnDialogUpdateApp.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

							dialogAppUpdate.dismiss();

							Intent intent = new Intent(Intent.ACTION_VIEW);

							intent.setData(Uri.parse("market://details?id=com.velfie"));
							// Tries the store app URI first, then the web page, and shows a toast
							// if neither opens. The activity finishes in every case.
							if (!MyStartActivity(intent))
							{
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.velfie"));
								if (!MyStartActivity(intent))
								{
									Toast.makeText(SplashActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
								}
							}
							SplashActivity.this.finish();
						}
					});

					btnDialogRemindLater.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialogAppUpdate.dismiss();
							navigateToNextScreen();
						}
					});

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialogAppUpdate.getWindow().getAttributes());
					// The dialog width is the display width minus 100 pixels, e.g. 980 on a
					// display 1080 pixels wide. The height wraps the content, and the attributes
					// are applied after show().
					lp.width = CommonUtils.getDisplaySize(getWindow().getWindowManager().getDefaultDisplay()).x - 100;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

					dialogAppUpdate.show();
					dialogAppUpdate.getWindow().setAttributes(lp);

				}
				else
				{

					navigateToNextScreen();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				navigateToNextScreen();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Returns false instead of throwing when no app can handle the intent, so the caller can try a
	 * fallback URI.
	 */
	private boolean MyStartActivity(Intent aIntent)
	{
		try
		{
			startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	private void navigateToNextScreen()
	{

		// This guard makes repeated calls do nothing after the first.
		if (!isNavigated)
		{

			isNavigated = true;

			if (Consts.IS_DEBUG)
				Log.e(TAG, TAG + " GET IS LOGIN STATUS: " + Preferences.getPreference_boolean(SplashActivity.this, "is_login"));
			if (Preferences.getPreference_boolean(SplashActivity.this, "is_login"))
			{

				// A logged-in user who is online may also trigger the background database insert
				// before the main screen opens. The DB_JSON_COMPLETE receiver is registered once,
				// after finish() but before onDestroy, which unregisters it.
				if (CommonUtils.isNetworkAvailable(this))
				{
					if (Preferences.getPreference_boolean(SplashActivity.this, "is_insert_into_database"))
					{
						Intent intent = new Intent(SplashActivity.this, AddDatabaseIntoBgService.class);
						Preferences.setPreference(SplashActivity.this, "is_insert_into_database", true);
						startService(intent);
					}

					Intent intentMain = new Intent(SplashActivity.this, WelnerioMainActivity.class);
					startActivity(intentMain);

					finish();

					try
					{
						if (receiverDB == null)
						{
							receiverDB = new ResponseJSONFileReceiver();
							IntentFilter filter = new IntentFilter("com.welnerio.ui.intent.action.DB_JSON_COMPLETE");
							registerReceiver(receiverDB, filter);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Intent intent = new Intent(SplashActivity.this, WelnerioMainActivity.class);
					startActivity(intent);
					finish();
				}

			}
			else
			{
				Intent intent = new Intent(SplashActivity.this, GetStartedActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Counts sqlite_master rows of type table with the given name. Returns false for a null
	 * argument, a closed database or an empty result.
	 */
	private boolean isTableExists(SQLiteDatabase db, String tableName)
	{
		if (tableName == null || db == null || !db.isOpen())
		{
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", tableName });
		if (!cursor.moveToFirst())
		{
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		return count > 0;
	}
}
