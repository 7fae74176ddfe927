package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle: an optional back colour fills the circle behind the image, an
 * optional border rings it, and an optional label (a small rounded tag with text) sits on its
 * lower edge.
 */
public class CircleImageView extends ImageView {
	private int mBackColor = 0;
	private int borderColor = 0xffffffff;
	private int borderWidth = 0;
	private String labelText;
	private int labelColor;
	private int labelBorderColor;
	private boolean labelBordered;
	private boolean merge;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getmBackColor() {
		return mBackColor;
	}

	public void setBackColor(int color) {
		mBackColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		invalidate();
	}

	/**
	 * Starts the label anew (the side menu calls it before each state's label): the old label is
	 * cleared. With merge the next label is laid over the lower part of the circle; without it, it
	 * hangs below the circle's edge.
	 */
	public void setIsMerge(boolean merge) {
		this.merge = merge;
		labelText = null;
		invalidate();
	}

	public void setLabel(int color, String text) {
		labelColor = color;
		labelText = text;
		labelBordered = false;
		invalidate();
	}

	/**
	 * A label filled with color, framed and lettered in borderColor.
	 */
	public void setLabelWithBorder(int color, String text, int borderColor) {
		labelColor = color;
		labelText = text;
		labelBorderColor = borderColor;
		labelBordered = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = Math.min(w, h) / 2f;
		float cx = w / 2f;
		float cy = h / 2f;
		if (mBackColor != 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mBackColor);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		int save = canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, paint);
		}
		if (labelText != null && labelText.length() > 0)
			drawLabel(canvas, cx, cy, radius);
	}

	private void drawLabel(Canvas canvas, float cx, float cy, float radius) {
		paint.setTextSize(radius * 0.4f);
		paint.setStyle(Paint.Style.FILL);
		float textWidth = paint.measureText(labelText);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float labelHeight = (fm.descent - fm.ascent) * 1.2f;
		float labelWidth = Math.min(radius * 2, textWidth + labelHeight);
		float bottom = merge ? cy + radius : Math.min(getHeight(), cy + radius + labelHeight / 2);
		rect.set(cx - labelWidth / 2, bottom - labelHeight, cx + labelWidth / 2, bottom);
		float corner = labelHeight / 2;
		paint.setColor(labelColor);
		canvas.drawRoundRect(rect, corner, corner, paint);
		if (labelBordered) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1, borderWidth));
			paint.setColor(labelBorderColor);
			canvas.drawRoundRect(rect, corner, corner, paint);
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setColor(0xffffffff);
		}
		float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(labelText, cx - textWidth / 2, baseline, paint);
	}
}
