/*
 * Wraps MobileAppTracker for one activity: onCreate must run before onResume, because onResume
 * measures a session on the tracker that onCreate creates from the application context.
 */
package com.velfie;

import android.app.Activity;

import com.mobileapptracker.MobileAppTracker;

/**
 * Measures app sessions through MobileAppTracker for the launch screen.
 */
public class MatTracker {
	private final Activity mActivity;
	private MobileAppTracker mMobileAppTracker;

	public MatTracker(Activity activity) {
		mActivity = activity;
	}

	public void onCreate() {
		mMobileAppTracker = MobileAppTracker.init(mActivity.getApplicationContext());
	}

	public void onResume() {
		mMobileAppTracker.measureSession();
	}
}
