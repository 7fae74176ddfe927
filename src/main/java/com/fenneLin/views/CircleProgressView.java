/*
 * Draws a ring whose stroke is a tenth of the smaller side, and at least 2 px. A faint full circle
 * is the track, and a red arc sweeps clockwise over it by the progress. setProgress clamps its
 * value and redraws, so onDraw only ever sees 0..100.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to a progress of 0..100.
 */
public class CircleProgressView extends View {
	private float progress = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public CircleProgressView(Context context) {
		super(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
		// The oval is inset by half the stroke so the stroke's outer edge meets the bounds; for
		// example, a 100x100 view gives a stroke of 10 and an oval from 5 to 95.
		rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x33000000);
		canvas.drawArc(rect, 0, 360, false, paint);
		paint.setColor(0xffee423a);
		// The arc starts at -90, which is the top; a progress of 25 sweeps 90 degrees, to the
		// right side.
		canvas.drawArc(rect, -90, 360 * progress / 100f, false, paint);
	}
}
