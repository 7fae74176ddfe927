/*
 * Adds pinch detection to the multi-finger page. Every touch goes first to a ScaleGestureDetector,
 * then on to the Eclair handling, which swallows gestures that had a second finger. The detector's
 * listener multiplies the scale factors of one pinch and reports the product when the pinch ends.
 */
package com.fenneLin.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The page from 2.2 (API 8) on, which has pinch gestures: a pinch asks the reader for bigger or
 * smaller text.
 */
public class FroyoPageRenderer extends EclairPageRenderer {
	private final ScaleGestureDetector scaleDetector;
	/**
	 * Product of the scale factors since the pinch began; 1 means no change.
	 */
	private float scale = 1f;

	public FroyoPageRenderer(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				scale = 1f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale *= detector.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Pinches within ten percent either way are dropped. For example, steps of 1.05
				// and 1.1 give 1.155, which is reported.
				if (listener != null && (scale > 1.1f || scale < 0.9f))
					listener.onPageScale(scale);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
