package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour palette: hue from left to right, from full colour at the top to white at the bottom,
 * and a strip below it from that colour to black. A touch picks the colour under it.
 */
public class UniversalColorView extends View {
	private ColorChangeListener listener;
	private float hue = 0, sat = 1, value = 1;
	private int fixedWidth = 0, fixedHeight = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UniversalColorView(Context context) {
		super(context);
	}

	public UniversalColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(ColorChangeListener listener, int color) {
		this.listener = listener;
		setColor(color);
	}

	/**
	 * Fixed size in px; 0 keeps the size the layout gives.
	 */
	public void setFixedSize(int width, int height) {
		fixedWidth = width;
		fixedHeight = height;
		requestLayout();
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		value = hsv[2];
		invalidate();
	}

	private int currentColor() {
		return Color.HSVToColor(new float[] { hue, sat, value });
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = fixedWidth > 0 ? fixedWidth : getMeasuredWidth();
		int h = fixedHeight > 0 ? fixedHeight : getMeasuredHeight();
		setMeasuredDimension(w, h);
	}

	private float paletteHeight() {
		return getHeight() * 0.8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		float ph = paletteHeight();
		int[] hues = new int[7];
		for (int i = 0; i < 7; i++)
			hues[i] = Color.HSVToColor(new float[] { i * 60 % 360, 1, 1 });
		paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, ph, paint);
		paint.setShader(new LinearGradient(0, 0, 0, ph, 0x00ffffff, 0xffffffff, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, w, ph, paint);
		int full = Color.HSVToColor(new float[] { hue, sat, 1 });
		paint.setShader(new LinearGradient(0, 0, w, 0, full, 0xff000000, Shader.TileMode.CLAMP));
		canvas.drawRect(0, ph + 4, w, getHeight(), paint);
		paint.setShader(null);
		markPaint.setStyle(Paint.Style.STROKE);
		markPaint.setStrokeWidth(2);
		markPaint.setColor(value > 0.5f ? 0xff000000 : 0xffffffff);
		canvas.drawCircle(hue / 360f * w, (1 - sat) * ph, 8, markPaint);
		canvas.drawRect((1 - value) * w - 2, ph + 4, (1 - value) * w + 2, getHeight(), markPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = Math.max(0, Math.min(getWidth(), event.getX()));
		float y = event.getY();
		float ph = paletteHeight();
		if (y <= ph) {
			hue = x / Math.max(1, getWidth()) * 359.9f;
			sat = 1 - Math.max(0, y) / ph;
		} else {
			value = 1 - x / Math.max(1, getWidth());
		}
		invalidate();
		if (listener != null)
			listener.onColorChanged(currentColor());
		return true;
	}
}
