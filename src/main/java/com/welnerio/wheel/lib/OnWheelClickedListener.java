package com.welnerio.wheel.lib;

/**
 * 선택한  상태 리스너
 */
public interface OnWheelClickedListener {

	/**
	 * @param wheel 선택한  Wheel오브젝트
	 * @param index 선택 한 아이템의 인덱스
	 */
	void onItemClicked(AbstractWheel wheel, int index);
}
