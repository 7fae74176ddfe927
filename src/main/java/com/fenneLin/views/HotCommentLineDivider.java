/*
 * Draws a TextView's centred title plus two horizontal lines, one from the left padding to just
 * before the text and one from just after it to the right padding. Colours come from theme slots 3
 * (text) and 12 (lines), and refreshTheme reads them again.
 */
package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.fenneLin.utils.ThemeManager;

/**
 * A centred section title with a thin line on either side.
 */
public class HotCommentLineDivider extends TextView {
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lineWidth = 1;

	public HotCommentLineDivider(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public HotCommentLineDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * The title and the width of the side lines in px.
	 */
	public void setTitle(String title, int lineWidth) {
		this.lineWidth = lineWidth;
		setText(title);
		refreshTheme();
	}

	public void refreshTheme() {
		setTextColor(ThemeManager.getInstance().ThemeColor[3].iValue);
		linePaint.setColor(ThemeManager.getInstance().ThemeColor[12].iValue);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gap on each side of the text is half the text size; e.g. text 100 px wide in a 500
		// px view with 20 px text gives lines that end at 190 and start at 310.
		float textWidth = getPaint().measureText(getText().toString());
		float cx = getWidth() / 2f;
		float gap = getTextSize() / 2;
		// y is the vertical middle of the content box: the mean of the top padding and the height
		// minus the bottom padding.
		float y = (getHeight() - getPaddingBottom() + getPaddingTop()) / 2f;
		linePaint.setStrokeWidth(lineWidth);
		canvas.drawLine(getPaddingLeft(), y, cx - textWidth / 2 - gap, y, linePaint);
		canvas.drawLine(cx + textWidth / 2 + gap, y, getWidth() - getPaddingRight(), y, linePaint);
	}
}
