/*
 * Drives the main activity's navigation drawer, search toggle and back handling under Robolectric,
 * with native graphics so drawing really runs. Each test starts from a freshly set-up activity.
 * Drawer rows are tapped through the ListView inside NavigationDrawerFragment, and the section
 * shown is read back from the container fragment after the main looper has run its posted work.
 * openSection is public and static so other tests can reach a section the same way.
 */
package com.welnerio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.velfie.R;
import com.welnerio.fragment.InviteFriendsFragment;
import com.welnerio.fragment.MyWelnerioFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelnerioMainActivityTest {
	private WelnerioMainActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(WelnerioMainActivity.class).setup().get();
	}

	private ListView drawer() {
		return drawer(activity);
	}

	/**
	 * Reads the drawer's ListView from NavigationDrawerFragment's viewDrawer field; if no fragment
	 * sits at navigation_drawer, the cast gives null and the field access throws a
	 * NullPointerException.
	 */
	private static ListView drawer(WelnerioMainActivity activity) {
		return (ListView) ((NavigationDrawerFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer)).viewDrawer;
	}

	/** Taps the drawer row at position (drawer_menus order) and returns the section it shows. */
	public static Fragment openSection(WelnerioMainActivity activity, int position) {
		// Drawer rows are clicked one past their drawer_menus index, so position 0 is clicked as
		// row 1.
		drawer(activity).performItemClick(null, position + 1, 0);
		// Running a second of posted work lets the fragment transaction commit before the
		// container is read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Renders frames for a second, as the device's screen would, so the drawer slides. */
	private void frames() {
		// DrawerLayout advances its slide from computeScroll, which runs while drawing, so idling
		// alone would not move it; 60 draws 17 ms apart cover about 1020 ms.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			activity.getWindow().getDecorView().draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(17, TimeUnit.MILLISECONDS);
		}
	}

	private Fragment section() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void eachDrawerRowOpensItsSection() {
		// Indexed like drawer_menus. A null marks a row that starts another screen instead of
		// showing a fragment: row 6 (Rate) and row 8 (Feedback).
		Class<?>[] sections = { AANewListGridFragment.class, MyWelnerioFragment.class, AddSoundFragment.class,
				MySoundTypeFragment.class, FavoritesFragment.class, InviteFriendsFragment.class, null,
				SocialFragment.class, null, SettingsFragment.class };
		String[] titles = activity.getResources().getStringArray(R.array.drawer_menus);
		ListView drawer = drawer();
		for (int row = 0; row < sections.length; row++) {
			// Taken after idling, so it is the section left by the previous row's click.
			Fragment before = section();
			drawer.performItemClick(null, row + 1, 0);
			// getNextStartedActivity removes the intent it returns, so each row sees only what its
			// own click started, or null.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (sections[row] == null) {
				// Rate and Feedback open other screens and leave the section shown.
				assertTrue(section() == before);
				if (row == 6) {
					assertEquals(Intent.ACTION_VIEW, started.getAction());
					assertEquals("market://details?id=com.velfie", started.getDataString());
				} else {
					assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
					assertEquals("http://helpdesk.example", started.getStringExtra("url"));
					assertEquals("Send us feedback", started.getStringExtra("title"));
				}
			} else {
				assertEquals(titles[row], sections[row], section().getClass());
				assertEquals(titles[row], WelnerioMainActivity.tvActionbarTitle.getText().toString());
				assertEquals(null, started);
			}
		}
	}

	@Test
	public void theSearchIconShowsAndHidesTheField() {
		activity.imgSearch.performClick();
		assertEquals(View.VISIBLE, activity.editSearch.getVisibility());
		assertEquals(View.GONE, WelnerioMainActivity.tvActionbarTitle.getVisibility());
		activity.imgSearch.performClick();
		assertEquals(View.GONE, activity.editSearch.getVisibility());
		assertEquals(View.VISIBLE, WelnerioMainActivity.tvActionbarTitle.getVisibility());
	}

	@Test
	public void backClosesTheOpenDrawerFirst() {
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		activity.findViewById(R.id.ib_drawer_menu_button).performClick();
		frames();
		assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
		// The first back only closes the drawer, so the activity keeps running; frames() lets the
		// slide finish before isDrawerOpen is checked.
		activity.onBackPressed();
		frames();
		assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
