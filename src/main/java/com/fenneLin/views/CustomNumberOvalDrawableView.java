/*
 * Draws a disc of the set colour across the smaller side, with the number centred in white when it
 * is shown and not negative. setAppearance fixes a square size and asks for a new layout, while
 * the other setters only redraw.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle that can carry a number, e.g. one page mark of a NumberIndicator.
 */
public class CustomNumberOvalDrawableView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color = 0xff888888;
	private int number = -1;
	private boolean showNumber = true;
	private int size = 0;

	public CustomNumberOvalDrawableView(Context context) {
		super(context);
	}

	/**
	 * Diameter in px, colour, and the number to show (-1 for none).
	 */
	public void setAppearance(int size, int color, int number) {
		this.size = size;
		this.color = color;
		this.number = number;
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setNumber(int number) {
		this.number = number;
		invalidate();
	}

	public void setShowNumber(boolean show) {
		showNumber = show;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A size of 0, the default, falls back to normal measuring from the parent's specs.
		if (size > 0)
			setMeasuredDimension(size, size);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = Math.min(getWidth(), getHeight()) / 2f;
		paint.setColor(color);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		if (showNumber && number >= 0) {
			paint.setColor(0xffffffff);
			// The text height follows the radius: a 20 px diameter gives r = 10 and 11 px text.
			paint.setTextSize(r * 1.1f);
			String text = String.valueOf(number);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs around the middle, since
			// ascent is negative.
			canvas.drawText(text, getWidth() / 2f - paint.measureText(text) / 2,
					getHeight() / 2f - (fm.ascent + fm.descent) / 2, paint);
		}
	}
}
