package com.welnerio.wheel.lib;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListView 어댑터와 비슷한 데이터 제공 어댑터
 */
public interface WheelViewAdapter {
	/**
	 * 사용 가능한 항목 수를 가져옵니다.
	 */
	public int getItemsCount();
	
	/**
	 * 지정된 인덱스와 관련된 뷰를 가져옵니다.
	 *
	 * @param index 대상 아이템의 번호
	 * @param cachedView 사용 가능한 뷰 (null  일 수 있음)
	 * @param parent 부모 뷰
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 *  "빈"항목을위한 뷰를 가져옵니다.
	 *
	 * @param cachedView 캐시 된 뷰 
	 * @param parent 부모 뷰
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * 관찰자 등록
	 * @param observer 등록할 관찰자
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 이전에 등록 된 관찰자를 취소
	 * @param observer 등록 취소할 관찰자
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
