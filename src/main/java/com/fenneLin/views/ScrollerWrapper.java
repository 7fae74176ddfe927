/*
 * Holds one OverScroller per instance and forwards each call to it unchanged. Callers start a
 * fling or spring-back, then call computeScrollOffset once per frame and read getCurrY.
 */
package com.fenneLin.views;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The platform's OverScroller under the names the views call.
 */
public class ScrollerWrapper {
	private final OverScroller scroller;

	public ScrollerWrapper(Context context) {
		this.scroller = new OverScroller(context);
	}

	/**
	 * Returns true only when the start lies outside the range and a spring-back animation was
	 * started.
	 */
	public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
		return scroller.springBack(startX, startY, minX, maxX, minY, maxY);
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	public int getCurrY() {
		return scroller.getCurrY();
	}

	public boolean isFinished() {
		return scroller.isFinished();
	}

	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	public void abortAnimation() {
		scroller.abortAnimation();
	}
}
