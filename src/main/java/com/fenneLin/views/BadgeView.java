/*
 * Fills its whole bounds with one rounded rectangle in the paint's colour. Its size comes from
 * setSize when both values are positive, and from normal measuring otherwise.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A small rounded mark in one colour, e.g. the bar before a section title.
 */
public class BadgeView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float radius;
	private int markWidth;
	private int markHeight;

	public BadgeView(Context context, int color, float radius) {
		super(context);
		paint.setColor(color);
		this.radius = radius;
	}

	/**
	 * Width and height of the mark in px.
	 */
	public void setSize(int width, int height) {
		markWidth = width;
		markHeight = height;
		requestLayout();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be positive, so setSize(4, 0) falls back to normal measuring. A fixed
		// size ignores the parent's measure specs.
		if (markWidth > 0 && markHeight > 0)
			setMeasuredDimension(markWidth, markHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rect is taken from the current size on each draw, so the mark follows the layout.
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
