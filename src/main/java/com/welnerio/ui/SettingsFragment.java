/*
 * Runs the settings screen: it inflates the layout, binds its labels and clickable rows, sets one
 * font on the labels and shows the app's version name. Each resume sets the host's action bar
 * title, turns on the options menu and starts the analytics service. A tap on a row is matched by
 * reference in onClick, which records an analytics event for the web pages and logout, then opens
 * a web page, the video quality screen, a logout confirmation or the add-language fragment. The
 * static view is set in onCreateView before InitUI reads from it, so that order must hold.
 */
package com.welnerio.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnerio.fragment.AddNewLanguageFragment;
import com.welnerio.model.AnalyticsApp42Model;
import com.welnerio.preferences.Preferences;
import com.welnerio.service.VelfieAnalyticsService;
import com.welnerio.utils.CommonUtils;
import com.welnerio.utils.FontUtils;
import com.welnerio.utils.ToastUtils;
import com.velfie.Consts;
import com.velfie.R;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements View.OnClickListener {

	public static final String TAG = SettingsFragment.class.getSimpleName();
	/**
	 * Sent as the screen name with every analytics call in onClick; the service started in
	 * onResume is given "Setting" instead.
	 */
	private String screenName = "SettingsScreen";
	private LinearLayout llAddLanguages;
	/**
	 * Scratch analytics objects: each logged branch replaces both with a new one-entry list, so
	 * nothing carries over between taps.
	 */
	AnalyticsApp42Model model;
	ArrayList<AnalyticsApp42Model> list;
	/**
	 * Stays empty until InitUI reads "user_email"; it is sent with every analytics call and is the
	 * event value on logout.
	 */
	private String email = "";

	// Contents
	private TextView tv_myaccount, tv_login, tv_languages, tv_changelang,
			tv_feedback, tv_sendusfeedback, tv_moreinfo, tv_termofservice,
			tv_privacypolicy, tv_about, tvVersionName;

	// Buttons
	private LinearLayout sendusfeedback, termofservice, privacypolicy, aboutus;
	private LinearLayout videoquality;
	/**
	 * Shared with InitUI, which finds every label and row inside it, so it must be inflated first.
	 */
	static View view;
	private LinearLayout logout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.activity_settings, container, false);

		// InitUI must run before SetFont, whose labels are only found there.
		InitUI();
		SetFont();

		return view;
	}

	/**
	 * Gives the same font resource to ten labels; the version label is not among them.
	 */
	private void SetFont() {
		FontUtils.setFont(getActivity(), tv_myaccount,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_login,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_languages,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_changelang,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_feedback,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_sendusfeedback,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_moreinfo,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_termofservice,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_privacypolicy,
				getResources().getString(R.string.font_droidsans));
		FontUtils.setFont(getActivity(), tv_about,
				getResources().getString(R.string.font_droidsans));
	}

	private void InitUI() {

		// Read once per view creation, so a later change to the stored email reaches analytics
		// only after the view is rebuilt.
		email = Preferences.getPreference(getActivity(), "user_email");

		tv_myaccount = (TextView) view.findViewById(R.id.tv_myaccount);
		tv_login = (TextView) view.findViewById(R.id.tv_login);
		tv_languages = (TextView) view.findViewById(R.id.tv_languages);
		tv_changelang = (TextView) view.findViewById(R.id.tv_changelang);
		tv_feedback = (TextView) view.findViewById(R.id.tv_feedback);
		tv_sendusfeedback = (TextView) view.findViewById(R.id.tv_sendusfeedback);
		tv_moreinfo = (TextView) view.findViewById(R.id.tv_moreinfo);
		tv_termofservice = (TextView) view.findViewById(R.id.tv_termofservice);
		tv_privacypolicy = (TextView) view.findViewById(R.id.tv_privacypolicy);
		tv_about = (TextView) view.findViewById(R.id.tv_aboutus);
		tvVersionName = (TextView) view.findViewById(R.id.tv_version);

		aboutus = (LinearLayout) view.findViewById(R.id.aboutus);
		sendusfeedback = (LinearLayout) view.findViewById(R.id.sendusfeedback);
		termofservice = (LinearLayout) view.findViewById(R.id.termofservice);
		privacypolicy = (LinearLayout) view.findViewById(R.id.privacypolicy);
		videoquality = (LinearLayout) view.findViewById(R.id.videoquality);
		logout = (LinearLayout) view.findViewById(R.id.logout);
		llAddLanguages = (LinearLayout) view.findViewById(R.id.ll_add_language);

		// Looks up this app's own package info; NameNotFoundException is checked, and if it is
		// thrown the label keeps its layout text and the error is logged only in debug builds.
		try {
			String versionName = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			tvVersionName.setText("Version : " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			if (Consts.IS_DEBUG)
				Log.e(TAG, "Exception Version Name: " + e.getLocalizedMessage());
		}

		// All seven rows share this listener, and onClick tells them apart by comparing
		// references.
		aboutus.setOnClickListener(this);
		llAddLanguages.setOnClickListener(this);
		sendusfeedback.setOnClickListener(this);
		termofservice.setOnClickListener(this);
		privacypolicy.setOnClickListener(this);
		videoquality.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title view is a static field of the main activity and may not exist yet, so it is
		// only set when non-null.
		if (WelnerioMainActivity.tvActionbarTitle != null)
			WelnerioMainActivity.tvActionbarTitle.setText(getResources().getString(
					R.string.title_section4));
		// Needed for onCreateOptionsMenu to be called, which then inflates menu_hide.
		setHasOptionsMenu(true);
		Intent intentAnalytics = new Intent(getActivity(),
				VelfieAnalyticsService.class);
		intentAnalytics.putExtra("analyticsScreen", "Setting");
		getActivity().startService(intentAnalytics);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_hide, menu);
	}

	/**
	 * Returning false leaves every menu item to other handlers; none is acted on here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onClick(View v) {

		// Only one branch runs per tap, since a view can equal at most one of the row fields.
		if (v == sendusfeedback) {
			// Unlike the terms, privacy and about rows, this one opens its page without first
			// checking the network.
			list = new ArrayList<AnalyticsApp42Model>();
			model = new AnalyticsApp42Model();
			model.setKey("SettingsSendUsFeedBack");
			model.setValue("SendUsFeedBack");
			list.add(model);
			CommonUtils.analyticsApp42(list, "Settings", screenName, email,
					getActivity());
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://helpdesk.example");
			intent.putExtra("title",
					getResources().getString(R.string.sendfeedback));
			startActivity(intent);

		} else if (v == termofservice) {
			// When offline only a toast appears: no analytics event and no navigation.
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				list = new ArrayList<AnalyticsApp42Model>();
				model = new AnalyticsApp42Model();
				model.setKey("SettingsTerms");
				model.setValue("Terms");
				list.add(model);
				CommonUtils.analyticsApp42(list, "Settings", screenName, email,
						getActivity());
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", "http://appsite.example/terms");
				intent.putExtra("title",
						getResources().getString(R.string.termofservice));
				startActivity(intent);
			} else
				new ToastUtils(getActivity()).showToast(getResources()
						.getString(R.string.internet_alert));
		} else if (v == privacypolicy) {
			// Same flow as terms of service: check network, log one event, then open the web view
			// with a title and URL.
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				list = new ArrayList<AnalyticsApp42Model>();
				model = new AnalyticsApp42Model();
				model.setKey("SettingsPrivacyPolicy");
				model.setValue("PrivacyPolicy");
				list.add(model);
				CommonUtils.analyticsApp42(list, "Settings", screenName, email,
						getActivity());

				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.privacypolicy));
				intent.putExtra("url", "http://appsite.example/privacy");
				startActivity(intent);
			} else
				new ToastUtils(getActivity()).showToast(getResources()
						.getString(R.string.internet_alert));
		} else if (v == aboutus) {
			// Same network check, event and web view flow as the two rows above, with the about
			// title.
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				list = new ArrayList<AnalyticsApp42Model>();
				model = new AnalyticsApp42Model();
				model.setKey("SettingsAboutUs");
				model.setValue("AboutUs");
				list.add(model);

				CommonUtils.analyticsApp42(list, "Settings", screenName, email,
						getActivity());

				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title",
						getResources().getString(R.string.aboutus));
				intent.putExtra("url", "http://apphome.example/");
				startActivity(intent);
			} else
				new ToastUtils(getActivity()).showToast(getResources()
						.getString(R.string.internet_alert));
		} else if (v == videoquality) {

			// Opens the video quality screen directly, with no network check and no analytics
			// event.
			startActivity(new Intent(getActivity(), VideoQuality.class));

		} else if (v == logout) {
			// The dialog cannot be cancelled by Back or an outside tap, so only its two buttons
			// close it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Velfie")
					.setMessage("Are you sure you want to logout?")
					.setCancelable(false)
					.setPositiveButton("Log Out",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									// The logout event carries the email as its value, read before
									// the preferences are wiped.
									list = new ArrayList<AnalyticsApp42Model>();
									model = new AnalyticsApp42Model();
									model.setKey("SettingsLogout");
									model.setValue(email);
									list.add(model);
									CommonUtils.analyticsApp42(list, "Settings",
											screenName, email, getActivity());
									// All stored preferences are cleared first, so the flags
									// written below are what the logout leaves.
									Preferences.clearPreferenceArray(getActivity(), "velfie_pref");
									Preferences.removePreference(getActivity(), "velfie_pref");
									Preferences.removeAllPreference(getActivity());
									// After the wipe the stored state is: is_login false,
									// isFirstTimePromoYoutubeVideo false, is_insert_into_database
									// true, is_pkg_update_server false.
									Preferences.setPreference(getActivity(),
											"is_login", false);
									Preferences.setPreference(getActivity(),
											"isFirstTimePromoYoutubeVideo", false);
									Preferences.setPreference(getActivity(),
											"is_insert_into_database",
											true);
									Preferences.setPreference(getActivity(),
											"is_pkg_update_server",
											false);
									// Reads is_login back in debug builds; after the writes above
									// it should log false.
									if (Consts.IS_DEBUG)
										Log.e(TAG,
												TAG
														+ " GET IS LOGIN STATUS: "
														+ Preferences.getPreference_boolean(
														getActivity(),
														"is_login"));
									// Opens the start screen, then finishes the host activity so
									// Back cannot return to the logged-in screens.
									startActivity(new Intent(
											getActivity(),
											GetStartedActivity.class));

									getActivity().finish();

									// Dismissed last, after the start screen is launched and the
									// host is finishing.
									dialog.dismiss();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									// Cancel only closes the dialog; no event is logged and no
									// preference changes.
									dialog.dismiss();

								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (v == llAddLanguages) {
			// Replaces the host's container with the language fragment under a fixed tag.
			AddNewLanguageFragment addNewLanguageFragment = new AddNewLanguageFragment();
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.container, addNewLanguageFragment,
					"add_new_language_fragment");
			// Added to the back stack under the same name, so Back pops the transaction and
			// returns to settings.
			fragmentTransaction.addToBackStack("add_new_language_fragment");
			fragmentTransaction.commit();
		}
	}

}
