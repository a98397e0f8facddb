/*
 * Checks that PageIndicator follows a ViewPager's current page and forwards page changes to its
 * own listener. A three-page pager drives the indicator. The indicator is drawn to a bitmap, and
 * the middle row is scanned for the dot colours to find where the marked dot lies.
 */
package com.welnerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageIndicatorTest {

	/** Draws the indicator and tells whether the marked dot lies right of all the others. */
	private static boolean markedDotIsLast(PageIndicator indicator) {
		// The bitmap takes the indicator's laid-out size, so measure and layout must come first;
		// otherwise the width is 0 and createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		int y = indicator.getHeight() / 2;
		int lastPlain = -1;
		int firstMarked = Integer.MAX_VALUE;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			int pixel = bitmap.getPixel(x, y);
			// Only pixels of exactly the plain or the marked colour count; blended edge pixels
			// match neither and are skipped.
			if (pixel == 0xFFBBBBBB) {
				lastPlain = x;
			} else if (pixel == 0xFFFF7A00) {
				firstMarked = Math.min(firstMarked, x);
			}
		}
		assertTrue("both kinds of dot drawn", lastPlain >= 0 && firstMarked < Integer.MAX_VALUE);
		// With three dots and page 0 marked, the marked dot starts left of the last plain dot, so
		// this gives false. On page 2 the marked dot lies past both plain dots.
		return firstMarked > lastPlain;
	}

	@Test
	public void followsThePagerAndPassesItsPagesOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		PageIndicator indicator = new PageIndicator(activity);
		indicator.setViewPager(pager);
		final List<Integer> selected = new ArrayList<Integer>();
		// The listener is set on the indicator rather than the pager, so it hears only the changes
		// the indicator passes on.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		// UNSPECIFIED in both directions lets the indicator take the size it asks for.
		indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		indicator.layout(0, 0, indicator.getMeasuredWidth(), indicator.getMeasuredHeight());
		assertTrue(!markedDotIsLast(indicator));

		pager.setCurrentItem(2);

		assertEquals("[2]", selected.toString());
		assertTrue(markedDotIsLast(indicator));
	}
}
