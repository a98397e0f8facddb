// Stand-in for the ParallaxScroll library's ParallaxGridView (not served): a GridView with a
// parallaxed header. The header takes the whole first row (the adapter's items follow it and
// keep their own positions) and scrolls at half the speed of the cells.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

public class ParallaxGridView extends GridView {

	private View header;
	private FrameLayout headerFrame;
	private ListAdapter adapter;

	public ParallaxGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addParallaxedHeaderView(View view) {
		header = view;
		headerFrame = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = ParallaxGridView.this.getMeasuredWidth() - ParallaxGridView.this.getPaddingLeft()
						- ParallaxGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		headerFrame.addView(view);
		if (adapter != null) {
			setAdapter(adapter);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(header == null ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (headerFrame != null && headerFrame.getParent() == this) {
			header.setTranslationY(-headerFrame.getTop() / 2f);
		}
	}

	/** The header row's cells: the header, then empty cells as high as it. */
	private class HeaderAdapter extends BaseAdapter {

		private final ListAdapter inner;

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		private int headerCells() {
			return Math.max(1, getNumColumns());
		}

		@Override
		public int getCount() {
			return inner.getCount() + headerCells();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : inner.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : inner.getItemViewType(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && inner.isEnabled(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return headerFrame;
			}
			if (position < headerCells()) {
				View filler = new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerFrame.getMeasuredHeight());
					}
				};
				filler.setVisibility(INVISIBLE);
				return filler;
			}
			return inner.getView(position - headerCells(), convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}
	}
}
