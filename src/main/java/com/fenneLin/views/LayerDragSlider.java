package com.fenneLin.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The drag layer shared by the shelf grid, the shelf list and the folder grid: a transparent
 * frame over the activity's content, so a dragged picture can pass from one of them to another.
 * It takes no touches itself.
 */
public class LayerDragSlider extends FrameLayout {
	public LayerDragSlider(Context context) {
		super(context);
		setClickable(false);
		setFocusable(false);
	}

	/** Puts the layer over the content of the anchor's activity; returns its window position. */
	public int[] attach(View anchor) {
		if (getParent() == null) {
			ViewGroup content = null;
			Context c = anchor.getContext();
			if (c instanceof Activity)
				content = (ViewGroup) ((Activity) c).findViewById(android.R.id.content);
			if (content == null)
				content = (ViewGroup) anchor.getRootView();
			content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		bringToFront();
		int[] loc = new int[2];
		getLocationInWindow(loc);
		return loc;
	}

	public void addFloating(View v, int left, int top, int width, int height) {
		if (v.getParent() instanceof ViewGroup)
			((ViewGroup) v.getParent()).removeView(v);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		addView(v, lp);
	}

	public void removeFloating(View v) {
		if (v.getParent() == this)
			removeView(v);
	}

	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent ev) {
		return false;
	}
}
