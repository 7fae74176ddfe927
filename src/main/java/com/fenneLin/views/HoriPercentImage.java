/*
 * Draws a rounded progress bar: first the whole view as a track, then a fill from the left edge to
 * percent of the width, both with a corner radius of half the height. Each setter stores or clamps
 * its value and invalidates, so the next draw uses it.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar filled from the left to a percentage: the filled part in one colour, the rest
 * in another, with round ends.
 */
public class HoriPercentImage extends View {
	private double percent = 0;
	private int fillColor = 0xffee423a;
	private int trackColor = 0xffdddddd;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public HoriPercentImage(Context context) {
		super(context);
	}

	public HoriPercentImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Percentage from 0 to 100.
	 */
	public void setPercent(double percent) {
		// Values outside the range are clamped, so 150 draws a full bar and -5 an empty one.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void setProgressColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
	}

	public void setColors(int fillColor, int trackColor) {
		this.fillColor = fillColor;
		this.trackColor = trackColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float r = h / 2f;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(trackColor);
		canvas.drawRoundRect(rect, r, r, paint);
		// For example, a width of 200 and percent 30 give a fill 60 px wide; at 0 the fill is
		// skipped.
		rect.right = (float) (getWidth() * percent / 100.0);
		if (rect.right > 0) {
			paint.setColor(fillColor);
			canvas.drawRoundRect(rect, r, r, paint);
		}
	}
}
