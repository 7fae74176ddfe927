package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;

/**
 * A row of text tabs with a bar under the current one. A tap on a tab makes it current and tells
 * the listener the new and the old index; switching can be turned off.
 */
public class TextIndicator extends LinearLayout implements View.OnClickListener {

	public interface TextIndicatorListener {
		void onIndicatorSelected(int newIndex, int oldIndex);
	}

	private TextIndicatorListener listener;
	private int currentIndex = 0;
	private int selectedColor = 0xffee423a;
	private int normalColor = 0xff333333;
	private int indicatorHeight;
	private boolean highlightEnabled = true;
	private boolean switchAble = true;
	private int tabPadding = 0;
	private float titleSize = 0;
	private Drawable normalDrawable;
	private Drawable selectedDrawable;
	private int[] tabIcons;
	private final Paint barPaint = new Paint();

	public TextIndicator(Context context) {
		super(context);
		init();
	}

	public TextIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		indicatorHeight = DisplayUtils.dip2px(2);
	}

	/**
	 * One tab per title; icons (drawable ids, 0 for none) show above the titles.
	 */
	public void setTabs(String[] titles, int[] icons, int current) {
		removeAllViews();
		for (int i = 0; i < titles.length; ++i) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(titles[i]);
			tab.setSingleLine();
			tab.setPadding(tabPadding, tabPadding / 2, tabPadding, tabPadding / 2 + indicatorHeight);
			if (titleSize > 0)
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			tab.setTag(Integer.valueOf(i));
			tab.setOnClickListener(this);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			if (icons != null && i < icons.length)
				setIcon(tab, icons[i]);
		}
		currentIndex = Math.max(0, Math.min(current, titles.length - 1));
		refreshTabs();
	}

	/**
	 * Changes one tab's icon (0 for none) and title.
	 */
	public void updateTab(int icon, String title, int index) {
		if (index < 0 || index >= getChildCount())
			return;
		TextView tab = (TextView) getChildAt(index);
		tab.setText(title);
		setIcon(tab, icon);
	}

	/**
	 * Icons that setTabIcon picks from by slot.
	 */
	public void setTabIcons(int[] icons) {
		tabIcons = icons;
	}

	/**
	 * Gives tab index the icon in slot iconSlot of setTabIcons.
	 */
	public void setTabIcon(int iconSlot, int index) {
		if (tabIcons == null || iconSlot < 0 || iconSlot >= tabIcons.length || index < 0 || index >= getChildCount())
			return;
		setIcon((TextView) getChildAt(index), tabIcons[iconSlot]);
	}

	private void setIcon(TextView tab, int icon) {
		Drawable d = icon != 0 ? getResources().getDrawable(icon) : null;
		tab.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
	}

	public void setCurrentIndex(int index) {
		if (index < 0 || index >= getChildCount())
			return;
		currentIndex = index;
		refreshTabs();
	}

	public void setIndicatorListener(TextIndicatorListener listener) {
		this.listener = listener;
	}

	public void setTextColors(int selected, int normal) {
		selectedColor = selected;
		normalColor = normal;
		refreshTabs();
	}

	/**
	 * Backgrounds of the other tabs and of the current one.
	 */
	public void setIndicatorDrawables(Drawable normal, Drawable selected) {
		normalDrawable = normal;
		selectedDrawable = selected;
		refreshTabs();
	}

	public void setIndicatorHeight(int height) {
		indicatorHeight = height;
		invalidate();
	}

	public void setTabPadding(int paddingDp) {
		tabPadding = DisplayUtils.dip2px(paddingDp);
	}

	public void setTitleSize(float sizePx) {
		titleSize = sizePx;
		for (int i = 0; i < getChildCount(); ++i)
			((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}

	/**
	 * Whether the current tab is drawn in the selected colour with its bar.
	 */
	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
		refreshTabs();
	}

	/**
	 * Whether taps change the tab.
	 */
	public void setSwitchAble(boolean switchAble) {
		this.switchAble = switchAble;
	}

	private void refreshTabs() {
		for (int i = 0; i < getChildCount(); ++i) {
			TextView tab = (TextView) getChildAt(i);
			boolean current = i == currentIndex;
			tab.setTextColor(current && highlightEnabled ? selectedColor : normalColor);
			Drawable bg = current ? selectedDrawable : normalDrawable;
			if (bg != null)
				tab.setBackgroundDrawable(bg.getConstantState() != null ? bg.getConstantState().newDrawable() : bg);
		}
		invalidate();
	}

	@Override
	public void onClick(View v) {
		if (!switchAble)
			return;
		int index = (Integer) v.getTag();
		int old = currentIndex;
		currentIndex = index;
		refreshTabs();
		if (listener != null)
			listener.onIndicatorSelected(index, old);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!highlightEnabled || currentIndex >= getChildCount() || indicatorHeight <= 0)
			return;
		View tab = getChildAt(currentIndex);
		barPaint.setColor(selectedColor);
		int inset = tab.getWidth() / 4;
		canvas.drawRect(tab.getLeft() + inset, getHeight() - indicatorHeight, tab.getRight() - inset, getHeight(), barPaint);
	}
}
