package com.welnerio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view. It spins (an arc going round the rim) until a progress is set; then it
 * shows the progress as an arc of the rim, 360 being full.
 */
public class ProgressWheel extends View {

	private static final int SPIN_DEGREES_PER_SECOND = 270;
	private static final int SPIN_ARC = 90;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private final int defaultSize;
	private boolean spinning = true;
	private int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		defaultSize = (int) (48 * density);
		float stroke = 4 * density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(stroke);
		rimPaint.setColor(0x44888888);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(stroke);
		barPaint.setColor(0xFFFF7A00);
	}

	/** Shows the given progress (0 to 360) and stops spinning. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(360, progress));
		spinning = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = rimPaint.getStrokeWidth() / 2;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		bounds.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (spinning) {
			float start = (SystemClock.uptimeMillis() * SPIN_DEGREES_PER_SECOND / 1000) % 360;
			canvas.drawArc(bounds, start, SPIN_ARC, false, barPaint);
			postInvalidateDelayed(16);
		} else {
			canvas.drawArc(bounds, -90, progress, false, barPaint);
		}
	}
}
