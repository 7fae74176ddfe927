package com.fenneLin.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenneLin.views.PageRenderer;

/**
 * The page for platforms before 2.0 (API 5): one finger only. A tap acts by its third of the
 * page, a horizontal swipe turns the page (leftwards forward).
 */
public class CupcakePageRenderer extends PageRenderer {
	private float downX, downY;
	private final int swipeDistance;
	private final int touchSlop;

	public CupcakePageRenderer(Context context) {
		super(context);
		swipeDistance = DisplayUtils.dip2px(context, 40);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (Math.abs(dx) >= swipeDistance && Math.abs(dx) > Math.abs(dy)) {
				performAction(dx < 0 ? ACTION_FORWARD : ACTION_BACK);
			} else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
				performTap(event.getX());
			}
			return true;
		default:
			return true;
		}
	}
}
