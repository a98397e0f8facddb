/*
 * Hosts the app's sections as fragments swapped into one container, chosen from the drawer. It
 * also starts the add-sound flow for the fragments through static helpers, which use the last
 * created instance kept in mContext. replaceFragment maps a drawer position to a fragment or to
 * another screen, and only fragment rows change the title and reset the search. When the add-sound
 * chain returns OK, the position in its result picks the section shown next.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velfie.R;
import com.welnerio.fragment.InviteFriendsFragment;
import com.welnerio.fragment.MyWelnerioFragment;

/**
 * The main screen: an action bar with the drawer button, the section title and the search field,
 * and the navigation drawer whose rows open their sections in R.id.container.
 */
public class WelnerioMainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	/** Request code of the add-sound chain (AudioEditActivity or AddLanguage, then AddThreeTag). */
	private static final int REQUEST_ADD_SOUND = 2;

	/**
	 * Set in onCreate and cleared in onDestroy; the static helpers cast it to Activity, so they
	 * need a live instance of this screen.
	 */
	public static Context mContext;
	public static TextView tvActionbarTitle;
	public ImageView imgSearch;
	public EditText editSearch;
	private ImageButton ibDrawerMenuButton;
	private DrawerLayout drawerLayout;
	private String[] drawerMenuItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view fills the whole action bar; its title, search and drawer button views
		// are found by findViewById below.
		actionBar.setCustomView(getLayoutInflater().inflate(R.layout.custom_actionbar, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		setContentView(R.layout.activity_welnerio_main);

		drawerMenuItems = getResources().getStringArray(R.array.drawer_menus);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		tvActionbarTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		imgSearch = (ImageView) findViewById(R.id.imageViewSearch);
		editSearch = (EditText) findViewById(R.id.et_actionbar_search);
		ibDrawerMenuButton = (ImageButton) findViewById(R.id.ib_drawer_menu_button);

		ibDrawerMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawerLayout.isDrawerOpen(GravityCompat.START))
					drawerLayout.closeDrawer(GravityCompat.START);
				else
					drawerLayout.openDrawer(GravityCompat.START);
			}
		});

		// The search icon swaps the title for the search field, whose text the shown section
		// filters its list by.
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field's visibility is the toggle state, and the title is always shown
				// opposite it.
				boolean show = editSearch.getVisibility() != View.VISIBLE;
				editSearch.setVisibility(show ? View.VISIBLE : View.GONE);
				tvActionbarTitle.setVisibility(show ? View.GONE : View.VISIBLE);
				if (show)
					editSearch.requestFocus();
			}
		});

		// Only a fresh start opens section 0; after a restore the fragment manager brings back the
		// fragment that was shown.
		if (savedInstanceState == null)
			replaceFragment(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced mContext, so it is cleared only while it
		// still points here.
		if (mContext == this)
			mContext = null;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		replaceFragment(position);
	}

	/** Opens the drawer row at position (drawer_menus order); -1, the drawer's header, opens none. */
	public void replaceFragment(int position) {
		// The drawer closes for every position, including those that open another screen.
		drawerLayout.closeDrawer(GravityCompat.START);
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new AANewListGridFragment();
			break;
		case 1:
			fragment = new MyWelnerioFragment();
			break;
		case 2:
			fragment = new AddSoundFragment();
			break;
		case 3:
			fragment = new MySoundTypeFragment();
			break;
		case 4:
			// FavoritesFragment is given 5, the position plus one.
			fragment = FavoritesFragment.newInstance(position + 1);
			break;
		case 5:
			fragment = new InviteFriendsFragment();
			break;
		case 6:
			// Opens this app's store page in the store app, or in a browser when no app handles
			// the market: scheme.
			Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			try {
				startActivity(rate);
			} catch (ActivityNotFoundException e) {
				rate.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
				startActivity(rate);
			}
			break;
		case 7:
			fragment = new SocialFragment();
			break;
		case 8:
			// Like row 6, this row leaves fragment null, so the title and search state stay as
			// they were.
			Intent feedback = new Intent(this, WebViewActivity.class);
			feedback.putExtra("url", "http://helpdesk.example");
			feedback.putExtra("title", getResources().getString(R.string.sendfeedback));
			startActivity(feedback);
			break;
		case 9:
			fragment = new SettingsFragment();
			break;
		}
		// Positions outside 0 to 9, such as -1, and the rows that start activities stop here,
		// before drawerMenuItems is indexed.
		if (fragment == null)
			return;

		// Each section shows its own title; the search icon is shown by the sections that filter
		// a list.
		tvActionbarTitle.setText(drawerMenuItems[position]);
		// The text is cleared before the field is hidden, so a new section does not start filtered
		// by the old query.
		tvActionbarTitle.setVisibility(View.VISIBLE);
		editSearch.setText("");
		editSearch.setVisibility(View.GONE);
		imgSearch.setVisibility(View.GONE);
		// replace removes the previous section's fragment; commit is queued, so the new fragment
		// appears after this method returns.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/** Records a new sound (AudioEditActivity), which goes on to AddLanguage. */
	public static void recordsoundactivity() {
		((Activity) mContext).startActivityForResult(new Intent(mContext, AudioEditActivity.class), REQUEST_ADD_SOUND);
	}

	/** Adds the picked sound file at path: straight on to AddLanguage. */
	public static void selectfromgallery(String path) {
		// AddThreeTag takes a set outPath before soundfilename, so an earlier recording must not
		// stand in for this file.
		AudioEditActivity.outPath = null;
		// The request is started from mContext with REQUEST_ADD_SOUND, so the chain's result comes
		// back to onActivityResult below.
		Intent intent = new Intent(mContext, AddLanguage.class);
		intent.putExtra("soundfilename", path);
		((Activity) mContext).startActivityForResult(intent, REQUEST_ADD_SOUND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the results of the fragments' own requests on to them.
		super.onActivityResult(requestCode, resultCode, data);
		// The add-sound chain ends with the drawer position to show, My Sound (3).
		if (requestCode == REQUEST_ADD_SOUND && resultCode == RESULT_OK && data != null)
			replaceFragment(data.getIntExtra("position", 3));
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; it leaves the screen only when the drawer is closed.
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else
			super.onBackPressed();
	}
}
