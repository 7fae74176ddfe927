package com.fenneLin.utils;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The page for 2.0 to 2.1 (API 5 to 7), where touches may have several fingers: a gesture that
 * had a second finger down neither taps nor swipes.
 */
public class EclairPageRenderer extends CupcakePageRenderer {
	private boolean multiTouch;

	public EclairPageRenderer(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			multiTouch = false;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN) {
			multiTouch = true;
		}
		if (multiTouch) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
