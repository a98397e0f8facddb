/*
 * Presents two tappable labels. A tap swaps the host activity's container view for either a
 * MySoundFragment or a FavoritesFragment and pushes that swap onto the back stack.
 */
package com.welnerio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velfie.R;

public class MySoundTypeFragment extends Fragment implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private View rootView;

	private TextView tvMySound;

	private TextView tvMyFavorites;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflates with no parent, and the fragment manager attaches the returned view to its
		// container afterwards, so the container's layout params are not applied here.
		rootView = inflater.inflate(R.layout.fragment_welnerio_main_tab, null);

		initComponent(rootView);
		return rootView;
	}

	private void initComponent(final View root) {

		tvMySound = (TextView) root.findViewById(R.id.tv_my_sound);
		tvMyFavorites = (TextView) root.findViewById(R.id.tv_favorites);

		tvMySound.setOnClickListener(this);
		tvMyFavorites.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {

		final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		// Matches the clicked view by identity against the two labels wired in initComponent, and
		// any other view does nothing.
		if (v == tvMySound) {
			final Fragment mySoundFragment = new MySoundFragment();
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, mySoundFragment, "my_sound_fragment");
			// Adding to the back stack lets the back button undo the replace and bring this
			// fragment back, and the tag doubles as the stack entry name.
			fragmentTransaction.addToBackStack("my_sound_fragment");
			fragmentTransaction.commit();
		} else if (v == tvMyFavorites) {
			final Fragment favoriteFragment = new FavoritesFragment();
			final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.container, favoriteFragment, "favorite_fragment");
			fragmentTransaction.addToBackStack("favorite_fragment");
			fragmentTransaction.commit();
		}
	}
}
