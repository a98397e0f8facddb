/*
 * Registers a new account, either from a form or through Facebook login, and sends the details to
 * one register endpoint. The Facebook path is a chain. A click on the custom Facebook row sets
 * isFacebookLoginPerform and clicks the SDK LoginButton. The login callback, the profile tracker
 * or onResume then calls updateUI, whose Graph request fills the shared name, email and id fields
 * before loginusingfb posts them. The form path runs validateSignUpData and then doSignUp. Both
 * replies come back to onTaskCompleted, which tells them apart by request id, 1 for the form and 6
 * for Facebook, stores the login in Preferences and dismisses the shared progress dialog.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings.Secure;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.shephertz.app42.paas.sdk.android.event.EventService;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.preferences.PrefEntity;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.URLSpanNoUnderline;
import com.velfie.Consts;
import com.velfie.R;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class SignUpActivity extends Activity implements
		View.OnClickListener, CommonAsyncTask.onAsynctaskCompletedListener<String> {

	private final String TAG = getClass().getSimpleName();

	private TextView tvTitle, tvFbConnect, tvTermDesc;
	private EditText edtYourName, edtEmail, edtUserName, edtPassword,
			edtWhatYourAge;
	private LinearLayout btnLoginWithFaceBook;
	private RelativeLayout rlNormalSignUp;
	private TextView tvSignIn;
	private Dialog dialog;
	private CommonAsyncTask signUpTask;
	private CallbackManager callbackManager;
	/**
	 * Set only by a click on the Facebook row and cleared inside updateUI just before the Graph
	 * request is built. Login callbacks, resumes and profile changes that happen without that
	 * click therefore never start a registration, and one click sends at most one request.
	 */
	private boolean isFacebookLoginPerform = false;
	/**
	 * Written by the Graph response callback and read later by loginusingfb and onTaskCompleted.
	 * They keep their empty defaults until a response arrives.
	 */
	private String fbUniqID = "", name = "", gender = "", email = "",
			fbUserLink = "";
	private LoginButton facebookLoginButton;
	private ProfileTracker profileTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK and the callback manager are set up before the layout that holds the LoginButton
		// is inflated.
		InitFB();
		if (savedInstanceState != null) {
			// Reads back the value that onSaveInstanceState writes under the same key as
			// PENDING_ACTION_BUNDLE_KEY.
			String name = savedInstanceState.getString(
					"com.facebook.samples.hellofacebook:PendingAction");
			pendingAction = PendingAction.valueOf(name);
		}
		setContentView(R.layout.activity_signup);
		// Reruns updateUI when the current profile changes. This covers a login whose token
		// arrives before the profile has loaded, where the earlier updateUI call found no profile
		// and did nothing.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile) {
				updateUI();
				handlePendingAction();
			}
		};
		// Runs after setContentView because it looks up views from the inflated layout.
		initComponent();
	}

	private final int MOBILE_VERIFIED_RESULT = 203;

	/**
	 * Sends a Facebook registration only when three things hold together: a token exists, a
	 * profile is loaded and the row-click flag is set. Login success, the profile tracker and
	 * onResume all call this, so whichever call first sees all three sends the request and clears
	 * the flag, and the later calls do nothing.
	 */
	private void updateUI() {
		boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
		final Profile profile = Profile.getCurrentProfile();
		if (enableButtons && profile != null) {
			CommonUtils.showLog("profile not null: " + profile.getId() + " : "
					+ profile.getFirstName() + " : " + isFacebookLoginPerform
					+ " : " + profile.toString());
			if (isFacebookLoginPerform) {
				isFacebookLoginPerform = false;
				GraphRequest request = GraphRequest.newMeRequest(
						AccessToken.getCurrentAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object,
									GraphResponse response) {
								Log.v("LoginActivity", String.valueOf(object));
								try {
									// No email when the user declines its permission
									email = object.optString("email");
									// getString throws when id or name is absent, so control goes
									// to the catch and no registration is sent.
									fbUniqID = object.getString("id");
									name = object.getString("name");
									// The link comes from the profile captured when the request
									// was built, not from the Graph response.
									fbUserLink = profile.getLinkUri()
											.toString();
									// Registration goes out only when both the id and the name are
									// non-empty.
									if (!(fbUniqID.equals("")))
										if (!(name.equals("")))
											loginusingfb(fbUniqID);
								} catch (Exception e) {
								}
							}
						});
				Bundle parameters = new Bundle();
				// The fields are listed explicitly, but the callback reads only id, name and
				// email.
				parameters.putString("fields",
						"id,name,email,gender, birthday");
				request.setParameters(parameters);
				// Runs asynchronously, so the callback fires after updateUI has already returned.
				request.executeAsync();
			}
		} else {
			CommonUtils.showLog("profile is null: ");
		}
	}

	private enum PendingAction {
		NONE
	}

	private String strReferKey = "";
	private String screenName = "GetStartedScreen";
	private PendingAction pendingAction = PendingAction.NONE;
	final String[] SELF_PROJECTION = new String[] { Phone._ID,
			Phone.DISPLAY_NAME };

	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	EventService eventService;

	/**
	 * Copies the current action and resets the field to NONE before switching on the copy, so an
	 * action is handled at most once even when several callbacks call this in a row.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case NONE:
			break;
		}
	}

	/**
	 * Registers the login outcome handlers on the shared LoginManager. Every outcome ends in
	 * updateUI, which goes further only when a token and a profile both exist.
	 */
	private void InitFB() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						CommonUtils.showLog("loginResult: "
								+ loginResult.toString());

						// On success the profile may not be loaded yet; the profile tracker then
						// makes the later updateUI call.
						handlePendingAction();
						updateUI();
					}

					@Override
					public void onCancel() {
						// The alert is shown only when an action was pending, and the field is
						// reset afterwards.
						if (pendingAction != PendingAction.NONE) {
							showAlert();
							pendingAction = PendingAction.NONE;
						}
						updateUI();
					}

					@Override
					public void onError(FacebookException exception) {
						if (pendingAction != PendingAction.NONE
								&& exception instanceof FacebookAuthorizationException) {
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

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause.
		AppEventsLogger.activateApp(this);
		// Rechecks the login state whenever the screen returns, for example when the login flow
		// finishes with the token and profile already present.
		updateUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the pending action after the activity is recreated.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the callback manager. This is how the login flow started by
		// the LoginButton reaches the callbacks registered in InitFB.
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
		// Stops the tracker so that profile changes no longer call updateUI after the activity is
		// gone.
		profileTracker.stopTracking();
	}

	private void initComponent() {

		tvTitle = (TextView) findViewById(R.id.txt_title);
		FontUtils.setFont(this, tvTitle, getResources().getString(
				R.string.font_droidsans));

		tvFbConnect = (TextView) findViewById(R.id.tv_fb_connect);
		FontUtils.setFont(this, tvFbConnect, getResources().getString(
				R.string.font_droidsans));

		tvTermDesc = (TextView) findViewById(R.id.tv_terms_desc);
		// Without this movement method, the ClickableSpans set on the terms text below would not
		// respond to taps.
		tvTermDesc.setMovementMethod(LinkMovementMethod.getInstance());

		rlNormalSignUp = (RelativeLayout) findViewById(R.id.rl_next_signupactivity);

		edtYourName = (EditText) findViewById(R.id.edt_your_name);
		FontUtils.setFont(this, edtYourName, getResources().getString(
				R.string.font_droidsans));

		edtEmail = (EditText) findViewById(R.id.edt_email);
		FontUtils.setFont(this, edtEmail, getResources().getString(
				R.string.font_droidsans));

		edtUserName = (EditText) findViewById(R.id.edt_user);
		FontUtils.setFont(this, edtUserName, getResources().getString(
				R.string.font_droidsans));

		edtPassword = (EditText) findViewById(R.id.edt_password);
		FontUtils.setFont(this, edtPassword, getResources().getString(
				R.string.font_droidsans));

		edtWhatYourAge = (EditText) findViewById(R.id.edt_age);
		FontUtils.setFont(this, edtWhatYourAge, getResources().getString(
				R.string.font_droidsans));

		tvSignIn = (TextView) findViewById(R.id.tv_bottom_text_signin);
		FontUtils.setFont(this, tvSignIn, getResources().getString(
				R.string.font_droidsans_bold));
		tvSignIn.setOnClickListener(this);

		rlNormalSignUp.setOnClickListener(this);

		btnLoginWithFaceBook = (LinearLayout) findViewById(R.id.ll_login_with_facebook);
		btnLoginWithFaceBook.setOnClickListener(this);
		facebookLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
		// The custom row above forwards its click to this SDK button, which starts the actual
		// login flow.
		facebookLoginButton.setOnClickListener(this);

		ClickableSpan spanTerms = new ClickableSpan() {

			@Override
			public void onClick(View widget) {

				Intent intent = new Intent(SignUpActivity.this,
						WebViewActivity.class);
				intent.putExtra("url", "http://www.app-site.example/terms");
				intent.putExtra("title",
						getResources().getString(R.string.termofservice));
				startActivity(intent);
			}
		};

		ClickableSpan spanPolicy = new ClickableSpan() {

			@Override
			public void onClick(View widget) {

				Intent intent = new Intent(SignUpActivity.this,
						WebViewActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.privacypolicy));
				intent.putExtra("url", "http://www.app-site.example/privacy");
				startActivity(intent);
			}
		};

		Spannable wordtoSpan = new SpannableString(
				getResources().getString(R.string.terms));

		// link ranges are counted back from the end of the terms text
		wordtoSpan.setSpan(spanTerms,
				getResources().getString(R.string.terms).length() - 28,
				getResources().getString(R.string.terms).length() - 12,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours exactly the range of the terms link. With a 60-character terms text, both spans
		// cover indices 32 to 47, because the end index 48 is exclusive.
		wordtoSpan.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.sky_blue_txt_color)),
				getResources().getString(R.string.terms).length() - 28,
				getResources().getString(R.string.terms).length() - 12,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The policy link always covers the last 7 characters, for example indices 53 to 59 of a
		// 60-character text. Any change to the terms string must keep the offsets from the end
		// aligned, and a text shorter than 28 characters gives the first span a negative start,
		// which setSpan rejects.
		wordtoSpan.setSpan(spanPolicy,
				getResources().getString(R.string.terms).length() - 7,
				getResources().getString(R.string.terms).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.sky_blue_txt_color)),
				getResources().getString(R.string.terms).length() - 7,
				getResources().getString(R.string.terms).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvTermDesc.setText(wordtoSpan);

	}

	/**
	 * Swaps each URLSpan for a URLSpanNoUnderline over the same range and URL. It changes the
	 * given Spannable in place and returns that same object. The spans are collected into an array
	 * before the loop, so spans added inside the loop are not revisited.
	 */
	public static Spannable removeUnderlines(Spannable p_Text) {
		URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

		for (URLSpan span : spans) {
			// Start and end are read before removeSpan, because a removed span no longer reports
			// its position.
			int start = p_Text.getSpanStart(span);
			int end = p_Text.getSpanEnd(span);
			p_Text.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			p_Text.setSpan(span, start, end, 0);
		}

		return p_Text;
	}

	/**
	 * Posts a Facebook registration under request id 6, using the name, email and id filled by the
	 * Graph callback. The name is sent as both Name and UserName, and no password or age is
	 * included.
	 */
	private void loginusingfb(String fbUniqID) {
		if (CommonUtils.isNetworkAvailable(this)) {
			// Kept in the shared field so that onTaskCompleted can dismiss it. Being
			// non-cancelable, it stays up until that reply arrives.
			dialog = new Dialog(this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			signUpTask = new CommonAsyncTask(this, this, "key", 6);

			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("account_type", "facebook");
			mParams.put("Name", name);
			mParams.put("UserName", name);
			mParams.put("Email", email);
			// Joins the two stored coordinates as latitude;longitude, for example 12.5;77.6.
			mParams.put("Location",
					String.valueOf(Preferences.getPreference(this,
							"current_latitude"))
							+ ";"
							+ String.valueOf(Preferences.getPreference(this,
									"current_longitude")));
			mParams.put("fb_account_id", fbUniqID);
			mParams.put("device_id", Secure.getString(getContentResolver(),
					Secure.ANDROID_ID));
			mParams.put("reg_id",
					Preferences.getPreference(this, PrefEntity.GCM_TOKEN));
			signUpTask.execute("https://c.app-backend.example/rest/v9/api/register/", mParams, "POST");
		} else {
			// With no network, no dialog or task is created, so nothing is left to dismiss.
			Toast.makeText(this, getResources().getString(R.string.internet_alert),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {

		// The row sets the flag that lets updateUI register the user, asks for the email
		// permission and then clicks the SDK button. The result returns through onActivityResult.
		if (v == btnLoginWithFaceBook) {
			isFacebookLoginPerform = true;
			facebookLoginButton.setReadPermissions(Arrays.asList("email"));
			facebookLoginButton.performClick();
		} else if (v == rlNormalSignUp) {
			// Validates the form fields and, only if every check passes, submits them through
			// doSignUp.
			validateSignUpData();
		} else if (v == tvSignIn) {
			finish();
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing a single toast.
	 * Trimmed values reach doSignUp only when every check passes.
	 */
	private void validateSignUpData() {

		if (!CommonUtils.isEditValid(edtYourName)) {
			Toast.makeText(this, "Please enter your name.", Toast.LENGTH_LONG)
					.show();
		} else if (!CommonUtils.isEditValid(edtUserName)) {
			Toast.makeText(this, "Please enter your user name.",
					Toast.LENGTH_LONG).show();
		} else if (!CommonUtils.isEditValid(edtEmail)) {
			Toast.makeText(this, "Please enter your email id",
					Toast.LENGTH_LONG).show();
		} else if (!CommonUtils.isEmailValid(edtEmail.getText().toString()
				.trim())) {
			Toast.makeText(this, "Please enter valid email id",
					Toast.LENGTH_LONG).show();
		} else if (!CommonUtils.isEditValid(edtPassword)) {
			Toast.makeText(this, "Please enter your password", Toast.LENGTH_LONG)
					.show();
		} else if (!CommonUtils.isEditValid(edtWhatYourAge)) {
			Toast.makeText(this, "Please enter your age", Toast.LENGTH_LONG)
					.show();
		} else if (edtWhatYourAge.getText().toString().equals("0")
				|| edtWhatYourAge.getText().toString().equals("00")) {
			// Only the exact texts 0 and 00 are rejected here; any other non-empty value, such as
			// 000, goes on to doSignUp.
			Toast.makeText(this, "Please enter a valid age", Toast.LENGTH_LONG)
					.show();

		} else {

			doSignUp(edtYourName.getText().toString().trim(), edtUserName
					.getText().toString().trim(), edtEmail.getText().toString()
					.trim(),
					edtPassword.getText().toString().trim(), edtWhatYourAge
							.getText().toString().trim());

		}

	}

	/**
	 * Posts a form registration under request id 1 to the same endpoint as the Facebook path. Here
	 * account_type is default, and the password and age are included.
	 */
	public void doSignUp(String yourName, String username, String email,
			String password, String age) {
		if (CommonUtils.isNetworkAvailable(this)) {
			dialog = new Dialog(this, R.style.TransparentProgressDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_progress_dialog);
			dialog.show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			signUpTask = new CommonAsyncTask(this, this, "key", 1);

			LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
			mParams.put("Name", yourName);
			mParams.put("UserName", username);
			mParams.put("Email", email);
			mParams.put("Passwd", password);
			mParams.put("age", age);
			mParams.put("account_type", "default");
			mParams.put("device_id", Secure.getString(getContentResolver(),
					Secure.ANDROID_ID));
			mParams.put("Location",
					String.valueOf(Preferences.getPreference(this,
							"current_latitude"))
							+ ";"
							+ String.valueOf(Preferences.getPreference(this,
									"current_longitude")));
			mParams.put("reg_id",
					Preferences.getPreference(this, PrefEntity.GCM_TOKEN));

			signUpTask.execute("https://c.app-backend.example/rest/v9/api/register/", mParams, "POST");
		} else {
			Toast.makeText(this, getResources().getString(R.string.internet_alert),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles both registration replies. All parsing sits in one try, so a malformed or incomplete
	 * reply goes to the catch, while the finally block still dismisses the progress dialog.
	 */
	@Override
	public void onTaskCompleted(String result, int Request_id) {

		try {

			if (Request_id == 1) {

				if (Consts.IS_DEBUG)
					Log.e(TAG, "Sign Up response : " + result);

				JSONObject mainJsonObj = new JSONObject(result);

				// The form path treats code 201 as success and stores the login, taking the user
				// id from the top-level id field.
				if (mainJsonObj.getString("code").equalsIgnoreCase(
						"201")) {

					Toast.makeText(this,
							mainJsonObj.getString("message"),
							Toast.LENGTH_SHORT).show();

					Preferences.setPreference(this, "user_id",
							mainJsonObj.getString("id"));
					Preferences.setPreference(this, "is_login", true);
					// Username and email are read back from the form fields, which still hold the
					// submitted text.
					Preferences.setPreference(this, "user_name", edtUserName
							.getText().toString());
					Preferences.setPreference(this, "user_email", edtEmail
							.getText().toString());

					if (Consts.IS_DEBUG)
						Log.e(TAG, TAG
								+ "GET IS LOGIN STATUS: "
								+ Preferences
										.getPreference_boolean(this, "is_login"));

					// A verified value of 1 opens the main screen and closes this one. A value of
					// 0 opens SMS verification for a result and keeps this screen open. Any other
					// value stores the login without navigating.
					if (mainJsonObj.getInt("verified") == 1) {

						Intent signUpIntent = new Intent(SignUpActivity.this,
								WelnerioMainActivity.class);
						signUpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						setResult(RESULT_OK);
						startActivity(signUpIntent);
						finish();

					} else if (mainJsonObj.getInt("verified") == 0) {

						Intent mobileVerifiedIntent = new Intent(
								SignUpActivity.this,
								SMSVarificationActivity.class);
						startActivityForResult(mobileVerifiedIntent,
								MOBILE_VERIFIED_RESULT);
					}

				} else if (mainJsonObj.getString("code")
						.equalsIgnoreCase("409")) {
					// Code 409 only shows the server message; other codes are ignored.
					Toast.makeText(this,
							mainJsonObj.getString("message"),
							Toast.LENGTH_SHORT).show();

				}
			}

			if (Request_id == 6) {

				if (Consts.IS_DEBUG)
					Log.e(TAG, "FB response : " + result);
				String verified = "";

				JSONObject mainJsonObj = new JSONObject(result);

				if (mainJsonObj.getString("code").equalsIgnoreCase(
						"200")) {

					// A verified flag inside user_info overrides a top-level one. If neither is
					// present, verified stays empty and neither branch below navigates.
					if (mainJsonObj.has("verified"))
						verified = mainJsonObj.getString("verified");

					JSONObject userinfoJsonObj = mainJsonObj
							.getJSONObject("user_info");
					if (userinfoJsonObj.has("verified"))
						verified = userinfoJsonObj.getString("verified");

					// Stores the name and email that the Graph callback captured, not anything
					// from the form.
					Preferences.setPreference(this, "user_name", name);
					Preferences.setPreference(this, "user_email", email);

					if (verified.equals("0")) {
						// On this path the user id comes from the nested user object's Id field,
						// not the top-level id that the form path reads.
						Preferences.setPreference(this, "user_id",
								mainJsonObj.getJSONObject("user")
										.getString("Id"));
						Toast.makeText(getApplicationContext(),
								"verify your mobile number first",
								3).show();
						Intent intent = new Intent(SignUpActivity.this,
								SMSVarificationActivity.class);
						startActivity(intent);
						finish();

					} else if (verified.equals("1")) {
						Preferences.setPreference(this, "user_id",
								mainJsonObj.getJSONObject("user")
										.getString("Id"));

						Intent intent = new Intent(SignUpActivity.this,
								WelnerioMainActivity.class);
						startActivity(intent);
						finish();

					}

				}

			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			// Runs after both success and failure. The null check covers a reply arriving when no
			// dialog was ever created.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

}
