/*
 * Animates a cover with an accelerating interpolator. Over the first fifth of the time it scales
 * up about its own centre; over the rest it shrinks while moving its centre onto the screen's
 * top-right corner and fading to 20% opacity.
 */
package com.fenneLin.anim;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A book cover flying to the shelf: it grows a little, then shrinks towards the top right
 * corner of the screen and fades out.
 */
public class CoverFlyAnimation extends Animation {
	private final View mView;
	private float mDx;
	private float mDy;

	public CoverFlyAnimation(View view) {
		mView = view;
		setInterpolator(new AccelerateInterpolator());
		setFillAfter(false);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		int[] loc = new int[2];
		mView.getLocationOnScreen(loc);
		int screenWidth = mView.getResources().getDisplayMetrics().widthPixels;
		// The offsets are taken once, from the on-screen position. Moving by mDx puts the centre
		// at x = screenWidth, and moving by mDy puts it at y = 0.
		mDx = screenWidth - loc[0] - width / 2f;
		mDy = -loc[1] - height / 2f;
	}

	@Override
	protected void applyTransformation(float t, Transformation tr) {
		// The scale rises linearly to 1.2 at t=0.2, then falls to 0.12 at t=1. At t=0.6 it is
		// 1.2×(1−0.5×0.9) = 0.66.
		float scale = t < 0.2f ? 1f + t : 1.2f * (1f - (t - 0.2f) / 0.8f * 0.9f);
		float px = mView.getWidth() / 2f;
		float py = mView.getHeight() / 2f;
		tr.getMatrix().setScale(scale, scale, px, py);
		float move = t < 0.2f ? 0f : (t - 0.2f) / 0.8f;
		tr.getMatrix().postTranslate(mDx * move, mDy * move);
		tr.setAlpha(1f - 0.8f * move);
	}
}
