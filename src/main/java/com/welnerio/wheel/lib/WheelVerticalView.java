/*
 * Lays wheel items out as a centred column. onMeasure measures every child with no height limit
 * and takes the tallest as the row height, then asks for five rows. layoutItems stacks the
 * children from a top edge moved by currentItem and scrollingOffset, so the child at index
 * currentItem sits in the middle. dispatchDraw then draws two lines around that middle row. The
 * AbstractWheel hooks map position, velocity, size and start onto the Y axis and the padded
 * height.
 */
package com.welnerio.wheel.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * A vertical wheel: the items in a column, the current one in the middle between two lines.
 * Wrapped in height it shows five items.
 */
public class WheelVerticalView extends AbstractWheel {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint linePaint = new Paint();
	/**
	 * The tallest child height from the last measure pass. It is zero before onMeasure runs; then
	 * layoutItems puts every child at the same top and the two lines meet.
	 */
	private int itemHeight;

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFF999999);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected int getItemSize() {
		return itemHeight;
	}

	@Override
	protected int getBaseSize() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	@Override
	protected int getBaseStart() {
		return getPaddingTop();
	}

	@Override
	protected float getMotionPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected float getMotionVelocity(VelocityTracker tracker) {
		return tracker.getYVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		// An unspecified width stays unspecified. Otherwise each child may be at most the given
		// width minus the horizontal padding, clamped at zero.
		int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding),
						MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		// Reset before the loop so the row height can shrink when the children get shorter.
		itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			width = Math.max(width, child.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
		}
		// For example, 40 px rows with 10 px top and bottom padding ask for 40*5+20 = 220 px,
		// which resolveSize may cut to the parent's limit.
		setMeasuredDimension(resolveSize(width + horizontalPadding, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	@Override
	protected void layoutItems() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Centres one row in the padded height, then moves up by currentItem rows plus the scroll
		// offset. With base 200, row 40, currentItem 2, offset 0 and no padding: top = 80 - 80 =
		// 0, so child 2 spans 80 to 120, the middle.
		int top = getPaddingTop() + (getBaseSize() - itemHeight) / 2 - currentItem * itemHeight - scrollingOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is centred horizontally at its own measured width, but every child gets
			// the same row height.
			int left = getPaddingLeft() + (width - child.getMeasuredWidth()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + itemHeight);
			top += itemHeight;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the children so they appear on top of them.
		super.dispatchDraw(canvas);
		// The middle of the padded area; the lines sit half a row above and below it.
		float middle = getPaddingTop() + getBaseSize() / 2f;
		canvas.drawLine(getPaddingLeft(), middle - itemHeight / 2f, getWidth() - getPaddingRight(),
				middle - itemHeight / 2f, linePaint);
		canvas.drawLine(getPaddingLeft(), middle + itemHeight / 2f, getWidth() - getPaddingRight(),
				middle + itemHeight / 2f, linePaint);
	}
}
