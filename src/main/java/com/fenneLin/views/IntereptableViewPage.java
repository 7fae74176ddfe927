/*
 * With scrollAble false, the pager neither intercepts nor handles touches, so swipes go to its
 * children or up to its parents, while page changes made in code are not affected.
 */
package com.fenneLin.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; pages can still be changed in code.
 */
public class IntereptableViewPage extends ViewPager {
	private boolean scrollAble = true;

	public IntereptableViewPage(Context context) {
		super(context);
	}

	public IntereptableViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollAble(boolean scrollAble) {
		this.scrollAble = scrollAble;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollAble && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollAble && super.onTouchEvent(ev);
	}
}
