/*
 * Lets the user invite one phone number by SMS. The screen hosts a GetContactsListFragment, and
 * the plus button opens a dialog for a single number. Submitting that dialog checks the number,
 * logs an analytics event, shows a progress dialog that cannot be cancelled and posts the invite
 * through CommonAsyncTask with request id 18. onTaskCompleted handles that id: it shows a toast
 * based on the JSON reply and closes the progress dialog. Both dialogs are kept in fields so that
 * later callbacks can dismiss them.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.welnerio.asynctask.CommonAsyncTask;
import com.welnerio.fragment.GetContactsListFragment;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class InviteViaSMSActivity extends Activity implements View.OnClickListener,
		CommonAsyncTask.onAsynctaskCompletedListener<String> {

	private static final String TAG = InviteViaSMSActivity.class.getSimpleName();

	// Progress dialog shown while the invitation is sent
	private Dialog	dialog;

	/**
	 * Passed to the analytics call as the screen label for the invite event.
	 */
	private String	screenName	= "SoundBoardGrid";

	private Spanned	shareWhatsUpText;

	private ImageView imageBack, imageAdd;

	private Dialog dialogSendInvitation;

	CommonAsyncTask sendInvitationAsyncTask;

	/**
	 * Read from preferences in onCreate and sent with each analytics event; it stays empty until
	 * then.
	 */
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_invite_via_sms);

		email = Preferences.getPreference(this, "user_email");

		imageBack = (ImageView) findViewById(R.id.img_back);
		imageAdd = (ImageView) findViewById(R.id.img_plus);

		imageBack.setOnClickListener(this);
		imageAdd.setOnClickListener(this);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace() puts the contact list into the container, so no other fragment stays stacked
		// under it.
		fragmentTransaction.replace(R.id.flayoutInviteViaSMS, new GetContactsListFragment());
		fragmentTransaction.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flushes queued analytics hits as the screen becomes visible; onStop does the same when
		// it is hidden.
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();

	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getApplicationContext()).dispatchLocalHits();

	}

	@Override
	public void onClick(View v) {

		if (v == imageBack) {
			finish();
		} else if (v == imageAdd) {
			displaySendMessageDialog(this);
		}

	}

	public void displaySendMessageDialog(Context mContext) {
		// The dialog is only built when the network is up; otherwise the user sees just the
		// internet alert toast.
		if (CommonUtils.isNetworkAvailable(mContext)) {

			dialogSendInvitation = new Dialog(mContext, R.style.TransparentProgressDialog);
			dialogSendInvitation.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSendInvitation.setContentView(R.layout.dialog_send_message_one_number);
			dialogSendInvitation.show();
			dialogSendInvitation.setCancelable(true);
			dialogSendInvitation.setCanceledOnTouchOutside(true);

			final EditText edtPhoneNumer = (EditText) dialogSendInvitation.findViewById(R.id.edt_mobile_varification);

			LinearLayout llSubmit = (LinearLayout) dialogSendInvitation.findViewById(R.id.ll_submit);

			// Invalid input shows a toast and leaves the dialog open, because dismiss() is only
			// called on the valid, online path.
			llSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					validateMobileVarifyData(edtPhoneNumer);

				}
			});

		} else {
			new ToastUtils(mContext).showToast(getResources().getString(R.string.internet_alert));
		}
	}

	@Override
	public void onBackPressed() {
		// The activity is finished first, and then the input dialog is closed and cleared so it is
		// not left attached to the finishing window.
		super.onBackPressed();
		if (dialogSendInvitation != null) {
			dialogSendInvitation.dismiss();
			dialogSendInvitation = null;
		}
	}

	/**
	 * Rejects an empty field, then any text whose trimmed length is not exactly 10, and checks the
	 * network again before sending. Only the length is checked, so " 9876543210 " passes as
	 * "9876543210", while "98765 43210" (11 characters after trimming) is rejected.
	 */
	private void validateMobileVarifyData(EditText edtMobileNo) {

		if (!CommonUtils.isEditValid(edtMobileNo)) {
			Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_LONG).show();
		} else if (edtMobileNo.getText().toString().trim().length() != 10) {
			Toast.makeText(this, "Please enter 10 digit mobile number", Toast.LENGTH_LONG).show();
		} else {

			String toNumber = edtMobileNo.getText().toString().trim();

			if (CommonUtils.isNetworkAvailable(this)) {
				// network available
				dialogSendInvitation.dismiss();

				ArrayList<AnalyticsApp42Model> arrayList = new ArrayList<AnalyticsApp42Model>();

				AnalyticsApp42Model app42Model = new AnalyticsApp42Model();
				app42Model.setKey("InviteViaSMSContacts");
				// The same prefixed number, for example "+919876543210", is logged here and sent
				// as the "to" field below.
				app42Model.setValue("+91" + toNumber);
				arrayList.add(app42Model);

				CommonUtils.analyticsApp42(arrayList, "InviteViaSMS", screenName, email, InviteViaSMSActivity.this);

				// The progress dialog cannot be cancelled, so it stays up until onTaskCompleted
				// dismisses it.
				dialog = new Dialog(this, R.style.TransparentProgressDialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_progress_dialog);
				dialog.show();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				// Request id 18 must match the case in onTaskCompleted, or the reply is ignored
				// and the progress dialog stays open.
				sendInvitationAsyncTask = new CommonAsyncTask(this, this, "key", 18);
				LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
				mParams.put("userid", Preferences.getPreference(this, "user_id"));
				mParams.put("to", "+91" + toNumber);
				mParams.put("from", Preferences.getPreference(this, "user_mobile"));
				// The SMS text comes from the stored invite message preference, not from anything
				// typed in the dialog.
				mParams.put("message", Preferences.getPreference(this, "invite_message"));

				sendInvitationAsyncTask.execute("http://api.soundapp.example/api/smsinvite/index.php?", mParams, "POST");

			} else {
				new ToastUtils(this).showToast(getResources().getString(R.string.internet_alert));
			}

		}
	}

	@Override
	public void onTaskCompleted(String result, final int Request_id) {
		switch (Request_id) {
		case 18:
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// A success toast appears only when response.status is the string "true"; any
				// other well-formed reply closes the dialog silently.
				if (mJsonObject.has("response")) {
					if (mJsonObject.getJSONObject("response").getString("status").compareTo("true") == 0) {

						new ToastUtils(this).showToast("Your invitation sent sucessfully.");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Malformed JSON, or a missing "status" inside "response", lands here with a
				// generic error toast.
				new ToastUtils(this).showToast(getResources().getString(R.string.something_wrong_alert));
			} finally {
				// For request 18 this runs whether parsing succeeds or throws, so the progress
				// dialog is always closed once a reply arrives.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
			break;

		}

	}

}
