/*
 * Draws the night-shaded image of AutoNightImageView clipped to a rounded rectangle, then strokes
 * an optional border on top. Both setters only store the value and invalidate, and onDraw rebuilds
 * the clip and the border from the current size on each pass.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An AutoNightImageView with rounded corners and an optional border line.
 */
public class AutoNightRoundedImageView extends AutoNightImageView {
	/**
	 * A value of 0 or below skips clipping, so the corners stay square.
	 */
	private float cornerRadius = 0;
	private int borderColor = 0;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AutoNightRoundedImageView(Context context) {
		super(context);
	}

	public AutoNightRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoNightRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	/**
	 * Colour of the one pixel border; 0 draws none.
	 */
	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// The clip is saved here and restored right after the image, so it does not cut into the
		// border drawn afterwards.
		int save = canvas.save();
		if (cornerRadius > 0) {
			clipPath.reset();
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderColor != 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			// The width is one canvas pixel, not a dp value.
			borderPaint.setStrokeWidth(1);
			borderPaint.setColor(borderColor);
			// The rect is shrunk by half the stroke so the 1 px line, which is centred on the
			// path, stays inside the view. For example, a 100x40 view is stroked on 0.5..99.5 by
			// 0.5..39.5. rect is set again at the top of each draw, so the inset does not build
			// up.
			rect.inset(0.5f, 0.5f);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}
}
