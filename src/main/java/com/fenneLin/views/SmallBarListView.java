package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the book bar and store pages: a stretching background image behind
 * a header view, rows that open a tool bar, and a header that can be folded back.
 */
public class SmallBarListView extends PullExpandListView {

	public SmallBarListView(Context context) {
		super(context);
	}

	public SmallBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmallBarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stops the list where it is and brings the header and its background back to their resting
	 * size.
	 */
	public void collapseHeader() {
		smoothScrollBy(0, 0);
		ensureVelocityTracker();
	}
}
