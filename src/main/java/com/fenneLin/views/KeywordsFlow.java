/*
 * Places keyword TextViews left to right and starts a new row when the next one would not fit
 * inside the right padding, with 10 dp between items and between rows. onMeasure and onLayout run
 * the same wrapping pass, so the measured height matches where the children end up. addKeyword
 * builds a padded, clickable cell, and playAnimation staggers a fade, with optional growth, across
 * the children in order.
 */
package com.fenneLin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;

/**
 * Keywords laid out in rows that wrap, each a TextView that can be selected; playAnimation lets
 * them pop in one after another.
 */
public class KeywordsFlow extends ViewGroup {
	private final int spacing;
	private View.OnClickListener keywordClickListener;

	public KeywordsFlow(Context context) {
		this(context, null);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = DisplayUtils.dip2px(10);
	}

	/** Told of taps on the keywords added after. */
	public void setOnKeywordClickListener(View.OnClickListener listener) {
		keywordClickListener = listener;
	}

	public void addKeyword(String keyword) {
		TextView tv = new TextView(getContext());
		tv.setText(keyword);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int p = DisplayUtils.dip2px(8);
		tv.setPadding(p * 2, p, p * 2, p);
		tv.setClickable(true);
		// The listener is copied into each cell when the cell is made.
		tv.setOnClickListener(keywordClickListener);
		// a selected keyword is filled
		tv.setBackgroundResource(R.drawable.keyword_bg);
		tv.setTextColor(DisplayUtils.createColorStateList(0xff3a8ee6, 0xffffffff));
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Animates the keywords in: type 1 grows them from the centre, any other type fades them in.
	 */
	public void playAnimation(int type) {
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			if (type == 1)
				set.addAnimation(new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
						ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.setDuration(400);
			// Each child starts 40 ms after the one before it, e.g. the fifth (index 4) at 160 ms,
			// and each runs for 400 ms.
			set.setStartOffset(i * 40L);
			child.startAnimation(set);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			// Children may be at most the full width and any height, so a keyword longer than a
			// row is capped at the width.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// A child wraps only when it would cross the right padding and is not first in its
			// row, so an over-wide keyword takes a row of its own instead of leaving an empty row.
			if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			// E.g. with width 300, no padding, spacing 30 and children 120 wide, the first two sit
			// at 0 and 150, and the third would end at 420, so it wraps.
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the last row's bottom plus the bottom padding; resolveSize caps it for an
		// AT_MOST spec and takes the given size for an EXACTLY one.
		int height = y + rowHeight + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the widths from onMeasure, so rows break at the same children as measured as long
		// as r - l equals the measured width.
		int width = r - l;
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
