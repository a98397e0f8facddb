/*
 * Exercises WheelVerticalView with a four-item ArrayWheelAdapter. The tests cover which item sits
 * on the middle line, the changed, scrolling and clicked events, and the width of item views.
 * Every listener appends a line to events, so each test compares the full, ordered list of calls.
 * The wheel is measured and laid out by hand after each change, since item views exist only after
 * layout. Touches go through dispatchTouchEvent at x 200, mid-width.
 */
package com.welnerio.wheel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelVerticalViewTest {

	private WheelVerticalView wheel;
	/**
	 * JUnit makes a new instance for each test, so the list starts empty every time.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		wheel = new WheelVerticalView(activity);
		activity.setContentView(wheel, new FrameLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(activity, new String[] { "English", "Hindi", "Tamil", "Urdu" }));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel w, int oldValue, int newValue) {
				events.add("changed " + oldValue + ">" + newValue);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel w) {
				events.add("started");
			}

			@Override
			public void onScrollingFinished(AbstractWheel w) {
				events.add("finished");
			}
		});
		wheel.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(AbstractWheel w, int index) {
				events.add("clicked " + index);
			}
		});
		layout();
	}

	private void layout() {
		// Width is fixed at 400 while height is left UNSPECIFIED, so the wheel chooses its own
		// height.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
	}

	/** The index of the item view that sits on the wheel's middle line. */
	private int itemInMiddle() {
		for (int i = 0; i < wheel.getChildCount(); i++) {
			View child = wheel.getChildAt(i);
			// An item is in the middle when the middle line falls within it, top inclusive and
			// bottom exclusive. Child index equals item index only while every item has a view, as
			// the 4-child assert shows.
			if (child.getTop() <= wheel.getHeight() / 2 && child.getBottom() > wheel.getHeight() / 2) {
				return i;
			}
		}
		return -1;
	}

	private void touch(int action, long downTime, long time, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, 200, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void showsTheAdapterItemsAndMovesToTheCurrentItem() {
		assertEquals(4, wheel.getChildCount());
		assertEquals("Tamil", ((TextView) wheel.getChildAt(2)).getText().toString());
		assertEquals(0, itemInMiddle());

		// The repeated 2 fires nothing and 9 is held at the last index, 3, so two changes are
		// logged.
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(2);
		wheel.setCurrentItem(9);
		layout();

		assertEquals(3, wheel.getCurrentItem());
		assertEquals(3, itemInMiddle());
		assertEquals("[changed 0>2, changed 2>3]", events.toString());

		// Other items, as after the country wheel moved: each shown item is as wide as its text needs.
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(wheel.getContext(), new String[] { "Swahili", "English" }));
		wheel.setCurrentItem(0);
		layout();
		for (int i = 0; i < wheel.getChildCount(); i++) {
			TextView item = (TextView) wheel.getChildAt(i);
			// Text width rounded up plus padding: the least width that shows the whole text.
			int needs = (int) Math.ceil(item.getPaint().measureText(item.getText().toString())) + item.getTotalPaddingLeft()
					+ item.getTotalPaddingRight();
			assertTrue(item.getText() + " " + item.getWidth(), item.getWidth() >= needs);
		}
	}

	@Test
	public void dragScrollsChangesTheItemAndSettlesOnIt() {
		int itemHeight = wheel.getChildAt(0).getHeight();
		float middle = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, middle);
		// A drag up by 1.2 item heights passes one item boundary, so the current item changes from
		// 0 to 1 while the finger is still down.
		touch(MotionEvent.ACTION_MOVE, t, t + 100, middle - itemHeight * 0.6f);
		touch(MotionEvent.ACTION_MOVE, t, t + 200, middle - itemHeight * 1.2f);
		// Holding still for 600 ms before release leaves no speed at release, so the wheel settles
		// on item 1 rather than flinging on.
		touch(MotionEvent.ACTION_MOVE, t, t + 800, middle - itemHeight * 1.2f);
		touch(MotionEvent.ACTION_UP, t, t + 800, middle - itemHeight * 1.2f);
		assertEquals("[started, changed 0>1]", events.toString());

		// 'finished' comes only once the settle animation has run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		assertEquals("[started, changed 0>1, finished]", events.toString());
		assertEquals(1, wheel.getCurrentItem());
		View hindi = wheel.getChildAt(1);
		assertEquals(wheel.getHeight() / 2f, (hindi.getTop() + hindi.getBottom()) / 2f, 1f);
	}

	@Test
	public void tapReportsTheTappedItemWithoutScrolling() {
		int itemHeight = wheel.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		// One item height below the middle, where item 1 sits while item 0 is current.
		touch(MotionEvent.ACTION_DOWN, t, t, wheel.getHeight() / 2f + itemHeight);
		touch(MotionEvent.ACTION_UP, t, t + 50, wheel.getHeight() / 2f + itemHeight);

		assertEquals("[clicked 1]", events.toString());
		assertEquals(0, wheel.getCurrentItem());
	}
}
