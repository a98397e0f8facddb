/*
 * Base activity that keeps the most recently created instance in a package-visible static and
 * gives the support action bar the topheader background, ignoring any failure such as a theme
 * without an action bar.
 */
package com.welnerio.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.velfie.R;

public abstract class BaseActivity extends ActionBarActivity {
	static ActionBarActivity mActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		try
		{
		    ActionBar actionBar = getSupportActionBar();
		    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.topheader));
		}
		catch(Exception exception)
		{}
	}

	@Override
	protected void onDestroy() {
		mActivity = null;
		
		super.onDestroy();
	}

}
