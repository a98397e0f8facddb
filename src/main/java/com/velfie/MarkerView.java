/*
 * Turns raw input on a focusable marker image into calls on one MarkerListener, and the listener
 * does any moving. Touches are sent with their screen-absolute x. Gaining focus, the left, right,
 * centre and enter keys, any key release and every redraw are also passed on. With no listener
 * set, touches and keys fall back to ImageView's own handling and nothing is reported.
 */
package com.velfie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A focusable marker image over the waveform. It tells its listener of touches (with the raw x
 * position), focus, the left, right and enter keys, and each draw.
 */
public class MarkerView extends ImageView {

	/**
	 * Every callback is made from this view's touch, focus, key and draw methods, so all of them
	 * run on the UI thread.
	 */
	public interface MarkerListener {
		void markerTouchStart(MarkerView marker, float pos);

		void markerTouchMove(MarkerView marker, float pos);

		void markerTouchEnd(MarkerView marker);

		void markerFocus(MarkerView marker);

		void markerLeft(MarkerView marker, int velocity);

		void markerRight(MarkerView marker, int velocity);

		void markerEnter(MarkerView marker);

		void markerKeyUp();

		void markerDraw();
	}

	private MarkerListener mListener;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Focusable so the d-pad can land on the marker; onKeyDown only receives keys while this
		// view holds focus.
		setFocusable(true);
	}

	public void setListener(MarkerListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the event is left to ImageView's default touch handling.
		if (mListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			requestFocus();
			// getRawX is measured on the screen, not relative to this view, so the listener gets
			// the same coordinate space whatever the marker's position.
			mListener.markerTouchStart(this, event.getRawX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.markerTouchMove(this, event.getRawX());
			break;
		case MotionEvent.ACTION_UP:
			mListener.markerTouchEnd(this);
			break;
		}
		// Returns true for every action, so the view keeps receiving the gesture; ACTION_CANCEL
		// has no case and sends no markerTouchEnd.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		if (gainFocus && mListener != null) {
			mListener.markerFocus(this);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mListener != null) {
			mListener.markerDraw();
		}
	}

	/** Held keys move faster: the velocity grows with the key's repeat count. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mListener != null) {
			// The repeat count is 0 on the first press, so velocity starts at 1; the auto-repeat
			// with count 4 passes 5.
			int velocity = 1 + event.getRepeatCount();
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				mListener.markerLeft(this, velocity);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				mListener.markerRight(this, velocity);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				mListener.markerEnter(this);
				return true;
			}
		}
		// Other keys, and every key when there is no listener, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mListener != null) {
			// Fires for every key released, not only the ones handled in onKeyDown.
			mListener.markerKeyUp();
		}
		return super.onKeyUp(keyCode, event);
	}
}
