/*
 * Builds the navigation drawer: a list whose header is inflated separately and whose rows come
 * from the drawer_menus string array, paired by index with the two icon arrays. The user's name
 * and email are read from Preferences when the view is created. A row tap stores the row index in
 * selectedItemPosition, redraws the list so the adapter highlights that row, and asks the host,
 * cast to WelnerioMainActivity, to swap its content fragment. The host must also implement
 * NavigationDrawerCallbacks or attaching fails.
 */
package com.welnerio.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnerio.preferences.Preferences;
import com.velfie.Consts;
import com.velfie.R;

public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView lvDrawer;
	public View viewDrawer;

	private String[] drawerMenuItems;
	/**
	 * Icons are indexed by row position, so this array must hold at least as many entries as
	 * drawer_menus, or getView throws ArrayIndexOutOfBoundsException for the extra rows.
	 */
	private final int[] drawerMenuIconList = { R.drawable.create_velfie, R.drawable.my_velfie, R.drawable.add_sound,
	                R.drawable.my_sound, R.drawable.favourite, R.drawable.invite_friends, R.drawable.rate_us,
	                R.drawable.social, R.drawable.feedback, R.drawable.settings };

	/**
	 * Icons for the highlighted row. It lists the same drawables in the same order as
	 * drawerMenuIconList, so a selected row differs only in background, marker and text colour.
	 */
	private final int[] drawerMenuIconListSelected = { R.drawable.create_velfie, R.drawable.my_velfie,
	                R.drawable.add_sound, R.drawable.my_sound, R.drawable.favourite, R.drawable.invite_friends,
	                R.drawable.rate_us, R.drawable.social, R.drawable.feedback, R.drawable.settings };

	private DrawerMenuListAdapter drawerMenuListAdapter;

	NavigationDrawerCallbacks mCallbacks;
	/**
	 * Row index of the highlighted menu item, not counting the header; it starts at 0, so the
	 * first menu row is highlighted before any tap.
	 */
	private int selectedItemPosition = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		viewDrawer = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		initializeView(viewDrawer);
		final TextView tvname = (TextView) viewDrawer.findViewById(R.id.tv_name);
		final TextView tvemail = (TextView) viewDrawer.findViewById(R.id.tv_email);
		// Both labels show whatever Preferences returns for these keys, read once here, so later
		// changes appear only when the view is recreated.
		tvname.setText(Preferences.getPreference(getActivity(), "user_name"));
		tvemail.setText(Preferences.getPreference(getActivity(), "user_email"));

		return viewDrawer;
	}

	private void initializeView(final View view) {
		drawerMenuItems = getResources().getStringArray(R.array.drawer_menus);
		lvDrawer = (ListView) view.findViewById(R.id.lv_drawer);
		lvDrawer.setOnItemClickListener(this);

		final View header = getActivity().getLayoutInflater().inflate(R.layout.custom_navigation_drawer_header, null);
		// The header shifts ListView positions by one while the adapter still sees positions
		// starting at 0, and onItemClick compensates for this offset.
		lvDrawer.addHeaderView(header);

		drawerMenuListAdapter = new DrawerMenuListAdapter();
		lvDrawer.setAdapter(drawerMenuListAdapter);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// The cast checks that the host implements NavigationDrawerCallbacks; if it does not,
			// a new ClassCastException carrying a message from string resources is thrown instead.
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(getActivity().getResources().getString(R.string.excption_msg_navigation));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the fragment holds no reference to the departed activity.
		mCallbacks = null;
	}

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(final int position);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The list has a header view at index 0, so menu items start at 1
		selectedItemPosition = position - 1;
		if (Consts.IS_DEBUG)
			Log.d("Log", "Selected Position : " + selectedItemPosition);
		// Redraws every row so the highlight follows the new selection. The host must also be a
		// WelnerioMainActivity. Tapping the header gives -1, which highlights no row and is passed
		// on as is.
		drawerMenuListAdapter.notifyDataSetChanged();
		((WelnerioMainActivity) getActivity()).replaceFragment(selectedItemPosition);
	}

	private class DrawerMenuListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			// One row per menu string, and the header is not counted here.
			return drawerMenuItems.length;
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			ViewHolder holder;

			// Creates a row and caches its child views in a ViewHolder tag only when no recycled
			// row is supplied, and recycled rows reuse that tag.
			if (view == null) {
				holder = new ViewHolder();
				inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_drawer_item, null);

				holder.ivRowDrawerMenuIcon = (ImageView) view.findViewById(R.id.iv_row_drawer_menu_icon);
				holder.ivRowDrawerMenuNotification = (ImageView) view.findViewById(R.id.iv_row_drawer_menu_notification);
				holder.tvRowDrawerMenuItem = (TextView) view.findViewById(R.id.tv_row_drawer_menu_item);
				holder.viewRowSelectedMenu = view.findViewById(R.id.view_row_selected_menu);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (drawerMenuItems.length > 0) {
				// Both branches reset background, marker visibility, icon and text colour, so a
				// recycled row never keeps a stale highlight.
				if (selectedItemPosition == position) {
					view.setBackgroundColor(getResources().getColor(R.color.menu_item_selected_bg_color));
					holder.viewRowSelectedMenu.setVisibility(View.VISIBLE);
					holder.ivRowDrawerMenuIcon.setImageResource(drawerMenuIconListSelected[position]);
					holder.tvRowDrawerMenuItem.setTextColor(getResources().getColor(R.color.menu_item_selected_text_color));
				} else {
					view.setBackgroundColor(getResources().getColor(R.color.white));
					holder.viewRowSelectedMenu.setVisibility(View.INVISIBLE);
					holder.ivRowDrawerMenuIcon.setImageResource(drawerMenuIconList[position]);
					holder.tvRowDrawerMenuItem.setTextColor(getResources().getColor(R.color.menu_item_normal_text_color));
				}

				holder.tvRowDrawerMenuItem.setText(drawerMenuItems[position]);
			}

			return view;
		}

		private class ViewHolder {

			private ImageView ivRowDrawerMenuIcon;
			private ImageView ivRowDrawerMenuNotification;
			private TextView tvRowDrawerMenuItem;
			private View viewRowSelectedMenu;
		}
	}
}
