/*
 * Paints its whole area as a pill-shaped rounded rectangle before its children are drawn. The
 * colour is the night one while Config.ReaderSec.iNightmode is set, and the day one otherwise.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenneLin.config.Config;

/**
 * A RelativeLayout on a rounded panel (e.g. a search box) filled with its day or night colour.
 */
public class RoundRectLayout extends RelativeLayout {
	private int dayColor = 0x08000000;
	private int nightColor = 0x80333333;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public RoundRectLayout(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless this flag is cleared, so without it no panel would be
		// painted.
		setWillNotDraw(false);
	}

	public RoundRectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public RoundRectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public void setColors(int dayColor, int nightColor) {
		this.dayColor = dayColor;
		this.nightColor = nightColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// Half the height gives fully round ends: a 40px tall layout gets 20px corners.
		float r = getHeight() / 2f;
		// The night flag is read at draw time, so a change shows only after the next invalidate.
		paint.setColor(Config.ReaderSec.iNightmode ? nightColor : dayColor);
		canvas.drawRoundRect(rect, r, r, paint);
		super.onDraw(canvas);
	}
}
