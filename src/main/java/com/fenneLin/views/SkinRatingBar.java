/*
 * Each constructor tints the stars once from theme colour slot 4. The private applySkin runs only
 * there, so a theme change leaves existing bars as they are.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.fenneLin.utils.ThemeManager;

/**
 * A RatingBar whose stars take the theme's accent colour.
 */
public class SkinRatingBar extends RatingBar {

	public SkinRatingBar(Context context) {
		super(context);
		applySkin();
	}

	public SkinRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applySkin();
	}

	public SkinRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applySkin();
	}

	private void applySkin() {
		// The tint covers the progress, which is the filled stars.
		setProgressTintList(ColorStateList.valueOf(ThemeManager.getInstance().ThemeColor[4].iValue));
	}
}
