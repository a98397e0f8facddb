/*
 * Adapts a list of ShareScreenModel items for a grid, reusing recycled cells and filling in their
 * icon and label for each position. mItems is the caller's list itself, not a copy, so changes to
 * it show once notifyDataSetChanged is called.
 */
package com.welnerio.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnerio.model.ShareScreenModel;

import java.util.ArrayList;

/**
 * The share screen's grid: one cell a share target, its icon (a drawable resource id kept as
 * text) above its name. The cell is built in code.
 */
public class ShareScreenGridviewAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<ShareScreenModel> mItems;

	public ShareScreenGridviewAdapter(Context context, ArrayList<ShareScreenModel> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell comes from this adapter, so it was built below with the icon at child 0
		// and the name at child 1.
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			int pad = dp(8);
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.setPadding(pad, pad, pad, pad);
			cell.addView(new ImageView(mContext), new LinearLayout.LayoutParams(dp(48), dp(48)));
			TextView name = new TextView(mContext);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.DKGRAY);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			cell.addView(name);
		}
		// The icon text must parse as an int resource id, or parseInt throws
		// NumberFormatException.
		ShareScreenModel item = mItems.get(position);
		((ImageView) cell.getChildAt(0)).setImageResource(Integer.parseInt(item.getShareicon()));
		((TextView) cell.getChildAt(1)).setText(item.getSharename());
		return cell;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 8 dp at density 1.33 is 10.64, plus 0.5 is 11.14, kept as
		// 11.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
