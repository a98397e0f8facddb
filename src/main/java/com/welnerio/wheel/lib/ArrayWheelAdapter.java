/*
 * Turns an array into wheel rows. getItem checks the index, reuses a cached TextView or builds a
 * new styled one, and sets the item's text; getEmptyItem returns the same kind of view with no
 * text. Observers are accepted but never stored, so a wheel is never told of changes.
 */
package com.welnerio.wheel.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter over an array: each item is shown as a line of text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An index outside 0 to length-1 returns null rather than throwing; for example, index 5
		// on a five-item array gives null.
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView view = getTextView(cachedView);
		T item = items[index];
		// A CharSequence item is set as it is. Any other item, including null, goes through
		// String.valueOf, so a null element shows "null".
		view.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
		return view;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView view = getTextView(cachedView);
		view.setText("");
		return view;
	}

	private TextView getTextView(View cachedView) {
		// Only a TextView is reused; null or any other view is replaced by a new one.
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView view = new TextView(context);
		// 8 dp in pixels. At density 2 this is 16 px of vertical and 32 px of horizontal padding.
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(2 * padding, padding, 2 * padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine();
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		view.setTextColor(0xFF333333);
		return view;
	}

	/** The array never changes, so no observer is ever told anything. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
