/*
 * Draws one disc of a single colour, centred, with its diameter the view's smaller side;
 * setDotColor changes the paint colour and redraws.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle, e.g. a page dot of the guide pages.
 */
public class DotView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context, int color) {
		super(context);
		paint.setColor(color);
	}

	public void setDotColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Taking the radius from the smaller side keeps the dot round in a view that is not
		// square.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
