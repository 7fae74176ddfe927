package com.fenneLin.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * A ProgressBar that takes the theme's look: a progress drawable drawn in a colour over a
 * background, and a loading picture that turns for the indeterminate state.
 */
public class SkinProgressBar extends ProgressBar {

	public SkinProgressBar(Context context) {
		super(context);
	}

	public SkinProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Draws the progress part of states (a layer list with background and progress layers, or a
	 * single drawable) in color, over background.
	 */
	public void setProgressDrawables(Drawable states, int color, Drawable background) {
		Drawable result;
		Drawable progress = states == null ? null : states.mutate();
		if (progress instanceof LayerDrawable) {
			LayerDrawable layers = (LayerDrawable) progress;
			Drawable p = layers.findDrawableByLayerId(android.R.id.progress);
			if (p != null)
				p.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			if (background != null)
				layers.setDrawableByLayerId(android.R.id.background, background);
			result = layers;
		} else {
			Drawable p = progress != null ? progress : new ColorDrawable(color);
			p.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			Drawable bg = background != null ? background : new ColorDrawable(0);
			LayerDrawable layers = new LayerDrawable(new Drawable[] { bg,
					new ClipDrawable(p, Gravity.LEFT, ClipDrawable.HORIZONTAL) });
			layers.setId(0, android.R.id.background);
			layers.setId(1, android.R.id.progress);
			result = layers;
		}
		int value = getProgress();
		setProgressDrawable(result);
		setProgress(0);
		setProgress(value);
	}

	/**
	 * A picture that turns while the bar is indeterminate.
	 */
	public void setIndeterminateDrawableEx(BitmapDrawable drawable) {
		if (drawable == null)
			return;
		RotateDrawable rotate = new RotateDrawable();
		rotate.setDrawable(drawable);
		rotate.setFromDegrees(0);
		rotate.setToDegrees(360);
		rotate.setPivotX(0.5f);
		rotate.setPivotY(0.5f);
		rotate.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		setIndeterminateDrawable(rotate);
	}
}
