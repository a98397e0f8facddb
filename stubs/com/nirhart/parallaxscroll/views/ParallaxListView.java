// Stand-in for the ParallaxScroll library's ParallaxListView (not served): a ListView whose
// parallaxed header scrolls at half the speed of the rows.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {

	private View parallaxedHeader;

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds the view as the list's first header (list position 0). */
	public void addParallaxedHeaderView(View view) {
		addHeaderView(view);
		parallaxedHeader = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (parallaxedHeader != null && parallaxedHeader.getParent() == this) {
			parallaxedHeader.setTranslationY(-parallaxedHeader.getTop() / 2f);
		}
	}
}
