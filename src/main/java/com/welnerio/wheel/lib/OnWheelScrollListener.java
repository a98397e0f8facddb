package com.welnerio.wheel.lib;

/**
 * Wheel 스크롤 리스너.
 */
public interface OnWheelScrollListener {

	/**
	 * 시작을 스크롤
	 */
	void onScrollingStarted(AbstractWheel wheel);

	/**
	 * 스크롤 종료
	 */
	void onScrollingFinished(AbstractWheel wheel);
}
