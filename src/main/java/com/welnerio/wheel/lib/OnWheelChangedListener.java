package com.welnerio.wheel.lib;

/**
 * Wheel changed listener interface. <br>
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel the wheel view whose state has changed.
	 * @param oldValue the old value of current item.
	 * @param newValue the new value of current item.
	 */
	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
