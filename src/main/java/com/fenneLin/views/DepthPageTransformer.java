package com.fenneLin.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change effect: the page leaving to the left slides away as usual, the page coming from
 * the right fades in while it grows from 75% from behind.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		int width = page.getWidth();
		if (position < -1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else if (position <= 1) {
			page.setAlpha(1 - position);
			page.setTranslationX(width * -position);
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			page.setScaleX(scale);
			page.setScaleY(scale);
		} else {
			page.setAlpha(0);
		}
	}
}
