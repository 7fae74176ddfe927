package com.fenneLin.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that transforms nothing itself and reports each step's interpolated time to its
 * listener, which moves views as it likes.
 */
public class StickyAnimation extends Animation {

	public interface StickyAnimationListener {
		void onUpdate(float interpolatedTime);
	}

	protected StickyAnimationListener stickyListener;

	public StickyAnimation() {
	}

	public StickyAnimation(StickyAnimationListener listener) {
		stickyListener = listener;
	}

	public void setStickyListener(StickyAnimationListener listener) {
		stickyListener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (stickyListener != null)
			stickyListener.onUpdate(interpolatedTime);
	}
}
