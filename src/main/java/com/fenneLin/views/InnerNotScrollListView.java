/*
 * Measures the list with an AT_MOST height far above any screen, so ListView sizes itself to the
 * sum of its rows and the scrolling is left to an outer container.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its rows, for lists inside a scrolling page.
 */
public class InnerNotScrollListView extends ListView {

	public InnerNotScrollListView(Context context) {
		super(context);
	}

	public InnerNotScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerNotScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by 2 keeps the size within the 30 bits a MeasureSpec has for it; the full
		// Integer.MAX_VALUE would spill into the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
