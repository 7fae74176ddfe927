/*
 * While intercept is set, the layout takes every touch before its children see it and consumes it
 * itself; when it is cleared, the layout acts as a plain RelativeLayout.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can keep all touches from its children, e.g. while a page animates.
 */
public class InterceptRelativeLayout extends RelativeLayout {
	private boolean intercept = false;

	public InterceptRelativeLayout(Context context) {
		super(context);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true here sends the rest of the gesture to onTouchEvent below and a cancel to
		// the child that had it.
		return intercept || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return intercept || super.onTouchEvent(event);
	}
}
