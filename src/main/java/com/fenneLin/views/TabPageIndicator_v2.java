package com.fenneLin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneLin.utils.DisplayUtils;
import com.fenneLin.utils.ThemeManager;

/**
 * Tabs named after the pages of a ViewPager, in a row that scrolls when they do not fit. A tap on
 * a tab shows its page, a tap on the current tab is reported as a reselection, and page changes
 * are passed on to the page change listener.
 */
public class TabPageIndicator_v2 extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabReselectedListener reselectedListener;
	private int selected = 0;
	private int mode = 0;
	private boolean bottomTabEnable = true;
	private final Paint barPaint = new Paint();

	public TabPageIndicator_v2(Context context) {
		this(context, null);
	}

	public TabPageIndicator_v2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}

	/**
	 * 0: tabs share the width; 1: tabs take the width of their titles.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		setFillViewport(mode == 0);
		notifyDataSetChanged();
	}

	/**
	 * Whether the current tab is marked by a bar under it.
	 */
	public void setBottomTabEnable(boolean enable) {
		bottomTabEnable = enable;
		invalidate();
	}

	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		PagerAdapter adapter = viewPager.getAdapter();
		// The callers change the pager's pages and only tell the indicator, which tells the pager.
		adapter.notifyDataSetChanged();
		int pad = DisplayUtils.dip2px(12);
		for (int i = 0; i < adapter.getCount(); ++i) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(pad, 0, pad, 0);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager.getCurrentItem() == index && reselectedListener != null)
						reselectedListener.onTabReselected(index);
					viewPager.setCurrentItem(index);
				}
			});
			LinearLayout.LayoutParams lp = mode == 0 ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabLayout.addView(tab, lp);
		}
		selected = Math.min(viewPager.getCurrentItem(), Math.max(0, adapter.getCount() - 1));
		applyTheme();
	}

	public void applyTheme() {
		for (int i = 0; i < tabLayout.getChildCount(); ++i) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setTextColor(ThemeManager.getInstance().ThemeColor[i == selected ? 0 : 5].iValue);
			tab.getPaint().setFakeBoldText(i == selected);
		}
		barPaint.setColor(ThemeManager.getInstance().ThemeColor[0].iValue);
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		selected = position;
		applyTheme();
		if (position < tabLayout.getChildCount()) {
			View tab = tabLayout.getChildAt(position);
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		if (pageChangeListener != null)
			pageChangeListener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null)
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null)
			pageChangeListener.onPageScrollStateChanged(state);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!bottomTabEnable || selected >= tabLayout.getChildCount())
			return;
		View tab = tabLayout.getChildAt(selected);
		int h = DisplayUtils.dip2px(2);
		canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), barPaint);
	}
}
